/*
 * Full-screen pager over a list of images, where each page is a zoomable PhotoView that Glide
 * fills from the image path. Pages are inflated and removed on demand, and each page's view also
 * serves as its key.
 */
package app.gallery;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import app.camera.AppResources;

import com.darsh.multipleimageselect.models.Image;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private List<Image> images;
    private Context context;

    public PhotoPagerAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are matched by identity because instantiateItem returns the inflated view itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(AppResources.layout.item_photo_pager, container, false);
        PhotoView photoView = view.findViewById(AppResources.id.image_view);
        photoView.setMaximumScale(4);
        photoView.setMediumScale(2);
        final Image image = images.get(position);
        // A null entry still adds an empty page, so the number of pages stays equal to getCount.
        if(image != null) {
            Glide.with(context)
                    .load(image.path)
                    .into(photoView);
        }
        // The page is added to the container before it is returned, because PagerAdapter expects
        // instantiateItem to place the page itself.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {

        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so changes to
        // the list are always shown.
        return POSITION_NONE;
    }
}
