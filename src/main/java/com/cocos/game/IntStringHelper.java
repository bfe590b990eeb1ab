/*
 * Static pass-through that forwards an int and a string to PathFormatter.formatIntKey.
 */
package com.cocos.game;

import util.PathFormatter;

public abstract class IntStringHelper {

    public static String formatIntKey(int i,String str){
        return PathFormatter.formatIntKey(i,str);
    }
}
