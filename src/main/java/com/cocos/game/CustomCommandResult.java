/*
 * Collects the return values of one custom command in a Bundle and sends them, with the command
 * id, to native code on success or failure. Each pushResult stores the value under its position
 * and the type name under "type" plus that position, then increments "argc", so values keep their
 * push order.
 */
package com.cocos.game;

import android.os.Bundle;

public final class CustomCommandResult implements CocosGameHandleV2.CustomCommandHandle {
    public final CustomCommandDispatcher owner;
    public final int commandId;
    public final Bundle results;

    public CustomCommandResult(CustomCommandDispatcher owner, int commandId){
        this.owner = owner;
        this.results = new Bundle();
        this.commandId = commandId;
    }

    @Override
    public void failure(String error) {
        // Values pushed so far are sent along with the error text; success sends null in its
        // place.
        owner.NativeOnCallCustomCommandComplete(owner.gameSystem.getJNIPtr(), this.commandId, false, this.results, error);
    }

    @Override
    public void pushResult(String value) {
        // Example: on an empty bundle argc reads 0, so "hello" lands at key "0" with "type0" set
        // to "string" and argc becomes 1; a second push uses "1" and "type1".
        int argc = this.results.getInt("argc", 0);
        String type = "string";
        BundleUtils.putIndexedString("", argc, this.results, value);
        BundleUtils.putIndexedString("type", argc, this.results, type);
        ++argc;
        this.results.putInt("argc", argc);
    }

    @Override
    public void pushResultNull() {
        // Null stores only the type entry, so that position has a "type" key but no value key.
        int argc = this.results.getInt("argc", 0);
        String type = "null";
        BundleUtils.putIndexedString("type", argc, this.results, type);
        ++argc;
        this.results.putInt("argc", argc);
    }

    @Override
    public void success() {
        owner.NativeOnCallCustomCommandComplete(owner.gameSystem.getJNIPtr(), commandId, true, this.results, null);
    }

    @Override
    public void pushResult(boolean value) {
        int argc = this.results.getInt("argc", 0);
        String type = "boolean";
        // Non-string values use Integer.toString(argc) as the key, the same key the string case
        // builds by joining "" and argc.
        this.results.putBoolean(Integer.toString(argc), value);
        BundleUtils.putIndexedString("type", argc, this.results, type);
        ++argc;
        this.results.putInt("argc", argc);
    }

    @Override
    public void pushResult(long value) {
        int argc = this.results.getInt("argc", 0);
        String type = "long";
        this.results.putLong(Integer.toString(argc), value);
        BundleUtils.putIndexedString("type", argc, this.results, type);
        ++argc;
        this.results.putInt("argc", argc);
    }

    @Override
    public void pushResult(double value) {
        int argc = this.results.getInt("argc", 0);
        String type = "double";
        this.results.putDouble(Integer.toString(argc), value);
        BundleUtils.putIndexedString("type", argc, this.results, type);
        ++argc;
        this.results.putInt("argc", argc);
    }

    @Override
    public void pushResult(byte[] value) {
        int argc = this.results.getInt("argc", 0);
        // Arrays are tagged with typed-array names: byte Int8Array, short Int16Array, int
        // Int32Array, float Float32Array, double Float64Array; string and boolean arrays use
        // bracketed names.
        String type = "Int8Array";
        this.results.putByteArray(Integer.toString(argc), value);
        BundleUtils.putIndexedString("type", argc, this.results, type);
        ++argc;
        this.results.putInt("argc", argc);
    }

    @Override
    public void pushResult(short[] value) {
        int argc = this.results.getInt("argc", 0);
        String type = "Int16Array";
        this.results.putShortArray(Integer.toString(argc), value);
        BundleUtils.putIndexedString("type", argc, this.results, type);
        ++argc;
        this.results.putInt("argc", argc);
    }

    @Override
    public void pushResult(int[] value) {
        int argc = this.results.getInt("argc", 0);
        String type = "Int32Array";
        this.results.putIntArray(Integer.toString(argc), value);
        BundleUtils.putIndexedString("type", argc, this.results, type);
        ++argc;
        this.results.putInt("argc", argc);
    }

    @Override
    public void pushResult(float[] value) {
        int argc = this.results.getInt("argc", 0);
        String type = "Float32Array";
        this.results.putFloatArray(Integer.toString(argc), value);
        BundleUtils.putIndexedString("type", argc, this.results, type);
        ++argc;
        this.results.putInt("argc", argc);
    }

    @Override
    public void pushResult(double[] value) {
        int argc = this.results.getInt("argc", 0);
        String type = "Float64Array";
        this.results.putDoubleArray(Integer.toString(argc), value);
        BundleUtils.putIndexedString("type", argc, this.results, type);
        ++argc;
        this.results.putInt("argc", argc);
    }

    @Override
    public void pushResult(String[] value) {
        int argc = this.results.getInt("argc", 0);
        String type = "[string]";
        // String arrays are keyed through IntStringHelper.formatIntKey, with an empty second
        // argument, instead of Integer.toString.
        this.results.putStringArray(IntStringHelper.formatIntKey(argc, ""), value);
        BundleUtils.putIndexedString("type", argc, this.results, type);
        ++argc;
        this.results.putInt("argc", argc);
    }

    @Override
    public void pushResult(boolean[] value) {
        int argc = this.results.getInt("argc", 0);
        String type = "[boolean]";
        this.results.putBooleanArray(Integer.toString(argc), value);
        BundleUtils.putIndexedString("type", argc, this.results, type);
        ++argc;
        this.results.putInt("argc", argc);
    }
}
