/*
 * Shows the frame picker screen: on creation it sets up a toolbar with an up arrow and title, then
 * puts a FrameTabsFragment created with argument 0 into the fragment container. A frame click
 * arrives here because the activity is the adapter's click listener; it opens FrameEditActivity
 * with that frame as a parcelable extra. When the editor comes back with RESULT_OK for the same
 * request code, the fragment is replaced with a fresh instance so the list is rebuilt.
 */
package com.solvenor.catcamera.frame;

import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.camera.AppResources;
import app.frame.picker.FrameAdapter;
import app.frame.picker.FrameTabsFragment;

import com.solvenor.catcamera.commom.BaseActivity;
import com.solvenor.catcamera.frame.models.Frame;

public class FramesActivity extends BaseActivity implements FrameAdapter.FrameClickListener {
    /**
     * Uses replace rather than add, so calling this again after an edit swaps out the old fragment
     * instead of stacking a second one on top.
     */
    private void loadFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(AppResources.id.fragmentContainer, FrameTabsFragment.newInstance(0));
        transaction.commit();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(AppResources.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(AppResources.string.framesTitle));
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onFrameClick(Frame frame) {
        Intent intent = new Intent(this, FrameEditActivity.class);
        intent.putExtra("frame_key", frame);
        // This request code must match the one checked in onActivityResult, or the refresh after
        // editing never happens.
        startActivityForResult(intent, 1003);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1003) {
            loadFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activityFrames);
        setupToolbar();
        loadFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
