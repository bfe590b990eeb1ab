// Stands in for the maker's SDK (tech.sud.gip.asr.base.utils.ByteArrayBlockingQueue), which cannot be had: called members only.
package tech.sud.gip.asr.base.utils;

import java.util.concurrent.LinkedBlockingQueue;

/** A blocking queue of audio bytes between the recorder and the recognizer. */
public class ByteArrayBlockingQueue {
    private final LinkedBlockingQueue<Byte> bytes = new LinkedBlockingQueue<>();

    /** Adds one byte; false when the queue is full. */
    public boolean offer(byte b) {
        return bytes.offer(b);
    }
}
