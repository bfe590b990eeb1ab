/*
 * Immutable pair of float x and y components with no methods.
 */
package com.cocos.game;

public final class Vector2F {
    public final float x;
    public final float y;

    public Vector2F(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
