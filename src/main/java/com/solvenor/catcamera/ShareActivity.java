/*
 * Shows a saved photo with buttons that send it to particular messaging and social apps or to any
 * app, and puts a rating prompt in front of the preview until rating is recorded. onCreate binds
 * the views and listeners, reads the image location from the launching intent, and loads the
 * preview. It then shows either the rating fragment or the preview, and last may show a permission
 * dialog. Each share button calls PhotoFileUtils.shareImageAdaptive with a target package and a
 * fallback toast. The int rate preference, which SplashActivity also resets, decides whether the
 * dialog appears. Leaving by back or by the home menu item waits for an interstitial ad to close.
 */
package com.solvenor.catcamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.ads.InterstitialWaterfall;
import app.camera.AppResources;
import app.config.AppPrefs;
import app.camera.config.PermissionHelper;
import app.config.PhotoFileUtils;
import app.rating.ui.RatingFragment;
import app.rating.ui.RatingView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.commom.BaseActivity;

public class ShareActivity extends BaseActivity
        implements RatingView.OnRatingListener {
    /**
     * Intent extra key for the image location. EffectActivity reads the same literal key. onCreate
     * parses the value as a URI on Android 10 and later and shows it as a plain path before that.
     */
    public static final String EXTRA_IMAGE_PATH = "image_path";
    /**
     * Package names of the share targets. Each is passed to shareImageAdaptive so that the share
     * is aimed at that one app.
     */
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String VIBER_PACKAGE = "com.viber.voip";
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";
    public FrameLayout adContainer;
    public TextView facebookText;
    public TextView instagramText;
    public TextView messengerText;
    public TextView pathText;
    public FrameLayout previewContainer;
    public ImageView previewImage;
    public Toolbar toolbar;
    public TextView twitterText;
    public TextView viberText;
    public TextView wechatText;
    public TextView whatsappText;
    /**
     * Set in onCreate just after the listeners are bound. Every share method passes it on
     * unchanged.
     */
    private String imagePath;

    private void onFacebookClick(View view) {
        shareToFacebook();
    }

    private void onInstagramClick(View view) {
        shareToInstagram();
    }

    private void onMessengerClick(View view) {
        shareToMessenger();
    }

    private void onMoreClick(View view) {
        shareToAny();
    }

    private void onTwitterClick(View view) {
        shareToTwitter();
    }

    private void onViberClick(View view) {
        shareToViber();
    }

    private void onWeChatClick(View view) {
        shareToWeChat();
    }

    private void onWhatsAppClick(View view) {
        shareToWhatsApp();
    }

    /**
     * Neutral-button action. It requests the permission, then stores -1, which
     * showPermissionDialog treats as final. SplashActivity only resets a stored 1, so this value
     * stays.
     */
    private void onRationaleConfirm(DialogInterface dialog, int which) {
        PermissionHelper.requestPermission(this);
        AppPrefs.setRate(-1);
        Toast.makeText(this, AppResources.string.permission_requested, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each labelled view forwards to its share method. The "more" view is looked up here and not
     * kept in a field.
     */
    private void bindClickListeners() {
        facebookText.setOnClickListener(view -> onFacebookClick(view));
        twitterText.setOnClickListener(view -> onTwitterClick(view));
        instagramText.setOnClickListener(view -> onInstagramClick(view));
        messengerText.setOnClickListener(view -> onMessengerClick(view));
        wechatText.setOnClickListener(view -> onWeChatClick(view));
        viberText.setOnClickListener(view -> onViberClick(view));
        whatsappText.setOnClickListener(view -> onWhatsAppClick(view));
        findViewById(AppResources.id.tvMore).setOnClickListener(view -> onMoreClick(view));
    }

    /**
     * Enables the up arrow. Its taps arrive in onOptionsItemSelected as android.R.id.home and go
     * through onBackPressed, so they also wait for the ad.
     */
    private void setupToolbar() {
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(AppResources.string.share_title);
        }
    }

    /**
     * Swaps the rating area out for the photo preview, once rating is done or was already done.
     */
    private void showPreview() {
        previewContainer.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.GONE);
    }

    /**
     * The dialog shows only when the stored rate is neither -1 nor 1. The positive button stores
     * 1, which SplashActivity turns back to 0 on the next app start, so the dialog returns in a
     * later session. The negative button stores 0, so the dialog returns the next time this screen
     * opens. The neutral button goes through onRationaleConfirm and stores -1.
     */
    private void showPermissionDialog() {
        int rate = AppPrefs.getRate();
        if (rate != -1 && rate != 1) {
            new AlertDialog.Builder(this)
                    .setTitle(AppResources.string.permission_dialog_title)
                    .setMessage(AppResources.string.permission_dialog_message)
                    .setPositiveButton(AppResources.string.permission_dialog_positive, (dialog, which) -> AppPrefs.setRate(1))
                    .setNegativeButton(AppResources.string.permission_dialog_negative, (dialog, which) -> AppPrefs.setRate(0))
                    .setNeutralButton(AppResources.string.permission_dialog_neutral, (dialog, which) -> onRationaleConfirm(dialog, which))
                    .create()
                    .show();
        }
    }

    /**
     * Puts a new RatingFragment into adContainer and hides the preview. onRatingCompleted, the
     * RatingView listener method this activity implements, reveals the preview again.
     */
    private void showRatingFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(AppResources.id.adContainer, RatingFragment.newInstance());
        transaction.commit();
        previewContainer.setVisibility(View.GONE);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        previewImage = findViewById(AppResources.id.previewImage);
        toolbar = findViewById(AppResources.id.toolbar);
        facebookText = findViewById(AppResources.id.tvFacebook);
        twitterText = findViewById(AppResources.id.tvTwitter);
        instagramText = findViewById(AppResources.id.tvInstagram);
        messengerText = findViewById(AppResources.id.tvMessenger);
        wechatText = findViewById(AppResources.id.tvWeChat);
        viberText = findViewById(AppResources.id.tvViber);
        whatsappText = findViewById(AppResources.id.tvWhatsapp);
        pathText = findViewById(AppResources.id.tvPath);
        previewContainer = findViewById(AppResources.id.previewContainer);
        adContainer = findViewById(AppResources.id.adContainer);
    }

    /**
     * Fallback message for a targeted share. The format string is filled with the button's current
     * label, so the toast names the app that was tapped. The other show...Toast methods follow the
     * same pattern with their own label.
     */
    private void showFacebookToast() {
        String message = String.format(
                getString(AppResources.string.share_fallback_format),
                facebookText.getText().toString());
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showInstagramToast() {
        String message = String.format(
                getString(AppResources.string.share_fallback_format),
                instagramText.getText().toString());
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showMessengerToast() {
        String message = String.format(
                getString(AppResources.string.share_fallback_format),
                messengerText.getText().toString());
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showTwitterToast() {
        String message = String.format(
                getString(AppResources.string.share_fallback_format),
                twitterText.getText().toString());
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showViberToast() {
        String message = String.format(
                getString(AppResources.string.share_fallback_format),
                viberText.getText().toString());
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showWeChatToast() {
        String message = String.format(
                getString(AppResources.string.share_fallback_format),
                wechatText.getText().toString());
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showWhatsAppToast() {
        String message = String.format(
                getString(AppResources.string.share_fallback_format),
                whatsappText.getText().toString());
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each targeted share passes its package and a fallback that toasts with the matching label.
     * shareImageAdaptive decides when the fallback runs.
     */
    public void shareToFacebook() {
        PhotoFileUtils.shareImageAdaptive(this, imagePath, FACEBOOK_PACKAGE, () -> showFacebookToast());
    }

    public void shareToInstagram() {
        PhotoFileUtils.shareImageAdaptive(this, imagePath, INSTAGRAM_PACKAGE, () -> showInstagramToast());
    }

    public void shareToMessenger() {
        PhotoFileUtils.shareImageAdaptive(this, imagePath, MESSENGER_PACKAGE, () -> showMessengerToast());
    }

    /**
     * Passes neither a package nor a fallback, so the share is not tied to one app and this screen
     * shows no message of its own.
     */
    public void shareToAny() {
        PhotoFileUtils.shareImageAdaptive(this, imagePath, null, null);
    }

    public void shareToTwitter() {
        PhotoFileUtils.shareImageAdaptive(this, imagePath, TWITTER_PACKAGE, () -> showTwitterToast());
    }

    public void shareToViber() {
        PhotoFileUtils.shareImageAdaptive(this, imagePath, VIBER_PACKAGE, () -> showViberToast());
    }

    public void shareToWeChat() {
        PhotoFileUtils.shareImageAdaptive(this, imagePath, WECHAT_PACKAGE, () -> showWeChatToast());
    }

    public void shareToWhatsApp() {
        PhotoFileUtils.shareImageAdaptive(this, imagePath, WHATSAPP_PACKAGE, () -> showWhatsAppToast());
    }

    /**
     * Records rating as done, so later visits to this screen go straight to the preview in
     * onCreate.
     */
    @Override
    public void onRatingCompleted() {
        AppPrefs.setRated(true);
        showPreview();
    }

    /**
     * Back does not call super. The activity finishes only from the ad-closed callback, so the
     * screen stays open while the ad is pending.
     */
    @Override
    public void onBackPressed() {
        InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
            @Override
            public void onAdClosed() {
                ShareActivity.this.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_share);
        bindViews();
        setupToolbar();
        bindClickListeners();
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        // Glide loads the preview from the same string that the share methods use.
        Glide.with(this).load(imagePath).into(previewImage);
        // From Android 10 the string is parsed as a URI and resolved to a path for the label.
        // Earlier versions show the string as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            pathText.setText(PhotoFileUtils.getRealPathFromUri(this, Uri.parse(imagePath)));
        }else {
            pathText.setText(imagePath);
        }

        // Rating comes first: until AppPrefs records it, the rating fragment takes the preview's
        // place.
        if (!AppPrefs.isRated()) {
            showRatingFragment();
        } else {
            showPreview();
            adContainer.setVisibility(View.GONE);
        }
        // Runs after the layout choice, so the dialog can appear over either the rating fragment
        // or the preview.
        showPermissionDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The toolbar up arrow takes the same ad-then-finish path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == AppResources.id.action_home) {
            // Temporary files are cleared before the ad. The main screen is opened only once the
            // ad closes.
            PhotoFileUtils.clearTempCache(this);
            InterstitialWaterfall.getInstance().showInterstitialAd(this, new InterstitialWaterfall.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    try {
                        // The main activity class is looked up by name at runtime. If it cannot be
                        // loaded, the stack trace is printed and this screen stays open. Otherwise
                        // CLEAR_TOP removes activities above a running instance of it, this screen
                        // finishes, and a garbage collection is requested.
                        Intent i = new Intent(ShareActivity.this, Class.forName("com.elrelin.neonphotoeffect.ui.main.MainActivity"));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                        ShareActivity.this.forceGarbageCollection();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Returns the parent's result for every item, whether handled here or not.
        return super.onOptionsItemSelected(menuItem);

    }

    public interface ShareCallback {
        void onComplete();
    }
}
