/*
 * Shows frame types as tabs in a ViewPager, first from a JSON list cached in AppPrefs and, when
 * fetched, from the "frames" node of Firebase Realtime Database. onCreate copies the type argument
 * into a field, and onCreateView binds the views and then calls setupTabs. setupTabs builds the
 * pager adapter, styles the tabs and loads the cached list into it. The remote fetch stores the
 * raw snapshot as JSON for later cached loads and appends the parsed items to the same list the
 * adapter was given. reloadCurrentPage lets a host refresh the visible page.
 */
package app.frame.picker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;
import app.config.AppPrefs;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.frame.models.FrameType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hosts a ViewPager of frame tabs. The type argument sets the grid's column count and the tab text
 * colour.
 */
public class FrameTabsFragment extends BaseEditorFragment {
    /**
     * Bundle key for the int type written by newInstance and read back in onCreate.
     */
    public static final String TYPE_KEY = "type_key";
    public static final int TYPE_DARK = 0;
    public static final int TYPE_LIGHT = 1;

    public ViewPager viewPager;
    public TabLayout tabLayout;

    private FramePagerAdapter adapter;
    /**
     * The cached load replaces this list, while the remote fetch appends to whatever list is
     * current, so the adapter may receive either one.
     */
    private List<FrameType> frames = new ArrayList<>();
    private int type;

    /**
     * Runs only after setupTabs has assigned adapter, because it calls adapter.setFrameTypes.
     * Without cached JSON, the list and the adapter are left untouched.
     */
    private void sortCachedFrames() {
        Gson gson = new Gson();
        if (AppPrefs.hasFrame()) {

            // The anonymous TypeToken subclass carries the generic type, so Gson builds FrameType
            // elements instead of maps.
            Type listType = new TypeToken<List<FrameType>>() {
            }.getType();

            frames = gson.fromJson(AppPrefs.getFrameJson(), listType);
            // Ascending by position: positions 3, 1, 2 come out as 1, 2, 3, because the
            // subtraction is negative when the first is lower.
            Collections.sort(frames, (first, second) -> first.getPosition() - second.getPosition());

            adapter.setFrameTypes(frames);
        }
    }

    private void startFrameFetch() {
        // Only registers the listener on a new thread, and the result arrives later through
        // onDataChange.
        new Thread(this::fetchFramesRemotely).start();
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(AppResources.id.view_pager);
        tabLayout = view.findViewById(AppResources.id.tab_layout);
    }

    private void fetchFramesRemotely() {
        // A single-value listener reads the node once and does not keep listening for later
        // changes.
        FirebaseDatabase.getInstance().getReference().child("frames").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The whole snapshot value is cached as JSON so that a later sortCachedFrames can
                // parse it without the network.
                AppPrefs.setFrameJson(new Gson().toJson(snapshot.getValue()));
                // Children are appended in snapshot order and are not sorted by position, unlike
                // the cached path.
                for (DataSnapshot next : snapshot.getChildren()) {
                    frames.add(next.getValue(FrameType.class));
                }
                adapter.setFrameTypes(frames);
            }

            // A failed read is ignored, so the list, the cache and the adapter keep their current
            // contents.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    public static FrameTabsFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        FrameTabsFragment fragment = new FrameTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupTabs() {
        // Dark gets 3 grid columns and light gets 4. The adapter builds each page with this count.
        int spanCount = type == TYPE_DARK ? 3 : 4;
        adapter = new FramePagerAdapter(getChildFragmentManager(), spanCount);
        viewPager.setAdapter(adapter);
        // The tabs take their titles from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);

        // Both the normal and the selected colour are set to the same value. A type other than the
        // two constants keeps the default tab colours.
        if (type == TYPE_DARK) {
            tabLayout.setTabTextColors(getContext().getResources().getColor(android.R.color.black), getContext().getResources().getColor(android.R.color.black));
        } else if (type == TYPE_LIGHT) {
            tabLayout.setTabTextColors(getContext().getResources().getColor(android.R.color.white), getContext().getResources().getColor(android.R.color.white));
        }

        // Must come after the adapter assignment above, or setFrameTypes would be called on null.
        sortCachedFrames();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments the field stays 0, which equals TYPE_DARK.
            type = getArguments().getInt(TYPE_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_frame_tabs, container, false);
        bindViews(view);
        // Needs bindViews first, because setupTabs uses viewPager and tabLayout.
        setupTabs();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // The type was already copied into the field in onCreate, so clearing the arguments
            // here does not change the current view.
            getArguments().clear();
        }
    }

    public void reloadCurrentPage() {
        // Takes the adapter's fragment list index to match the pager position. Pages that are not
        // FrameListFragment are left alone.
        Fragment fragment = adapter.getFragments().get(viewPager.getCurrentItem());
        if (fragment instanceof FrameListFragment) {
            ((FrameListFragment) fragment).refreshFrames();
        }
    }
}
