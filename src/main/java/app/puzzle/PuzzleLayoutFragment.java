package app.puzzle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;
import app.neon.editor.BaseEditorFragment;

import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor panel listing the puzzle layouts for a given piece count in a two-row grid that scrolls
 * sideways.
 */
public class PuzzleLayoutFragment extends BaseEditorFragment {
    private static final String PIECE_COUNT_KEY = "piece_count";


    public RecyclerView recyclerView;

    private PuzzleLayoutAdapter adapter;
    private int pieceCount;
    private List<LayoutItem> layouts = new ArrayList<>();
    private PuzzleLayoutAdapter.OnItemLayoutClickListener listener;


    private void loadLayouts(int pieceCount) {
        List<PuzzleLayout> puzzleLayouts = PuzzleUtils.getLayoutsByPieceCount(pieceCount);
        // Built apart from the list the adapter holds, which only the UI thread changes.
        List<LayoutItem> loaded = new ArrayList<>();
        for (int i = 0; i < puzzleLayouts.size(); i++) {
            // Only the first layout starts selected, which matches the adapter's fallback
            // selectedPosition of 0.
            loaded.add(new LayoutItem(puzzleLayouts.get(i), i == 0));
        }
        // Without a lifecycle activity no refresh is posted, and the items are not shown.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> refreshAdapter(loaded));
        }
    }

    private void refreshAdapter(List<LayoutItem> loaded) {
        // The load may finish after the fragment is removed, so the list is left as it is then.
        if (isAdded()) {
            // Replaced, not appended: a load from an earlier view of this fragment lists the same
            // layouts.
            layouts.clear();
            layouts.addAll(loaded);
            adapter.notifyDataSetChanged();
        }
    }

    private void startLoading() {
        loadLayouts(pieceCount);
    }

    public PuzzleLayoutFragment() {
    }

    public static PuzzleLayoutFragment newInstance(int pieceCount) {
        Bundle args = new Bundle();
        args.putInt(PIECE_COUNT_KEY, pieceCount);

        PuzzleLayoutFragment fragment = new PuzzleLayoutFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PuzzleLayoutAdapter.OnItemLayoutClickListener) {
            this.listener = (PuzzleLayoutAdapter.OnItemLayoutClickListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key defaults to 1 piece.
            pieceCount = getArguments().getInt(PIECE_COUNT_KEY, 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(AppResources.layout.fragment_puzzle_layout, container, false);
        recyclerView = view.findViewById(AppResources.id.recycler_view);
        // The adapter shares this fragment's list object, so items that refreshAdapter puts in
        // show up on its notify without passing a new list.
        adapter = new PuzzleLayoutAdapter(getContext(), layouts);
        adapter.setOnItemLayoutClickListener(listener);
        recyclerView.setAdapter(adapter);
        // The list is cleared before loading starts. A view recreated on the same fragment
        // therefore does not list the previous layouts a second time.
        layouts.clear();
        // Layouts are built off the main thread, then the adapter is refreshed on the UI thread
        new Thread(this::startLoading).start();
        // A span count of 2 with HORIZONTAL orientation gives two rows that scroll sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));

        return view;
    }

}
