/*
 * A plain value holder: the constructor copies its eight arguments into final fields, x0 to startX
 * through r1 to endRadius.
 */
package com.cocos.game;

/**
 * Immutable description of a radial gradient: start circle, end circle, and colour stops with
 * their colours.
 */
public final class RadialGradientInfo {
    public final float startX;
    public final float startY;
    public final float startRadius;
    public final float endX;
    public final float endY;
    public final float endRadius;
    /**
     * stops and colors keep the caller's array references, not copies, so later changes to those
     * arrays show through.
     */
    public final float[] stops;
    public final int[] colors;

    public RadialGradientInfo(float x0, float y0, float r0, float x1, float y1, float r1, float[] stops, int[] colors) {
        this.startX = x0;
        this.startY = y0;
        this.startRadius = r0;
        this.endX = x1;
        this.endY = y1;
        this.endRadius = r1;
        this.stops = stops;
        this.colors = colors;
    }
}
