/*
 * Immutable record of one text draw: the string, its x and y position, and a reference to the
 * Paint to draw with.
 */
package com.cocos.game;

import android.graphics.Paint;

public final class TextDrawCommand {
    public final String text;
    public final float x;
    public final float y;
    public final Paint paint;

    public TextDrawCommand(String text, float x, float y, Paint paint) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.paint = paint;
    }
}
