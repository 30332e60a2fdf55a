package app.gallery;

import a.b.j0;
import a.h0.b.a_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.d.a.b_2;
import app.camera.AppResources;

import com.darsh.multipleimageselect.models.Image;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

/**
 * Pager of zoomable photos. Each inflated page view serves both as the page and as its key object.
 */
public class PhotoPagerAdapter extends a_2 {
    private List<Image> images;
    private Context context;

    public PhotoPagerAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int e() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean k(@j0 View view, @j0 Object object) {
        // Pages are matched by identity because j returns the inflated view itself.
        return view == object;
    }

    @j0
    @Override
    public Object j(@j0 ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(AppResources.layout.item_photo_pager, container, false);
        PhotoView photoView = view.findViewById(AppResources.id.image_view);
        // Zoom steps are 2x medium and 4x maximum; the medium scale must stay below the maximum.
        photoView.setMaximumScale(4);
        photoView.setMediumScale(2);
        final Image image = images.get(position);
        if(image != null) {
            b_2.D(context)
                    .q(image.path)
                    .i1(photoView);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void b(@j0 ViewGroup container, int position, @j0 Object object) {
        container.removeView((View) object);
    }

    @Override
    public int f(@j0 Object object) {

        return -2;
    }
}
