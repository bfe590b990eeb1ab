package com.cocos.game;

/**
 * Immutable pair of width and height changes.
 */
public final class Offset2F {
    public final float x;
    public final float y;

    public Offset2F(float widthChange, float heightChange) {
        this.x = widthChange;
        this.y = heightChange;
    }
}
