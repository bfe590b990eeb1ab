/*
 * Shows and hides a soft-keyboard input bar over the game layout for native code. The _show, _hide
 * and _updateContent methods post runnables to the main looper. On first use, showInput builds a
 * container holding an input box and a rounded confirm button. On later uses it makes the
 * container visible again, then reconfigures text, length limit, IME action, label and input type.
 * Finally it asks InputMethodManager to show the keyboard. KeyboardEditText calls back into
 * hideKeyboard and reads the container, inputView, system and confirmLabel fields.
 */
package com.cocos.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

public final class SoftKeyboardController extends ModuleKeyboardJNI {

    public static final int COLOR_BUTTON;
    public static final int COLOR_BUTTON_PRESSED;

    static {
        COLOR_BUTTON = Color.parseColor("#1fa014");
        COLOR_BUTTON_PRESSED = Color.parseColor("#008e26");
    }

    public final Context context;
    public final CocosRelativeLayout parentLayout;
    public final GameSystemJNI system;

    public boolean keepOpenOnConfirm = true;
    public KeyboardLayout container = null;
    public Button confirmButton = null;
    public KeyboardEditText inputView = null;
    public RelativeLayout.LayoutParams buttonParams;
    public String confirmLabel = null;
    /**
     * Set when the locale's country is "cn", ignoring case; it selects the localized confirm
     * labels.
     */
    public boolean chineseLocale;

    public SoftKeyboardController(GameSystemJNI system, CocosRelativeLayout parentLayout) {
        context = system.context;
        this.parentLayout = parentLayout;

        if (context.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("cn")) {
            chineseLocale = true;
        }

        this.system = system;
        // Registers a state listener for this controller with the game system.
        this.system.addGameStateChangeListener(new KeyboardStateListener(this));
    }

    public static void showInput(final SoftKeyboardController $this, final String text, final String confirmType, final String inputType, final int maxLength,
                                 final boolean keepOpenOnConfirm, final boolean autoHide) {
        // The view tree is built once and reused; later calls only make the existing container
        // visible again.
        if ($this.container == null) {
            $this.container = new KeyboardLayout($this, $this.context);
            $this.container.setFitsSystemWindows(true);

            // Create input box (view id 1)
            $this.inputView = new KeyboardEditText($this, $this.context);
            $this.inputView.setBackgroundColor(Color.WHITE);
            $this.inputView.setId(1);
            $this.inputView.setOnFocusChangeListener(new FocusChangeListener($this));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Ids 1 and 2 link the views: the input box stays left of the button panel (id 2), and
            // the panel aligns to the input box (id 1).
            layoutParams.addRule(RelativeLayout.LEFT_OF, 2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            $this.container.addView($this.inputView, layoutParams);

            // Create confirm button
            $this.confirmButton = new Button($this.context);
            $this.confirmButton.setTextColor(Color.WHITE);
            float r = 7;

            // The eight radii are x/y pairs for the four corners, all 7px.
            RoundRectShape rr = new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null);

            ShapeDrawable normalDrawable = new ShapeDrawable();
            normalDrawable.setShape(rr);
            normalDrawable.getPaint().setStyle(Paint.Style.FILL);
            normalDrawable.getPaint().setColor(COLOR_BUTTON);

            ShapeDrawable pressedDrawable = new ShapeDrawable();
            pressedDrawable.setShape(rr);
            pressedDrawable.getPaint().setStyle(Paint.Style.FILL);
            pressedDrawable.getPaint().setColor(COLOR_BUTTON_PRESSED);

            // The pressed state is added first because StateListDrawable uses the first matching
            // entry. The empty state set matches any state and acts as the fallback.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
            background.addState(new int[] { }, normalDrawable);

            $this.confirmButton.setBackground(background);
            $this.confirmButton.setOnClickListener(new ConfirmClickListener($this));

            $this.buttonParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            $this.buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // Button background (view id 2)
            RelativeLayout buttonParent = new RelativeLayout($this.context);
            buttonParent.setBackgroundColor(Color.WHITE);
            buttonParent.setId(2);
            buttonParent.addView($this.confirmButton, $this.buttonParams);

            RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Aligning top and bottom to the input box gives the button panel the same height as
            // the box, pinned to the right edge.
            bgLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
            bgLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 1);
            bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            $this.container.addView(buttonParent, bgLayoutParams);

            RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            $this.parentLayout.addView($this.container, containerLayoutParams);
        }
        else {
            $this.container.setVisibility(View.VISIBLE);
        }

        // The controller field takes autoHide, while the input box's own keepOpenOnConfirm takes
        // the keepOpenOnConfirm argument.
        $this.keepOpenOnConfirm = autoHide;

        // Refresh texts inner box
        int padding = $this.inputView.getPaddingBottom();
        int paddingTB = $this.inputView.getPaddingTop();
        // Left and right padding are set to the top padding; the bottom padding is kept.
        $this.inputView.setPadding(paddingTB, paddingTB, paddingTB, padding);

        KeyboardEditText input = $this.inputView;
        input.keepOpenOnConfirm = keepOpenOnConfirm;
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        input.setText(text);
        // The length filter can truncate the text, so the cursor goes to the shorter length; for
        // example, text of 10 characters with maxLength 4 puts it at 4.
        input.setSelection(Math.min(input.getText().length(), text.length()));

        // Each confirm type sets a matching IME action and button label. NO_EXTRACT_UI stops the
        // IME from using its full-screen editor. An unknown type is logged and falls back to done.
        if (confirmType.contentEquals("done")) {
            input.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            input.owner.confirmLabel = input.owner.chineseLocale ? "\u5b8c\u6210" : "done";
        }
        else if (confirmType.contentEquals("next")) {
            input.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            input.owner.confirmLabel = input.owner.chineseLocale ? "\u4e0b\u4e00\u4e2a" : "next";
        }
        else if (confirmType.contentEquals("search")) {
            input.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            input.owner.confirmLabel = input.owner.chineseLocale ? "\u641c\u7d22" : "search";
        }
        else if (confirmType.contentEquals("go")) {
            input.setImeOptions(EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            input.owner.confirmLabel = input.owner.chineseLocale ? "\u524d\u5f80" : "go";
        }
        else if (confirmType.contentEquals("send")) {
            input.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            input.owner.confirmLabel = input.owner.chineseLocale ? "\u53d1\u9001" : "send";
        }
        else {
            String message = "unknown confirm type " + confirmType;
            CocosRuntimeLogJNI.Log(5, "rt_keyboard_java", message);
            Log.e("rt_keyboard_java", message);
            input.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            input.owner.confirmLabel = input.owner.chineseLocale ? "\u5b8c\u6210" : "done";
        }

        // An unrecognised type other than "text" leaves the previous input type in place. An empty
        // type or "text" gives a multi-line field when the box stays open on confirm, and a
        // single-line field otherwise.
        if (!TextUtils.isEmpty(inputType) && !inputType.contentEquals("text")) {
            if (inputType.contentEquals("email")) {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            else if (inputType.contentEquals("number")) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            else if (inputType.contentEquals("phone")) {
                input.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            else if (inputType.contentEquals("password")) {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
        else if (input.keepOpenOnConfirm) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        else {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        input.owner.container.setVisibility(View.VISIBLE);
        input.requestFocus();
        // A fresh action listener and the shared text watcher are attached on each show; dismiss
        // removes both.
        input.setOnEditorActionListener(new KeyboardEditorActionListener(input));
        input.addTextChangedListener(input.textWatcher);
        input.activeState = 0;

        // Refresh confirm button
        int confirmPaddingTB = ($this.inputView.getPaddingBottom()) / 2;
        int confirmPaddingLR = paddingTB / 2;
        $this.buttonParams.setMargins(confirmPaddingLR, confirmPaddingLR, confirmPaddingLR,
                confirmPaddingTB);
        $this.confirmButton.setPadding(0, confirmPaddingTB, 0, confirmPaddingTB);
        $this.confirmButton.setText($this.confirmLabel);

        InputMethodManager inputMethodManager = (InputMethodManager) $this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without the service the bar stays visible, but no keyboard is requested.
        if (inputMethodManager == null) {
            String message = "can not open keyboard due to Context.INPUT_METHOD_SERVICE called error";
            CocosRuntimeLogJNI.Log(4, "rt_keyboard_java", message);
            Log.w("rt_keyboard_java", message);
            return;
        }

        inputMethodManager.showSoftInput($this.inputView, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void _hide() {
        // View work is posted to the main looper because Android views may only be touched on the
        // UI thread.
        new Handler(Looper.getMainLooper()).post(new HideKeyboardRunnable(this));
    }

    @Override
    public void _show(final String text, final String confirmType, final String inputType, final int maxLength,
                      final boolean keepOpenOnConfirm, final boolean autoHide) {
        new Handler(Looper.getMainLooper()).post(new ShowKeyboardRunnable(this, text, confirmType, inputType, maxLength, keepOpenOnConfirm, autoHide));
    }

    @Override
    public void _updateContent(final String text) {
        new Handler(Looper.getMainLooper()).post(new UpdateKeyboardRunnable(this, text));
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            String message = "can not hide keyboard due to Context.INPUT_METHOD_SERVICE called error";
            CocosRuntimeLogJNI.Log(4, "rt_keyboard_java", message);
            Log.w("rt_keyboard_java", message);
            return;
        }

        // The keyboard is hidden through the parent layout's window token.
        inputMethodManager.hideSoftInputFromWindow(this.parentLayout.getWindowToken(), 0);
    }
}
