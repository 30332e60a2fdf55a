/*
 * Lists the editor's tool kinds as eight plain constants without fields.
 */
package app.neon.editor;

public enum ToolType {
    BRUSH,
    TEXT,
    OVERLAY,
    ERASER,
    FILTER,
    EMOJI,
    STICKER,
    TRANSFORM
}
