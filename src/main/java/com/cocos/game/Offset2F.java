package com.cocos.game;

/**
 * Immutable pair of an arc's start angle and sweep angle, both in degrees.
 */
public final class Offset2F {
    public final float x;
    public final float y;

    public Offset2F(float startAngle, float sweepAngle) {
        this.x = startAngle;
        this.y = sweepAngle;
    }
}
