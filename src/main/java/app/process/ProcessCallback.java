/*
 * Stores a processing result once it arrives: onResult records the value and sets done, so a
 * caller can poll done and then read result, while kind, owner and path stay fixed from
 * construction.
 */
package app.process;

/** Receives the processed package (null when there was nothing to process) for the holder it was made for. */
public final class ProcessCallback {
    public final int kind;
    public final Object owner;
    public final String path;
    public Object result;
    public boolean done;

    public ProcessCallback(int kind, Object owner, String path) {
        this.kind = kind;
        this.owner = owner;
        this.path = path;
    }

    /**
     * Nothing stops a second call, which overwrites the first result; a null result still sets
     * done.
     */
    public void onResult(Object result) {
        this.result = result;
        this.done = true;
    }
}
