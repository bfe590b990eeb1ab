/*
 * One callback for all of a layout's clickable views, told apart by id.
 */
package callback;

/**
 * Receiver of a bound layout's click callbacks; the id tells which bound view was clicked.
 */
public interface ActionHandler {
    void onOptionAction(int id);
}
