/*
 * Mutable float point; the second constructor copies another point's current coordinates.
 */
package com.cocos.game;

public final class Point2F {
    public float x;
    public float y;

    public Point2F(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point2F(Point2F other) {
        this.x = other.x;
        this.y = other.y;
    }
}
