/*
 * Base for the app's screens. Each onCreate makes the window fullscreen, records the simple class
 * name in a shared static field, and gets the FirebaseAnalytics instance used by logItemEvent.
 */
package com.solvenor.catcamera.commom;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so it holds the name of whichever subclass ran onCreate last.
     */
    public static String className;
    private FirebaseAnalytics analytics;


    /**
     * Runs pending finalizers, then requests collection twice. The runtime may ignore the
     * requests.
     */
    public void forceGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

   /**
    * Usable only after onCreate, where analytics is assigned. contentType is sent as the ITEM_NAME
    * parameter.
    */
   public void logItemEvent(String itemId, String contentType, String event) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, contentType);
        analytics.logEvent(event, params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        className = getClass().getSimpleName();
        analytics = FirebaseAnalytics.getInstance(this);
    }
}
