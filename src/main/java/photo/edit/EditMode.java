/*
 * Lists the four edit operations: crop, horizontal flip, vertical flip and rotate.
 */
package photo.edit;

public enum EditMode {
    CROP,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL,
    ROTATE
}
