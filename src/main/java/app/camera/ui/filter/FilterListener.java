/*
 * Receives filter taps along with the adapter, item, position and clicked view.
 */
package app.camera.ui.filter;

import android.view.View;

import com.solvenor.catcamera.adapter.filters.FilterItem;

public interface FilterListener {
    void onFilterClick(FilterAdapter adapter, FilterItem item, int adapterPosition, View view);
}
