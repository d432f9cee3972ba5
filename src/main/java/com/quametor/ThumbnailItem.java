/*
 * An immutable pair that ImageChoiceAdapter binds: a drawable resource id and the square side, in
 * pixels, that it lays out.
 */
package com.quametor;

/**
 * One thumbnail of AppSetWallpaper: its drawable and its square size in pixels.
 */
public final class ThumbnailItem {
    public final int drawableId;
    public final int size;

    public ThumbnailItem(int drawableId, int size) {
        this.drawableId = drawableId;
        this.size = size;
    }
}
