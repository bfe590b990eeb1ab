/*
 * Static pass-through that hands a builder and two strings to PathFormatter.appendParts.
 */
package com.cocos.game;

import util.PathFormatter;

public abstract class StringBuilderHelper {

    public static String appendParts(StringBuilder sb, String str,String str1){
        return PathFormatter.appendParts(sb,str,str1);
    }
}
