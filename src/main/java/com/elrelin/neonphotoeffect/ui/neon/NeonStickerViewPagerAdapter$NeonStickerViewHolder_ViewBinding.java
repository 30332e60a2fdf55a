/*
 * Binds the single sticker grid inside one page of the neon sticker pager to its view holder, and
 * clears it again on unbind. Construction stores the target and fills the field; unbind works once
 * and throws on a repeat call because it nulls its target first.
 */
package com.elrelin.neonphotoeffect.ui.neon;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.elrelin.neonphotoeffect.R;

public class NeonStickerViewPagerAdapter$NeonStickerViewHolder_ViewBinding implements Unbinder {
    private NeonStickerViewPagerAdapter.NeonStickerViewHolder target;

    @UiThread
    public NeonStickerViewPagerAdapter$NeonStickerViewHolder_ViewBinding(NeonStickerViewPagerAdapter.NeonStickerViewHolder target,
                                                                         View source) {
        this.target = target;

        // Required lookup: a missing recyclerViewItemSticker id or a view that is not a
        // RecyclerView makes ButterKnife throw during holder creation.
        target.mRcSticker = Utils.findRequiredViewAsType(source, R.id.recyclerViewItemSticker, "field 'mRcSticker'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NeonStickerViewPagerAdapter.NeonStickerViewHolder target = this.target;
        // The null target is the marker of an earlier unbind, which is why this check comes before
        // anything is cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRcSticker = null;
    }
}
