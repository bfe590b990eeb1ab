/*
 * Runs the debug overlay: a full-size container added over the game holds an optional FPS label
 * and a vConsole button. Native calls reach it through methods that post work to the main thread.
 * The console view class is looked up by reflection once; when absent, vConsole is reported as
 * unavailable. updateConsoleViews builds the label and button lazily on their first show request,
 * then only changes visibility, returning one status per view.
 */
package com.cocos.game;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class VConsoleModule extends ModuleDebuggableJNI {
    public final GameSystemJNI gameSystem;
    public final RelativeLayout container;
    public AppCompatButton consoleButton = null;
    /**
     * Flipped by ConsoleToggleClickListener; false until the first click.
     */
    public boolean consoleVisible = false;
    public long debugFlags = 0L;
    /**
     * Timestamp from the latest _notifyMsg, written on the caller's thread before the main-thread
     * notice is posted.
     */
    public long lastMessage = 0L;
    public OutlinedTextView fpsView = null;
    /**
     * Null when the view class or its (VConsoleModule, RelativeLayout) constructor is missing.
     */
    public final Constructor consoleConstructor;
    /**
     * Created from consoleConstructor on the first show request; null until then.
     */
    public ConsoleListener consoleListener = null;

    public VConsoleModule(GameSystemJNI gameSystem, CocosRelativeLayout handles){
        this.gameSystem = gameSystem;
        gameSystem.addGameStateChangeListener(new DebugModuleStateListener(this,gameSystem));

        container = new RelativeLayout(gameSystem.context);
        // Match-parent params make the overlay cover the whole host layout.
        handles.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // 反射加载 com.cocos.game.VConsoleView（可选依赖，未打包时不影响运行）
        Constructor cc = null;
        try {
            Class clsView = VConsoleModule.class.getClassLoader().loadClass("com.cocos.game.VConsoleView");
            cc = clsView.getDeclaredConstructor(VConsoleModule.class, RelativeLayout.class);
            // setAccessible lets a non-public constructor be invoked later.
            cc.setAccessible(true);
        } catch (ClassNotFoundException e) {
            // VConsoleView not found, skip
            cc = null;
        } catch (NoSuchMethodException e) {
            // VConsoleView constructor not found, skip
            cc = null;
        }
        this.consoleConstructor = cc;
    }

    @Override
    public final void _enableDebuggable(boolean visible, long flags, int fps, int vconsole) {
        // Each debug entry point posts to the main looper because views may only be touched on the
        // UI thread.
        new Handler(Looper.getMainLooper()).post(new DebugViewRunnable(this, flags, fps, vconsole, visible));
    }

    @Override
    public final void _notifyMsg(long ts) {
        lastMessage = ts;
        new Handler(Looper.getMainLooper()).post(new MessageNotifyTask(this));
    }

    @Override
    public final void _updateDebugFPS(String ms) {
        new Handler(Looper.getMainLooper()).post(new SetTextRunnable(this, ms));
    }

    // 返回 {fps 视图状态, vConsole 状态}：1 显示，2 隐藏，3 不可用
    public static int[] updateConsoleViews(VConsoleModule module, int i, int i2) {
        // A value of 0 or less leaves a view alone and its slot 0; 1 means show, any other
        // positive value hide.
        int i3 = 2;
        int[] iArr = {0, 0};
        if (i > 0) {
            boolean z = i == 1;
            if (module.fpsView == null) {
                // The FPS label is built only on a show request; a hide before it exists still
                // reports 2.
                if (z) {
                    module.fpsView = new OutlinedTextView(module.gameSystem.context);
                    LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    fl.setMargins(30, 0, 0, 0);
                    module.container.addView(module.fpsView, fl);
                    module.container.setVisibility(z ? View.VISIBLE : View.GONE);
                }
            } else {
                module.container.setVisibility(z ? View.VISIBLE : View.GONE);
            }
            iArr[0] = z ? 1 : 2;
        }
        if (i2 > 0) {
            boolean shown = i2 == 1;
            if (module.consoleButton == null) {
                // Without the reflected constructor the button is never built, and the early
                // return keeps the FPS slot already set.
                if (module.consoleConstructor == null) {
                    iArr[1] = 3;
                    return iArr;
                }
                // As with the FPS label, a hide request before creation builds nothing.
                if (shown) {
                    DisplayMetrics displayMetrics = module.gameSystem.context.getResources().getDisplayMetrics();
                    try {
                        // A failing constructor returns 3 before the button exists, so a later
                        // show request tries again.
                        module.consoleListener = (ConsoleListener) module.consoleConstructor.newInstance(module, module.container);
                    } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
                        Throwable th = e;
                        th.printStackTrace();
                        String rt = th.toString();
                        CocosRuntimeLogJNI.Log(5, "rt_debug_jni", rt);
                        Log.e("rt_debug_jni", rt);
                        iArr[1] = 3;
                        return iArr;
                    }
                    module.consoleButton = new AppCompatButton(module.gameSystem.context);
                    module.consoleButton.setTextColor(Color.WHITE);
                    module.consoleButton.setText("vConsole");
                    module.consoleButton.setAllCaps(false);
                    float[] radii = {30.0f, 30.0f, 30.0f, 30.0f,
                            30.0f, 30.0f, 30.0f, 30.0f};
                    RoundRectShape roundRect = new RoundRectShape(radii, null, null);
                    ShapeDrawable shapeDrawable = new ShapeDrawable(roundRect);
                    shapeDrawable.getPaint().setColor(-12748421);
                    module.consoleButton.setBackgroundDrawable(shapeDrawable);

                    float dp = displayMetrics.density;
                    // Padding is in dp, e.g. density 2.0 gives 26 px sideways and 12 px
                    // vertically.
                    int xPad = (int) (13.0f * dp);
                    int yPad = (int) (dp * 6.0f);
                    module.consoleButton.setPadding(xPad, yPad, xPad, yPad);

                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // The button sits 100 dp above the bottom edge and one side-padding in from
                    // the right.
                    rl.bottomMargin = (int) (dp * 100.0f);
                    rl.rightMargin = xPad;

                    module.container.addView(module.consoleButton, rl);
                    module.consoleButton.setOnClickListener(new ConsoleToggleClickListener(module));
                }
            }
            // 可见性设置直接操作 consoleButton
            if (module.consoleButton != null) {
                module.consoleButton.setVisibility(shown ? View.VISIBLE : View.GONE);
                module.consoleListener.onVConsoleHide();
            }
            // E.g. i=1 and i2=2 with both views present returns {1, 2}.
            iArr[1] = shown ? 1 : i3;
        }
        return iArr;
    }
}
