/*
 * Fixes the creation order every screen follows; subclasses supply the layout, the colour and the
 * listener hooks.
 */
package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen base: sets the layout and the window background colour, then lets the screen look up its
 * views and watch the keyboard, and then bind its click listeners.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract int getBackgroundColorRes();

    public abstract void setupKeyboardListener();

    public abstract void bindClickListeners();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBackgroundColorRes must return a resource id, because setBackgroundResource takes
        // one.
        getWindow().getDecorView().setBackgroundResource(getBackgroundColorRes());
        setContentView(getLayoutId());
        // Runs only after setContentView, so both hooks can find the layout's views.
        setupKeyboardListener();
        bindClickListeners();
    }
}
