/*
 * Callback that reports a selected position as a single int index.
 */
package photo.edit;

public interface PositionListener {
    void onSelected(int position);
}
