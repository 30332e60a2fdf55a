/*
 * Brush panel of the editor, made of a size slider, a horizontal list of brushes, a close button
 * and a color button, all forwarding their events to the host through BrushListener. The host is
 * captured in onAttach, and the brush adapter is built in onCreate with index 1 preselected.
 * onViewCreated binds the views, wires the handlers and links the brush preview to the host's
 * DrawingView. It also selects brush 1 there, so the list and the drawing start on the same brush.
 */
package app.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.camera.ui.BrushAdapter;
import app.neon.editor.BaseEditorFragment;

import com.raed.drawingview.BrushView;
import com.raed.drawingview.DrawingView;

public class BrushFragment extends BaseEditorFragment {
    private BrushAdapter brushAdapter;
    private BrushListener listener;
    private DrawingView drawingView;

    public SeekBar seekBar;
    public BrushView brushView;
    public RecyclerView recyclerView;

    /**
     * Called from onViewCreated before any of these fields are read; setSeekProgress and the
     * slider listener depend on seekBar being assigned here first.
     */
    private void bindViews(View view) {
        seekBar = view.findViewById(AppResources.id.seek_bar_brush_size);
        brushView = view.findViewById(AppResources.id.brush_view);
        recyclerView = view.findViewById(AppResources.id.recycler_view_brush);
    }

    private void onCloseClicked(View view){
            closePanel();
    }

    public static BrushFragment newInstance() {
        return new BrushFragment();
    }

    public void closePanel() {
        listener.onPanelClose();
    }

    /**
     * Moves the slider from outside the fragment; because the change listener forwards every
     * progress change, this also reaches the host's onBrushSizeChanged.
     */
    public void setSeekProgress(int value){
        seekBar.setProgress(value);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            listener.onBrushSizeChanged(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    /**
     * An adapter click is passed to the host as the brush index, and the host applies it.
     */
    private BrushAdapter.OnBrushClickListener brushListener = new BrushAdapter.OnBrushClickListener() {
        @Override
        public void onBrushClick(int brush) {
            listener.onBrushSelected(brush);
        }
    };

    public BrushFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BrushListener) {
            listener = (BrushListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brushAdapter = new BrushAdapter(getContext());
        brushAdapter.setOnBrushClickListener(brushListener);
        // Index 1 matches the brush that onViewCreated selects on the host's DrawingView, so the
        // highlighted entry agrees with the active brush.
        brushAdapter.setSelectedIndex(1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(AppResources.layout.fragment_brush, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        view.findViewById(AppResources.id.btn_close).setOnClickListener(view1 -> {
            onCloseClicked(view1);
        });
        // The color button only asks the host for a color; choosing and applying the color happens
        // there.
        view.findViewById(AppResources.id.btn_color).setOnClickListener(view1 -> listener.onRequestBrushColor());

        // Bind listener for seek bar
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // Set brush adapter
        recyclerView.setAdapter(brushAdapter);

        // DrawView
        if (listener != null) {
            // The preview is linked to the host's DrawingView, and brush 1 is selected on it;
            // without a host the preview gets null and no brush is selected.
            drawingView = listener.getDrawingView();
            brushView.setDrawingView(drawingView);
            drawingView.getBrushSettings().setSelectedBrush(1);
        }
        else {
            brushView.setDrawingView(null);
        }
    }

    public interface BrushListener {
        void onPanelClose();

        void onBrushSizeChanged(int progress);

        DrawingView getDrawingView();

        void onBrushSelected(int brush);

        void onRequestBrushColor();
    }
}
