package app.icons.sticker;

/**
 * The chest control: a circle, resized evenly.
 */
public class ChestSticker extends CircleSticker {
}
