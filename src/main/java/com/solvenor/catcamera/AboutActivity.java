/*
 * Shows an about screen whose toolbar title comes from resources and whose version text is read
 * from the launching intent's version_name extra; the toolbar's up arrow closes the screen.
 */
package com.solvenor.catcamera;

import androidx.annotation.Nullable;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.camera.AppResources;

import com.solvenor.catcamera.commom.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_about);

        Toolbar toolbar = findViewById(AppResources.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title and up arrow are set only when an
        // action bar exists.
        if (supportActionBar != null) {
            supportActionBar.setTitle(getResources().getString(AppResources.string.about));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        // If the extra is missing this is null, and the text view then shows empty text.
        String versionName = intent.getStringExtra("version_name");
        TextView versionText = findViewById(AppResources.id.tvVersion);
        versionText.setText(versionName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to whichever
        // screen launched this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
