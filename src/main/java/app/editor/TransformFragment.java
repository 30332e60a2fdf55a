/*
 * Shows a transform tools view and passes each tool picked there to the host activity as an
 * EditMode. Once the view is created, the fragment registers itself as the tools view's click
 * listener and forwards each pick through TransformListener, which is set only when the activity
 * implements it.
 */
package app.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;
import photo.edit.EditMode;

import com.solvenor.catcamera.widget.TransformToolsView;

/**
 * Panel hosting the transform tools view; forwards the picked tool to the host.
 */
public class TransformFragment extends BaseEditorFragment
        implements TransformToolsView.OnTransformToolsViewClickListener {

    public interface TransformListener {
        /** A transform tool was picked */
        void onTransformTypeSelected(EditMode editMode);
    }

    /**
     * Public, so it can also be assigned from outside; onAttach replaces it only when the host
     * implements the interface.
     */
    public TransformListener listener;
    public TransformToolsView transformToolsView;

    public static TransformFragment newInstance() {
        return new TransformFragment();
    }

    /** TransformToolsView.OnTransformToolsViewClickListener */
    @Override
    public void onToolSelected(EditMode editMode) {
        // Picks are dropped while no listener is set.
        if (null != listener) listener.onTransformTypeSelected(editMode);
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TransformListener)
            listener = (TransformListener) context;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public @Nullable View onCreateView(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup container,
                                                 @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.FRAGMENT_TRANSFORM, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here because the tools view exists only after inflation; each new view gets
        // its own registration in onViewCreated.
        transformToolsView = view.findViewById(AppResources.ViewIds.TRANSFORM_TOOLS_VIEW);
        transformToolsView.setOnTransformToolsViewClickListener(this);
    }
}
