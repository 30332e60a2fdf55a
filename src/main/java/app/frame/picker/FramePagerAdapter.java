package app.frame.picker;

import a.b.j0;
import a.b.k0;
import a.r.b.g_2;
import a.r.b.l;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solvenor.catcamera.frame.models.FrameType;

import java.util.ArrayList;
import java.util.List;

public class FramePagerAdapter extends l {
    /**
     * The page at each position is built from the frame type at the same index, with its name as
     * the title.
     */
    private List<FrameType> frameTypes = new ArrayList();
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private int spanCount;

    public FramePagerAdapter(g_2 fm, int spanCount) {
        super(fm, 1);
        this.spanCount = spanCount;
    }

    /**
     * This copies the types, then calls l() so the pager rebuilds its pages.
     */
    public void setFrameTypes(List<FrameType> frameTypes) {
        this.frameTypes.clear();
        this.frameTypes.addAll(frameTypes);
        l();
    }

    @Override
    public int e() {
        return this.frameTypes.size();
    }

    @Override
    @k0
    public CharSequence g(int position) {
        return this.frameTypes.get(position).getName();
    }

    @Override
    public Fragment v(int position) {
        // getList() must return an ArrayList instance. Otherwise this cast throws
        // ClassCastException.
        return FrameListFragment.newInstance((ArrayList) this.frameTypes.get(position).getList(), this.spanCount);
    }

    // Keeps track of the fragments currently attached to the pager.
    @Override
    @j0
    public Object j(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.j(container, position);
        this.fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass tears the page down, so getFragments() never
        // returns a page that is being destroyed.
        this.fragments.remove(position);
        super.b(container, position, object);
    }

    /**
     * Returns the live map, not a copy.
     */
    public SparseArray<Fragment> getFragments() {
        return this.fragments;
    }
}
