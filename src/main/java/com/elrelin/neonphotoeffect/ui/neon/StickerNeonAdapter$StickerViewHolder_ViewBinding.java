/*
 * Binds the thumbnail, download badge and download progress bar of one sticker grid cell to its
 * view holder, and clears them on unbind. All three views are required, so holder creation fails
 * if the item layout lacks any of them. Unbind works once only and throws if called again on the
 * same binding.
 */
package com.elrelin.neonphotoeffect.ui.neon;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.elrelin.neonphotoeffect.R;

public class StickerNeonAdapter$StickerViewHolder_ViewBinding implements Unbinder {
    private StickerNeonAdapter.StickerViewHolder target;

    @UiThread
    public StickerNeonAdapter$StickerViewHolder_ViewBinding(StickerNeonAdapter.StickerViewHolder target,
                                                            View source) {
        this.target = target;

        // Each lookup checks both the id and the view class, throwing with the quoted field name
        // when either does not match.
        target.imgSticker = Utils.findRequiredViewAsType(source, R.id.imgStickerItem, "field 'imgSticker'", ImageView.class);
        target.imgDownload = Utils.findRequiredViewAsType(source, R.id.imgDownload, "field 'imgDownload'", ImageView.class);
        target.progressBarDownload = Utils.findRequiredViewAsType(source, R.id.progressBarDownload, "field 'progressBarDownload'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StickerNeonAdapter.StickerViewHolder target = this.target;
        // Because the target is nulled before the fields, a repeated unbind is caught here rather
        // than clearing already-cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgSticker = null;
        target.imgDownload = null;
        target.progressBarDownload = null;
    }
}
