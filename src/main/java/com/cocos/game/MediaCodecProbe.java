/*
 * Checks whether the device offers a codec, encoder or decoder as asked, that supports a given
 * MIME type.
 */
package com.cocos.game;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public abstract class MediaCodecProbe {

    public static boolean hasCodec(boolean isEncoder, String mineType) {
        // Flag 1 lists all codecs, not only regular ones. The first codec of the wanted direction
        // whose supported types match the MIME type, ignoring case, ends the search with true.
        MediaCodecInfo[] codecInfos = new MediaCodecList(1).getCodecInfos();
        for (int i = 0; i < codecInfos.length; i++) {
            MediaCodecInfo info = codecInfos[i];
            if (info.isEncoder() == isEncoder) {
                String[] preTypes = info.getSupportedTypes();
                int length = preTypes.length;
                int typeIndex = 0;
                while (true) {
                    if (typeIndex >= length) {
                        break;
                    } else if (preTypes[typeIndex].equalsIgnoreCase(mineType)) {
                        return true;
                    } else {
                        typeIndex++;
                    }
                }
            }
        }
        return false;
    }
}
