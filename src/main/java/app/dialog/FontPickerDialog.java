/*
 * Builds a dialog that lists fonts in a RecyclerView, with each row showing its name drawn in its
 * own typeface and a marker on the selected row. The constructor gives the adapter the builder's
 * own two lists, so setFonts refills those shared lists in place and then only notifies the
 * adapter. A row click goes from FontItemHolder.onClick, through the listener set at bind time,
 * into FontAdapter.onItemSelected. That method stores the position, redraws the rows and passes
 * the chosen typeface to the OnFontSelectListener.
 */
package app.dialog;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 字体选择Dialog
 */
public class FontPickerDialog extends AlertDialog.Builder {

    /**
     * These are parallel lists: fonts.get(i) is the typeface for the row labelled
     * fontNames.get(i), and the adapter holds these same list objects.
     */
    public List<Typeface> fonts;
    public List<String> fontNames;

    public RecyclerView recyclerView;
    public FontAdapter adapter;

    public FontPickerDialog(Context context) {
        super(context);

        fonts = new ArrayList<>();
        fontNames = new ArrayList<>();

        View rootView = LayoutInflater.from(getContext()).inflate(AppResources.layout.dialog_font_picker, null);
        setView(rootView);

        // rv_fonts must exist in the inflated layout, or setupRecycler fails on a null view.
        recyclerView = rootView.findViewById(AppResources.id.rv_fonts);

        setupAdapter();
        setupRecycler();
    }

    private void setupAdapter(){
        adapter = new FontAdapter();
        adapter.setNames(fontNames);
        adapter.setTypefaces(fonts);
    }

    private void setupRecycler(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns null until a row is chosen. After that it reads the adapter's list at the stored
     * index, so after setFonts it returns whatever font now sits at that index.
     */
    public Typeface getSelectedTypeface(){
        if(adapter.selectedPosition==RecyclerView.NO_POSITION){
            return null;
        }
        return adapter.typefaces.get(adapter.selectedPosition);
    }

    /**
     * Returns this so the call chains with the Builder's own methods.
     */
    public FontPickerDialog setOnFontSelectListener(OnFontSelectListener selectListener) {
        adapter.setSelectListener(selectListener);
        return this;
    }

    /**
     * names and typefaces must have the same length and order, because the row count comes from
     * names while each row reads typefaces at its index; a shorter typefaces list throws when
     * binding. The elements are copied into the existing lists, so later changes to the arguments
     * do not reach the dialog. The selected index is kept.
     */
    public FontPickerDialog setFonts(List<String> names, List<Typeface> typefaces){
        fontNames.clear();
        fontNames.addAll(names);

        fonts.clear();
        fonts.addAll(typefaces);

        adapter.notifyDataSetChanged();

        return this;
    }


    //------------------------------------------------------
    //---------------------- Inner Class -------------------
    //------------------------------------------------------
    public interface OnFontSelectListener{
        void onFontSelected(Typeface font);
    }

    //Adapter
    public class FontAdapter extends RecyclerView.Adapter<FontItemHolder>{

        public List<String> names;
        public List<Typeface> typefaces;

        public FontPickerDialog.OnFontSelectListener selectListener;
        /**
         * NO_POSITION (-1) means nothing is selected; a click or setSelectedPosition changes it.
         */
        public int selectedPosition;

        public FontAdapter(){
            selectedPosition = RecyclerView.NO_POSITION;
        }

        public void setNames(List<String> names){
            this.names = names;
        }
        public List<String> getNames(){
            return names;
        }

        public void setTypefaces(List<Typeface> typefaces){
            this.typefaces = typefaces;
        }
        public List<Typeface> getTypefaces(){
            return typefaces;
        }

        /**
         * Moves the highlight without calling the select listener.
         */
        public void setSelectedPosition(int position){
            selectedPosition = position;
            notifyDataSetChanged();
        }

        /**
         * The full refresh moves the marker: on rebinding, the old row's preview becomes INVISIBLE
         * and the new row's becomes VISIBLE.
         */
        private void onItemSelected(View itemView, int position){
            this.selectedPosition = position;
            notifyDataSetChanged();
            if(selectListener!=null){
                selectListener.onFontSelected(typefaces.get(position));
            }
        }

        public void setSelectListener(FontPickerDialog.OnFontSelectListener selectListener) {
            this.selectListener = selectListener;
        }

        @Override
        public void onBindViewHolder(@NonNull FontItemHolder holder, int position) {
            holder.nameView.setText(names.get(position));
            holder.nameView.setTypeface(typefaces.get(position));
            // INVISIBLE rather than GONE keeps the marker's space in every row.
            holder.previewView.setVisibility(selectedPosition==position? View.VISIBLE: View.INVISIBLE);

            // Recycled holders get a fresh listener on each bind. The position it receives comes
            // from getAdapterPosition at click time, not from this bind.
            holder.setItemClickListener((itemView, i) ->
                    onItemSelected(itemView, i)
            );
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        @Override
        @NonNull
        public FontItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(AppResources.layout.item_font, null);
            FontItemHolder holder = new FontItemHolder(itemView);
            return holder;
        }
    }

    //ItemHolder
    public class FontItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnItemClickListener clickListener;

        public TextView nameView;
        public ImageView previewView;

        public FontItemHolder(@NonNull View itemView) {
            super(itemView);
            initViews(itemView);

            itemView.setOnClickListener(this);
        }

        private void initViews(View itemView){
            nameView = itemView.findViewById(AppResources.id.tv_font_name);
            previewView = itemView.findViewById(AppResources.id.img_font_preview);
        }

        public void setItemClickListener(OnItemClickListener listener){
            this.clickListener = listener;
        }

        @Override
        public void onClick(View view) {
            if(clickListener!=null){
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View itemView, int position);
    }
}
