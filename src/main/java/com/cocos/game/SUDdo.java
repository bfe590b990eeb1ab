package com.cocos.game;

/**
 * String joining used when building signed texts.
 */
public final class SUDdo {
    private SUDdo() {
    }

    /** Appends the separator and the tail to what the builder holds, and returns the text. */
    public static String SUDdo(StringBuilder builder, String separator, String tail) {
        builder.append(separator);
        builder.append(tail);
        return builder.toString();
    }
}
