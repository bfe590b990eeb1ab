/*
 * Forwards a view's click to a shared ActionHandler, along with the id it was made with.
 */
package callback;

import android.view.View;

/**
 * Click listener a binding puts on a bound view: a click calls the binding's handler with the
 * view's callback id.
 */
public final class ClickListener implements View.OnClickListener {
    public final ActionHandler handler;
    public final int id;

    public ClickListener(ActionHandler handler, int id) {
        this.handler = handler;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored; only the stored id reaches the handler.
        handler.onOptionAction(id);
    }
}
