/*
 * Holds one mutable set of 2D drawing settings: stroke and fill colours as separate 0–255 channels
 * with an optional gradient, shader or pattern, plus global alpha, line, dash, shadow, compositing
 * and font settings. It has no methods, so other code reads and writes the public fields directly.
 */
package com.cocos.game;

import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;

public final class CanvasState {
    /**
     * Starts null rather than as an identity matrix.
     */
    public Matrix transform = null;
    public int strokeRed = 0;
    public int strokeGreen = 0;
    public int strokeBlue = 0;
    /**
     * With the channels at 0 and alpha at 255, stroke and fill both start as opaque black.
     */
    public int strokeAlpha = 255;
    public LinearGradient strokeGradient;
    public BitmapShader strokeShader;
    public int fillRed = 0;
    public int fillGreen = 0;
    public int fillBlue = 0;
    public int fillAlpha = 255;
    public LinearGradient fillGradient;
    public BitmapShader fillShader;
    public float globalAlpha = 1.0F;
    public float lineWidth = 1.0F;
    public String lineCap = "butt";
    public String lineJoin = "miter";
    public float miterLimit = 10.0F;
    /**
     * Stays null until a dash pattern is assigned.
     */
    public float[] lineDash;
    public float lineDashOffset = 0.0F;
    public float shadowOffsetX = 0.0F;
    public float shadowOffsetY = 0.0F;
    public float shadowBlur = 0.0F;
    public int shadowRed = 0;
    public int shadowGreen = 0;
    public int shadowBlue = 0;
    /**
     * Shadow alpha starts at 0, so the default shadow colour is fully transparent.
     */
    public int shadowAlpha = 0;
    public String compositeOperation = "source-over";
    public ImageSource strokePattern;
    public ImageSource fillPattern;
    public String fontFamily = "Arial";
    public float fontSize = 40.0F;
    public boolean fontBold = false;
    public boolean fontItalic = false;
    public boolean fontSmallCaps = false;
    public boolean fontOblique = false;
    public int textAlignIndex = 0;
    public int textBaselineIndex = 3;
}
