/*
 * Each show method parses the game's options JSON, builds a view and adds it as its own window
 * panel through addPanel, which reuses one layoutParams. A JSONException from bad options
 * propagates to the caller before anything is shown. context, windowManager, basePath and
 * layoutParams must be set before any call. Only toasts are tracked; modals and action sheets
 * answer through an ApiCallback that wraps the command.
 */
package toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.WeakHashMap;

import app.cocos.bridge.CustomCommandCallback;
import app.core.PackageListFailTask;
import app.ui.DialogClickListener;
import app.ui.PopupCancelClickListener;
import app.ui.PopupItemClickListener;
import app.ui.PopupView;
import app.ui.ToastView;
import bridge.ApiCallback;
import global.sud.hellopink.R;

/**
 * The game's toast, loading, modal and action sheet, shown as panels over the game window. Built
 * once by RuntimeCommandHandler.ensureToastWindow; options are the game's JSON. state is 1 while
 * the shown toast is a plain one and 2 while it is the loading indicator; toastView is the toast on
 * screen, null when none is.
 */
public final class ToastWindow {
    public int state;
    public Context context;
    public WindowManager windowManager;
    public String basePath;
    public WindowManager.LayoutParams layoutParams;
    public ToastView toastView;

    /**
     * {title, icon, image, duration (ms, default 1500), mask}. A toast still on screen is replaced.
     */
    public void showToast(String options) throws JSONException {
        JSONObject json = new JSONObject(options);
        // Dismissing the old toast first keeps quick repeated calls from stacking toast windows.
        if (toastView != null) {
            toastView.dismiss();
        }
        ToastView view = new ToastView(this, context, json.optBoolean("mask", false));
        ((TextView) view.findViewById(R.id.toast_title)).setText(json.optString("title", ""));
        String icon = json.optString("icon", "success");
        // Only the two loading icon names show the spinner; success or any other value hides it.
        view.findViewById(R.id.toast_loading).setVisibility("loading".equals(icon) || "interface_interaction_loading".equals(icon) ? View.VISIBLE : View.GONE);
        // An image is a file under the game's user folder; "null" or none shows no image.
        String image = json.optString("image", "");
        ImageView imageView = view.findViewById(R.id.toast_image);
        File imageFile = new File(basePath, image);
        // isFile keeps a folder or a missing path from being decoded.
        if (!TextUtils.isEmpty(image) && !"null".equals(image) && imageFile.isFile()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        addPanel(view);
        // state and toastView are set only after the panel has been added.
        state = 1;
        toastView = view;
        // The dismiss task is kept on the view as dismissTask and posted on the view's own
        // handler, so it runs on that handler after the delay.
        view.dismissTask = new PackageListFailTask(23, view);
        view.handler.postDelayed(view.dismissTask, json.optInt("duration", 1500));
    }

    /**
     * {title, content, showCancel (default true), cancelText, confirmText}. The answer is pushed
     * as a boolean: true for confirm, false for cancel.
     */
    public void showModal(CustomCommandCallback command, String options) throws JSONException {
        JSONObject json = new JSONObject(options);
        // One ApiCallback wraps the command and is shared by both buttons.
        ApiCallback callback = new ApiCallback(command);
        PopupView popup = new PopupView(context);
        popup.addView(text(json.optString("title", "")));
        popup.addView(text(json.optString("content", "")));
        LinearLayout buttons = new LinearLayout(context);
        // When showCancel is false, only the confirm button is added.
        if (json.optBoolean("showCancel", true)) {
            // Missing button texts fall back to the platform's localized Cancel and OK strings.
            Button cancel = button(json.optString("cancelText", context.getString(android.R.string.cancel)));
            cancel.setOnClickListener(new DialogClickListener(this, popup, 0, callback));
            buttons.addView(cancel);
        }
        Button confirm = button(json.optString("confirmText", context.getString(android.R.string.ok)));
        confirm.setOnClickListener(new DialogClickListener(this, popup, 1, callback));
        buttons.addView(confirm);
        popup.addView(buttons);
        addPanel(popup);
    }

    /**
     * {itemList: [names]}. The answer is the index of the tapped item; the cancel button fails the
     * call.
     */
    public void showActionSheet(CustomCommandCallback command, String options) throws JSONException {
        JSONObject json = new JSONObject(options);
        // getJSONArray throws when itemList is missing or is not an array, before any view is
        // built, unlike the opt calls, which fall back to defaults.
        JSONArray items = json.getJSONArray("itemList");
        ApiCallback callback = new ApiCallback(command);
        PopupView popup = new PopupView(context);
        // One map from button to index is shared by every item listener, and its weak keys don't
        // keep the buttons alive.
        WeakHashMap itemMap = new WeakHashMap();
        for (int i = 0; i < items.length(); i++) {
            Button item = button(items.getString(i));
            // Indexes follow the itemList order and start at 0.
            itemMap.put(item, i);
            item.setOnClickListener(new PopupItemClickListener(this, itemMap, popup, callback));
            popup.addView(item);
        }
        Button cancel = button(context.getString(android.R.string.cancel));
        // The cancel button gets its own listener and is added last, below all items.
        cancel.setOnClickListener(new PopupCancelClickListener(this, popup, callback, 0));
        popup.addView(cancel);
        addPanel(popup);
    }

    /**
     * Every panel shares this one layoutParams object, so the gravity and token set here also
     * carry over to later panels.
     */
    private void addPanel(View view) {
        // A panel window needs the token of the game window it sits on.
        if (context instanceof Activity) {
            // With a context that isn't an Activity, the token keeps whatever value it already
            // had.
            layoutParams.token = ((Activity) context).getWindow().getDecorView().getWindowToken();
        }
        layoutParams.gravity = Gravity.CENTER;
        windowManager.addView(view, layoutParams);
    }

    private TextView text(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private Button button(String text) {
        Button button = new Button(context);
        button.setText(text);
        return button;
    }
}
