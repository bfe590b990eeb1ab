/*
 * Immutable record of an image's source string with its width and height; note that the
 * constructor takes width before height.
 */
package com.cocos.game;

public final class ImageSource {
    public final String source;
    public final int height;
    public final int width;

    public ImageSource(int width, int height, String src) {
        this.source = src;
        this.width = width;
        this.height = height;
    }
}
