/*
 * Strategy for handing a video source of any type to a MediaMetadataRetriever.
 */
package video;

import android.media.MediaMetadataRetriever;

/**
 * Points a metadata retriever at a video source.
 */
public interface MetadataSource {
    void setDataSource(MediaMetadataRetriever retriever, Object source);
}
