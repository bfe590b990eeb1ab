/*
 * Records the outcome of a custom command in a Bundle that the caller supplies: an "error" entry
 * plus a numbered list of typed results. Each pushResult reads the counter "argc" and stores the
 * value under that index. It then writes a type tag through BundleUtils.putIndexedString with the
 * prefix "type" and raises argc by one, so results are numbered in push order. A reader can walk
 * indices 0 to argc-1 and use each type tag to pick the right getter.
 */
package com.cocos.game;

import android.os.Bundle;

public final class BundleCommandResult implements CocosGameHandleV2.CustomCommandHandle {
    /**
     * The Bundle that all results are written into; it is not copied, so the caller sees every
     * write.
     */
    public final Bundle bundle;

    public BundleCommandResult(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final void success() {
        // Writes null under "error", so on success getString("error") yields null, whatever a
        // prior failure stored there.
        bundle.putString("error", null);
    }

    @Override
    public final void failure(String errorMessage) {
        bundle.putString("error", errorMessage);
    }

    @Override
    public final void pushResult(boolean value) {
        // Worked example: on a fresh bundle argc reads as 0, the value goes under key "0", type
        // tag "boolean" is stored for index 0, and argc becomes 1, so the next push uses key "1".
        int argc = bundle.getInt("argc", 0);
        bundle.putBoolean(argc + "", value);
        BundleUtils.putIndexedString("type", argc, this.bundle, "boolean");
        bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(long value) {
        int argc = bundle.getInt("argc", 0);
        bundle.putLong(argc + "", value);
        BundleUtils.putIndexedString("type", argc, this.bundle, "long");
        bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(double value) {
        int argc = bundle.getInt("argc", 0);
        bundle.putDouble(argc + "", value);
        BundleUtils.putIndexedString("type", argc, this.bundle, "double");
        bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(String value) {
        int argc = bundle.getInt("argc", 0);
        // Unlike the other overloads, the string value itself goes through
        // BundleUtils.putIndexedString with an empty prefix rather than under argc + "" directly.
        BundleUtils.putIndexedString("", argc, this.bundle, value);
        BundleUtils.putIndexedString("type", argc, this.bundle, "string");
        bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(byte[] value) {
        int argc = bundle.getInt("argc", 0);
        bundle.putByteArray(argc + "", value);
        BundleUtils.putIndexedString("type", argc, this.bundle, "Int8Array");
        bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(short[] value) {
        int argc = bundle.getInt("argc", 0);
        bundle.putShortArray(argc + "", value);
        BundleUtils.putIndexedString("type", argc, this.bundle, "Int16Array");
        bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(int[] value) {
        int argc = bundle.getInt("argc", 0);
        bundle.putIntArray(argc + "", value);
        BundleUtils.putIndexedString("type", argc, this.bundle, "Int32Array");
        bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(float[] value) {
        int argc = bundle.getInt("argc", 0);
        bundle.putFloatArray(argc + "", value);
        BundleUtils.putIndexedString("type", argc, this.bundle, "Float32Array");
        bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(double[] value) {
        int argc = bundle.getInt("argc", 0);
        bundle.putDoubleArray(argc + "", value);
        BundleUtils.putIndexedString("type", argc, this.bundle, "Float64Array");
        bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(String[] value) {
        int argc = bundle.getInt("argc", 0);
        // The key for a string array comes from IntStringHelper.formatIntKey with an empty second
        // argument, not from argc + "".
        String key = IntStringHelper.formatIntKey(argc, "");
        bundle.putStringArray(key, value);
        BundleUtils.putIndexedString("type", argc, this.bundle, "[string]");
        bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResult(boolean[] value) {
        int argc = bundle.getInt("argc", 0);
        bundle.putBooleanArray(argc + "", value);
        BundleUtils.putIndexedString("type", argc, this.bundle, "[boolean]");
        bundle.putInt("argc", argc + 1);
    }

    @Override
    public final void pushResultNull() {
        // A null result stores only the type tag and no value, but it still uses up an index, so
        // later results keep their positions.
        int argc = bundle.getInt("argc", 0);
        BundleUtils.putIndexedString("type", argc, this.bundle, "null");
        bundle.putInt("argc", argc + 1);
    }
}
