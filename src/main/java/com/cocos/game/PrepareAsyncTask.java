/*
 * Runs the native prepare step for the media extractor behind the stored pointer, on whichever
 * thread executes it.
 */
package com.cocos.game;

/**
 * 解码器预准备
 */
public final class PrepareAsyncTask implements Runnable {
    public final long extractorPtr;

    public PrepareAsyncTask(long extractorPtr) {
        this.extractorPtr = extractorPtr;
    }

    @Override
    public final void run() {
        ModuleMediaExtractorJNI.nativePrepare(this.extractorPtr);
    }
}
