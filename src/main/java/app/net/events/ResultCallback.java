/*
 * Abstract outcome callback with a success hook, a failure hook that takes an error type and
 * message, and a public children list.
 */
package app.net.events;

import java.util.ArrayList;

public abstract class ResultCallback {

    public ArrayList children;

    public abstract void onSuccess();

    public abstract void onFailure(int errType, String errMessage);

}
