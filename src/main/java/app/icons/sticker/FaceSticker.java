package app.icons.sticker;

/**
 * The face control: a circle, resized evenly.
 */
public class FaceSticker extends CircleSticker {
}
