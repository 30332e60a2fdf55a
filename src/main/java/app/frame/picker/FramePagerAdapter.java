/*
 * Supplies one FrameListFragment page per FrameType, titled by the type's name. setFrameTypes
 * copies the types and notifies the pager. instantiateItem and destroyItem keep a position-keyed
 * map of the live page fragments, which getFragments exposes.
 */
package app.frame.picker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solvenor.catcamera.frame.models.FrameType;

import java.util.ArrayList;
import java.util.List;

public class FramePagerAdapter extends FragmentPagerAdapter {
    private List<FrameType> frameTypes = new ArrayList();
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private int spanCount;

    public FramePagerAdapter(FragmentManager fm, int spanCount) {
        // With this behavior only the current page's fragment reaches the resumed state; the other
        // pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.spanCount = spanCount;
    }

    /**
     * This copies the types, then calls notifyDataSetChanged() so the pager rebuilds its pages.
     */
    public void setFrameTypes(List<FrameType> frameTypes) {
        this.frameTypes.clear();
        this.frameTypes.addAll(frameTypes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.frameTypes.size();
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return this.frameTypes.get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        // The raw cast needs getList() to return an ArrayList at run time, because the frames go
        // into the arguments as a parcelable ArrayList.
        return FrameListFragment.newInstance((ArrayList) this.frameTypes.get(position).getList(), this.spanCount);
    }

    // Keeps track of the fragments currently attached to the pager.
    @Override
    @NonNull
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // super.instantiateItem may return a fragment the FragmentManager already holds instead of
        // calling getItem, so recording here covers both new and restored pages.
        this.fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        this.fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public SparseArray<Fragment> getFragments() {
        return this.fragments;
    }
}
