/*
 * Stateless float geometry helpers for drawing paths.
 */
package app.core;

/**
 * Point arithmetic for canvas paths: points on a circle and linear interpolation of coordinates.
 */
public final class PathFormatter {

    /**
     * The y of the point at the given angle (in radians) on a circle of radius r centred at height
     * y.
     */
    public static double circleY(float radian, float radius, float y) {
        // For example, radian π/2, radius 10 and y 5 give 5 + 10 * 1 = 15. The result is a double,
        // so float callers must narrow it.
        return y + radius * Math.sin(radian);
    }

    /**
     * Interpolates from start towards end by t and adds the result to base; t = 0 gives base and
     * t = 1 gives base + end - start.
     */
    public static float lerpCoord(float end, float start, float t, float base) {
        // For example, end 10, start 2, t 0.5 and base 1 give 1 + 8 * 0.5 = 5. A t outside 0 to 1
        // extrapolates.
        return base + (end - start) * t;
    }
}
