package app.main.storyview.base;

/**
 * A sticker whose control icon resizes it along each of its axes separately.
 */
public interface TransformableSticker {
}
