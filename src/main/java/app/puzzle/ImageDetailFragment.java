/*
 * Shows the image detail tools view and sends its clicks to the host activity. The host must
 * implement the tools click listener for the buttons to report anything. toolsView is public so
 * that the host can reach the view after it is created.
 */
package app.puzzle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;

import com.solvenor.catcamera.widget.ImageDetailToolsView;

/**
 * The tools for the collage piece the user tapped, wired to the host activity. To-top is hidden:
 * the pieces of a collage lie side by side. The tools are the same with one image or several (the
 * host acts on the right piece itself).
 */
public class ImageDetailFragment extends BaseEditorFragment {
    public ImageDetailToolsView toolsView;

    private ImageDetailToolsView.OnImageDetailToolsClickListener listener;

    public ImageDetailFragment() {
    }

    public static ImageDetailFragment newInstance(boolean singleImage) {
        return new ImageDetailFragment();
    }

    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreateView, so the listener is already known when the view is
        // built.
        super.onAttach(context);
        if (context instanceof ImageDetailToolsView.OnImageDetailToolsClickListener) {
            listener = (ImageDetailToolsView.OnImageDetailToolsClickListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.layout.fragmentTools, container, false);
        toolsView = root.findViewById(AppResources.id.imageDetailToolsView);
        // If the host gives no listener, the tools still show but their clicks go nowhere.
        if (listener != null) {
            toolsView.setOnImageDetailToolsClickListener(listener);
        }
        toolsView.setToTopVisibility(View.GONE);
        return root;
    }
}
