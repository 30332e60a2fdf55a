/*
 * Shows the palette in a horizontal list and wires its taps and the back button to a listener
 * given through setListener. setListener has to run before the view is created, because the
 * adapter and the button take the listener at that point.
 */
package com.elrelin.neonphotoeffect.ui.color;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.neon.editor.BaseEditorFragment;

import com.elrelin.neonphotoeffect.R;

/** Editor panel with the colour swatches for the neon sticker and a back button. */
public class ColorFragment extends BaseEditorFragment {
    private ColorAdapter.OnColorNeonListener listener;
    private ColorAdapter adapter;
    /**
     * Kept on the fragment, outside the adapter, so a new adapter built in a later onCreateView
     * starts with the last mark.
     */
    private int selectedPosition;

    public static ColorFragment newInstance() {
        return new ColorFragment();
    }

    public void setListener(ColorAdapter.OnColorNeonListener listener) {
        this.listener = listener;
    }

    /** Marks the swatch at position; kept for the next time the panel shows. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        if (adapter != null) adapter.setSelectedPosition(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_neon, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewColorNeon);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ColorAdapter(listener, selectedPosition);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.btnBackColorNeon).setOnClickListener(v -> listener.onBackClicked());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter dropped along with the view, setSelectedPosition only stores the value
        // until the next view exists.
        adapter = null;
    }
}
