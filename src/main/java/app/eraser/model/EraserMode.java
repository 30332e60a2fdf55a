/*
 * Only two values exist, and each stroke applies exactly one of them.
 */
package app.eraser.model;

/** What a stroke of the neon eraser panel does to the person mask: remove it, or paint it back. */
public enum EraserMode {
    ERASE, REDRAW
}
