/*
 * Hosts an ImageDetailToolsView, wiring it to the host context's click listener and hiding its
 * to-top, zoom-in, zoom-out and rotate controls. onAttach runs before onCreateView in the fragment
 * lifecycle, so the listener captured there is ready when the view is inflated.
 */
package app.frame.picker;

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

public class ToolsFragment extends BaseEditorFragment {
    public ImageDetailToolsView toolsView;
    private ImageDetailToolsView.OnImageDetailToolsClickListener toolsListener;


    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Left null when the host does not implement the listener; the tools view then gets no
        // listener.
        if (context instanceof ImageDetailToolsView.OnImageDetailToolsClickListener) {
            toolsListener = (ImageDetailToolsView.OnImageDetailToolsClickListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.fragment_tools, container, false);
        toolsView = view.findViewById(AppResources.ViewIds.image_detail_tools_view);
        if (toolsListener != null)
            toolsView.setOnImageDetailToolsClickListener(toolsListener);
        // These four controls are hidden each time the view is created.
        toolsView.setToTopVisibility(View.GONE);
        toolsView.setZoomInVisibility(View.GONE);
        toolsView.setZoomOutVisibility(View.GONE);
        toolsView.setRotateVisibility(View.GONE);
        return view;
    }
}
