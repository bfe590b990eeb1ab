/*
 * Holds one static helper, named like its class, that forwards to StringBuilderHelper.appendParts.
 */
package com.cocos.game;

public abstract class SUDdo {

    /**
     * Appends both parts to the builder and returns its text; same as StringBuilderHelper.appendParts.
     */
    public static String SUDdo(StringBuilder sb, String str, String str1) {
        return StringBuilderHelper.appendParts(sb, str, str1);
    }
}
