/*
 * Shows a full-width dialog without a title, holding a progress bar, a thumbnail, a message and a
 * close button. onCreate runs when the dialog is first shown; it inflates the layout, blocks
 * cancelling and binds the view fields. So setProgress, resetState, showError, showReady and the
 * load methods need show() first, or their fields are still null. The close button cancels the
 * dialog. Every dismissal, including one through cancel, then asks the interstitial waterfall to
 * show an ad.
 */
package app.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.InterstitialWaterfall;
import com.bumptech.glide.Glide;
import app.camera.AppResources;

/**
 * Loading dialog with progress, thumbnail and message. It starts non-cancelable, and only
 * showError or showReady make it cancelable again. Callers call showReady() once the download
 * has completed and showError() when it failed.
 */
public class LoadingDialog extends Dialog {
    private static final String TAG = LoadingDialog.class.getSimpleName();
    public ProgressBar progressBar;
    public ImageView thumbView;
    public TextView messageView;
    public ImageView closeButton;

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void bindViews() {
        progressBar = findViewById(AppResources.id.progress_bar);
        thumbView = findViewById(AppResources.id.img_thumb);
        messageView = findViewById(AppResources.id.tv_message);
        closeButton = findViewById(AppResources.id.btn_close);
    }

    private void onCloseClicked(View v) {
        cancelDialog();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public void cancelDialog(){
        cancel();
    }

    @Override
    public void dismiss() {
        // This runs after the dialog is gone. The closed callback is empty, so nothing here waits
        // for the ad.
        super.dismiss();

        InterstitialWaterfall.getInstance().showInterstitialAd(getContext(), new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Leaves cancelability unchanged, so after showError or showReady the dialog stays cancelable.
     */
    public void resetState(){
        // Puts progress back to zero and restores the loading text, so the same dialog can serve
        // another download.
        progressBar.setProgress(0);
        messageView.setText(AppResources.string.msg_loading);
        closeButton.setClickable(true);
    }

    public void showError(){
        setCancelable(true);
        messageView.setText(AppResources.string.msg_error);
        closeButton.setClickable(true);
    }

    public void showReady(){
        setCancelable(true);
        messageView.setText(AppResources.string.msg_ready);
        closeButton.setClickable(true);
    }

    public void loadThumb(String thumbURL){
        // Glide loads asynchronously, so the thumbnail appears after this returns.
        Glide.with(getContext()).load(thumbURL)
            .into(thumbView);
    }

    public void loadFilterPreview(String filterName){
        // Spaces are removed and letters lowercased to form the asset name, e.g. "Warm Tone"
        // becomes filters/warmtone.jpg. A null name throws.
        filterName = filterName.replace(" ", "").toLowerCase();
        Glide.with(getContext()).load(Uri.parse("file:///android_asset/filters/"+filterName+".jpg"))
            .into(thumbView);
    }

    public void setProgress(int progress){
        // ProgressBar clamps the value to its range.
        progressBar.setProgress(progress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.layout.dialog_loading);
        // Outside taps stay ignored even after showError or showReady, because those methods
        // change only setCancelable.
        setCanceledOnTouchOutside(false);
        // Back key and outside taps are ignored until showError or showReady.
        setCancelable(false);

        Window window = getWindow();
        if(window != null){
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // This must follow setContentView, since findViewById searches the content just set.
        bindViews();

        closeButton.setOnClickListener(view -> {
            onCloseClicked(view);
        });
    }

    @Override
    public void show() {
        super.show();
    }

}
