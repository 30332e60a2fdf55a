/*
 * Shows stickers as a horizontal row of categories above a five-column grid of the chosen
 * category's stickers. onCreateView binds both RecyclerViews, builds their adapters and starts a
 * worker thread; loadStickers assembles the categories off the main thread and hands them to
 * onCategoriesLoaded on the UI thread. A category click swaps the grid contents and shows the
 * grid, while a sticker click hides it and passes the sticker to the listener found in onAttach.
 */
package app.frame.picker;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import sticker.adapter.StickerAdapter;
import sticker.adapter.StickerCategoryAdapter;
import app.config.AppPrefs;
import app.config.StickerCatalog;
import app.neon.editor.BaseEditorFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.sticker.models.StickerCategory;
import com.solvenor.catcamera.adapter.sticker.models.StickerIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener of both adapters; setupRecyclerViews registers it.
 */
public class StickerFragment extends BaseEditorFragment implements StickerAdapter.OnStickerClickListener, StickerCategoryAdapter.OnCategoryClickListener {
    private StickerAdapter stickerAdapter;
    private StickerCategoryAdapter categoryAdapter;

    public RecyclerView stickerRecycler;
    public RecyclerView categoryRecycler;

    /**
     * Stays null when the host context does not implement OnStickerSelectedListener; a sticker
     * click then only hides the grid.
     */
    private OnStickerSelectedListener listener;


    /**
     * Needs bindViews to have run first, since it sets adapters and layout managers on the two
     * recyclers found there.
     */
    private void setupRecyclerViews() {
        categoryAdapter = new StickerCategoryAdapter(getContext());
        categoryAdapter.setOnCategoryClickListener(this);
        stickerAdapter = new StickerAdapter(getContext());
        stickerAdapter.setOnStickerClickListener(this);

        stickerRecycler.setAdapter(stickerAdapter);
        stickerRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));

        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void bindViews(View view) {
        stickerRecycler = view.findViewById(AppResources.ViewIds.recycler_sticker);
        categoryRecycler = view.findViewById(AppResources.ViewIds.recycler_sticker_category);
    }

    private void onCategoriesLoaded(List<StickerCategory> categories) {
        // Runs on the UI thread after the worker finishes, which may come after the fragment was
        // removed.
        if (!isAdded()) {
            // Skip UI updates if the fragment is no longer attached.
            return;
        }
        categoryAdapter.setCategories(categories);
        // show the first category
        StickerCategory firstCategory = categories.get(0);
        stickerAdapter.setStickers(firstCategory.getList());
    }

    /**
     * Runs on the worker thread and posts nothing when the stored sticker flag is off or the
     * context or activity is gone. Categories built by StickerCatalog come first, followed by
     * those parsed from the stored JSON.
     */
    private void loadStickers() {

            if (!AppPrefs.hasSticker()) {
                return;
            }
            // Read once: the fragment can be detached while this runs, and getContext() turns null.
            Context context = getContext();
            if (context == null) {
                return;
            }
            Gson gson = new Gson();
            List<StickerCategory> categoryList = new ArrayList<>();
            StickerCategory catCategory = StickerCatalog.createCatFaceCategory(context);
            // A null from the catalog is left out, so the list may start with zero, one or two
            // such categories.
            if (catCategory != null) {
                categoryList.add(catCategory);
            }
            StickerCategory dogCategory = StickerCatalog.createDogFaceCategory(context);
            if (dogCategory != null) {
                categoryList.add(dogCategory);
            }
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // StickerCategory objects rather than maps.
            List<StickerCategory> categories = gson.fromJson(AppPrefs.getStickerJson(), new TypeToken<List<StickerCategory>>() {
            }.getType());
            if (context.getResources() != null) {
                TypedArray categoryIcons = context.getResources().obtainTypedArray(AppResources.ArrayIds.sticker_category_icons);
                for (int i = 0; i < categories.size(); i++) {
                    // Icons pair with JSON categories by index: the category at position 2 gets
                    // the array entry at index 2, and the default icon is used when that entry is
                    // not a resource.
                    Drawable drawable = ContextCompat.getDrawable(context, categoryIcons.getResourceId(i, AppResources.DrawableIds.default_sticker_category_icon));
                    categories.get(i).setDrawable(drawable);
                }
                categoryIcons.recycle();
            }
            categoryList.addAll(categories);

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The adapters drive views, so the result goes back to the UI thread instead of being
            // applied here.
            activity.runOnUiThread(() -> onCategoriesLoaded(categoryList));

    }

    private void loadStickersInBackground() {
        // The thread is not tied to the fragment lifecycle; a late result is dropped by the
        // isAdded check in onCategoriesLoaded.
        new Thread(this::loadStickers).start();
    }

    public static StickerFragment newInstance() {
        return new StickerFragment();
    }

    public interface OnStickerSelectedListener {
        void onStickerSelected(StickerIcon sticker);
    }

    @Override
    public void onStickerClick(int position) {
        // The grid stays hidden until the next category click makes it visible again.
        stickerRecycler.setVisibility(View.GONE);
        if (listener != null)
            listener.onStickerSelected(stickerAdapter.getSticker(position));
    }

    @Override
    public void onCategoryClick(int position) {
        StickerCategory category = categoryAdapter.getCategory(position);
        stickerAdapter.setStickers(category.getList());
        if (stickerRecycler.getVisibility() == View.GONE) {
            stickerRecycler.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnStickerSelectedListener)
            listener = (OnStickerSelectedListener) getContext();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_sticker, container, false);
        bindViews(view);
        setupRecyclerViews();
        loadStickersInBackground();
        return view;
    }
}
