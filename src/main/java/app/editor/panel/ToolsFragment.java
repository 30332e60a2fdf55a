/*
 * Hosts the editor's image tools widget with its zoom-in, zoom-out and rotate controls hidden.
 * When the host activity implements the widget's click listener, onAttach keeps it and
 * onCreateView hands it to the widget, so tool taps reach the activity directly.
 */
package app.editor.panel;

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



    /**
     * Null when the host does not implement the listener; the widget then gets none from here.
     */
    private ImageDetailToolsView.OnImageDetailToolsClickListener toolsListener;



    public ImageDetailToolsView toolsView;


    public ToolsFragment() {

    }

    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageDetailToolsView.OnImageDetailToolsClickListener) {
            toolsListener = (ImageDetailToolsView.OnImageDetailToolsClickListener) context;
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.layout.fragmentTools, container, false);
        toolsView = root.findViewById(AppResources.id.imageDetailToolsView);
        // onAttach runs before onCreateView, so the host listener is already known at this point.
        if (toolsListener != null) {
            toolsView.setOnImageDetailToolsClickListener(toolsListener);
        }
        toolsView.setZoomInVisibility(View.GONE);
        toolsView.setZoomOutVisibility(View.GONE);
        toolsView.setRotateVisibility(View.GONE);
        return root;
    }
}
