/*
 * Builds the JSON system-info string the game runtime asks for. It holds window, screen and
 * safe-area sizes in units of the supplied pixel ratio, plus device, permission, location,
 * notification and Wi-Fi state. Sizes come from the game view and the default display. The safe
 * area comes from display-cutout insets on Android P and later, or from per-manufacturer notch
 * probes on older releases, and is then trimmed by where the game view sits. The constructor
 * registers a state-change listener with the game system.
 */
package com.cocos.game;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeGameBridge extends ModuleRuntimeSystemInfoJNI {
    /**
     * Supplies the game view whose size and window position define the window size and the
     * safe-area margins.
     */
    public final CocosGameHandleBase gameViewHolder;
    /**
     * Provides the context used for every system service, and the weakly held activity whose view
     * is used to measure insets.
     */
    public final GameSystemJNI gameSystem;

    /**
     * Returns the JSON text, or null if building it throws JSONException. Every pixel measurement
     * is divided by pixelRatio with integer division, so remainders are dropped, e.g. a
     * 1080-pixel-wide view at ratio 3 gives windowWidth 360, and a ratio of 0 throws
     * ArithmeticException.
     */
    @Override
    public final String _getSystemInfo(int pixelRatio) {
        // The manufacturer, not Build.BRAND, selects the notch probe below; BRAND is what goes
        // into the JSON.
        String deviceBrand = Build.MANUFACTURER;

        // Get window size
        final int windowWidth;
        final int windowHeight;
        // Raw pixel size of the game view; before the view is laid out both are 0, giving a zero
        // window size.
        View gameView = this.gameViewHolder.getGameView();
        int width = gameView.getWidth();
        int height = gameView.getHeight();
        windowWidth = width / pixelRatio;
        windowHeight = height / pixelRatio;

        // Get screen size
        final int screenWidth;
        final int screenHeight;
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) this.gameSystem.context.getSystemService(Context.WINDOW_SERVICE);
            // getMetrics may leave out system decoration areas, unlike the getRealMetrics call
            // used later for notch placement.
            manager.getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels / pixelRatio;
            screenHeight = metrics.heightPixels / pixelRatio;
        }

        // Get safe area
        final Rect safeArea;
        {
            Context context = this.gameSystem.context;
            ClassLoader classLoader = context.getClassLoader();
            // With no class loader the whole inset calculation is skipped and all four insets are
            // 0.
            if (classLoader == null) {
                safeArea = new Rect(0, 0, 0, 0);
            } else {
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // The activity is held weakly and may be gone; a null holder leaves the insets at
                // 0 and only logs a warning.
                GameActivity2 holder = (GameActivity2) this.gameSystem.weakSelf.get();
                int insetLeft = 0;
                int insetTop = 0;
                int insetRight = 0;
                int insetBottom = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The system reports display cutout insets from Android P on
                    if (holder == null) {
                        CocosRuntimeLogJNI.Log(4, "rt_runtime_system_info", "game view holder is null");
                        Log.w("rt_runtime_system_info", "game view holder is null");
                    } else {
                        View holderView = holder.view;
                        if (holderView == null) {
                            CocosRuntimeLogJNI.Log(4, "rt_runtime_system_info", "game view is null");
                            Log.w("rt_runtime_system_info", "game view is null");
                        } else {
                            // Root insets are null while the view is not attached to a window, and
                            // then the insets stay 0.
                            WindowInsets insets = holderView.getRootWindowInsets();
                            if (insets == null) {
                                CocosRuntimeLogJNI.Log(4, "rt_runtime_system_info", "rootWindowInsets is null");
                                Log.w("rt_runtime_system_info", "rootWindowInsets is null");
                            } else {
                                DisplayCutout cutout = insets.getDisplayCutout();
                                if (cutout != null) {
                                    // Cutout safe insets are pixel distances from each screen
                                    // edge; they are kept raw here and scaled once the Rect is
                                    // built.
                                    insetLeft = cutout.getSafeInsetLeft();
                                    insetRight = cutout.getSafeInsetRight();
                                    insetTop = cutout.getSafeInsetTop();
                                    insetBottom = cutout.getSafeInsetBottom();
                                } else {
                                    CocosRuntimeLogJNI.Log(4, "rt_runtime_system_info", "displayCutout is null");
                                    Log.w("rt_runtime_system_info", "displayCutout is null");
                                }
                            }
                        }
                    }
                } else if (!TextUtils.isEmpty(deviceBrand)) {
                    // Older releases need vendor specific notch detection
                    int notchHeight = -1;
                    // The Huawei probe loads HwNotchSizeUtil by reflection, and any reflection
                    // failure counts as no notch.
                    if (deviceBrand.equalsIgnoreCase("HUAWEI")) {
                        boolean hasNotch;
                        try {
                            Class<?> notchUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                            hasNotch = (Boolean) notchUtil.getMethod("hasNotchInScreen").invoke(notchUtil);
                        } catch (Exception e) {
                            hasNotch = false;
                        }
                        if (!hasNotch) {
                            notchHeight = 0;
                        } else {
                            try {
                                Class<?> notchUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                                int[] notchSize = (int[]) notchUtil.getMethod("getNotchSize").invoke(notchUtil);
                                // The second element of the returned size array is used as the
                                // notch height; a null array or a failure gives -1.
                                notchHeight = notchSize != null ? notchSize[1] : -1;
                            } catch (Exception e) {
                                notchHeight = -1;
                            }
                        }
                    } else if (deviceBrand.equalsIgnoreCase("xiaomi")) {
                        boolean hasNotch;
                        try {
                            Class<?> properties = Class.forName("android.os.SystemProperties");
                            // The Xiaomi probe reads the notch property through SystemProperties
                            // by reflection, where 1 means present; any failure counts as no
                            // notch.
                            hasNotch = ((Integer) properties.getMethod("getInt", String.class, int.class)
                                    .invoke(properties, "ro.miui.notch", 0)).intValue() == 1;
                        } catch (Exception e) {
                            hasNotch = false;
                        }
                        if (!hasNotch) {
                            notchHeight = 0;
                        } else {
                            int identifier = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
                            // With a notch, the system status_bar_height dimension is used as the
                            // notch height; if that resource is missing, the height stays -1.
                            if (identifier > 0) {
                                notchHeight = Resources.getSystem().getDimensionPixelSize(identifier);
                            }
                        }
                    } else if (deviceBrand.equalsIgnoreCase("oppo")) {
                        // Oppo exposes only a feature flag, so a fixed height of 80 pixels is used
                        // when the feature is present.
                        notchHeight = context.getPackageManager()
                                .hasSystemFeature("com.oppo.feature.screen.heteromorphism") ? 80 : 0;
                    } else if (deviceBrand.equalsIgnoreCase("vivo")) {
                        boolean hasNotch = false;
                        try {
                            Class<?> feature = Class.forName("android.util.FtFeature");
                            hasNotch = (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(feature, 32);
                        } catch (Exception e) {
                            // treated as having no notch
                        }
                        // A Vivo notch is 27 density-independent pixels rounded to whole pixels,
                        // e.g. density 3.0 gives (int) 81.5 = 81.
                        notchHeight = hasNotch
                                ? (int) (Resources.getSystem().getDisplayMetrics().density * 27.0F + 0.5F)
                                : 0;
                    } else {
                        // Other manufacturers are treated as having no notch, which skips the
                        // placement step.
                        notchHeight = 0;
                    }
                    // A height of 0 skips placement. A positive height or -1 goes on, but -1
                    // produces no inset while the view lies inside the display.
                    if (notchHeight != 0) {
                        if (manager == null) {
                            CocosRuntimeLogJNI.Log(5, "rt_runtime_system_info", "WindowManager no service, get safe area error");
                            Log.e("rt_runtime_system_info", "WindowManager no service, get safe area error");
                        } else {
                            Display display = manager.getDefaultDisplay();
                            if (holder == null) {
                                CocosRuntimeLogJNI.Log(4, "rt_runtime_system_info", "game view holder is null");
                                Log.w("rt_runtime_system_info", "game view holder is null");
                            } else {
                                View holderView = holder.view;
                                if (display == null || holderView == null) {
                                    CocosRuntimeLogJNI.Log(5, "rt_runtime_system_info", "getDefaultDisplay fail, get safe area error");
                                    Log.e("rt_runtime_system_info", "getDefaultDisplay fail, get safe area error");
                                } else {
                                    int[] screenLocation = new int[2];
                                    // The view's screen position decides whether the notch
                                    // overlaps it, so a view already clear of the notch gets no
                                    // inset.
                                    holderView.getLocationOnScreen(screenLocation);
                                    int screenX = screenLocation[0];
                                    int screenY = screenLocation[1];
                                    DisplayMetrics displayMetrics = new DisplayMetrics();
                                    // Real metrics give the full panel size, which the far-edge
                                    // checks for rotations 180 and 270 compare against.
                                    display.getRealMetrics(displayMetrics);
                                    // Place the notch on the edge it faces in the current rotation
                                    switch (display.getRotation()) {
                                        case Surface.ROTATION_0:
                                            if (screenY < notchHeight) {
                                                insetTop = notchHeight;
                                            }
                                            break;
                                        case Surface.ROTATION_90:
                                            if (screenX < notchHeight) {
                                                // Only the part of the notch not already covered by
                                                // the view's offset counts, e.g. notch 80 and
                                                // screenX 30 give insetLeft 50.
                                                insetLeft = notchHeight - screenX;
                                            }
                                            break;
                                        case Surface.ROTATION_180:
                                            // Uses the game view height measured at the start,
                                            // e.g. display 2400, notch 80 and a view at y 0 with
                                            // height 2400 give 2400 > 2320, so insetBottom is 80.
                                            if (screenY + height > displayMetrics.heightPixels - notchHeight) {
                                                insetBottom = notchHeight;
                                            }
                                            break;
                                        case Surface.ROTATION_270:
                                            if (screenX + width > displayMetrics.widthPixels - notchHeight) {
                                                // The right inset is the overlap past the notch
                                                // boundary, e.g. display width 2400, notch 80 and a
                                                // view at x 0 with width 2400 give 2400 - 2320 = 80.
                                                insetRight = screenX + width - (displayMetrics.widthPixels - notchHeight);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
                // The Rect fields hold four inset distances, not rectangle edges; right and bottom
                // are inset widths, not coordinates.
                safeArea = new Rect(insetLeft, insetTop, insetRight, insetBottom);
            }
        }
        // Insets are scaled into the same ratio-based units as the window and screen sizes,
        // dropping remainders.
        safeArea.left /= pixelRatio;
        safeArea.right /= pixelRatio;
        safeArea.top /= pixelRatio;
        safeArea.bottom /= pixelRatio;

        // Get view offset in window
        final int offsetX;
        final int offsetY;
        {
            int[] location = new int[2];
            // The position in the window, not on screen, gives the view's offset from the window
            // origin used for the margins.
            gameView.getLocationInWindow(location);
            offsetX = location[0] / pixelRatio;
            offsetY = location[1] / pixelRatio;
        }

        // Calculate safe area margins
        final int leftMargin;
        final int topMargin;
        final int rightMargin;
        final int bottomMargin;
        // Part of an inset already covered by the view's offset is dropped, e.g. a top inset of 30
        // with offsetY 10 gives topMargin 20, and offsetY 40 gives 0.
        leftMargin = safeArea.left < offsetX ? 0 : (safeArea.left - offsetX);
        topMargin = safeArea.top < offsetY ? 0 : (safeArea.top - offsetY);
        {
            // mv is the gap between the view's right edge and the screen's right edge, e.g. screen
            // 400, offset 0 and window 390 give mv 10, so a right inset of 30 leaves rightMargin
            // 20.
            int mv = (screenWidth - offsetX) - windowWidth;
            rightMargin = safeArea.right < mv ? 0 : (safeArea.right - mv);
        }
        {
            // Same calculation vertically, using the gap below the view.
            int mv = (screenHeight - offsetY) - windowHeight;
            bottomMargin = safeArea.bottom < mv ? 0 : (safeArea.bottom - mv);
        }

        try {
            JSONObject systemSetting = new JSONObject();
            // The core version is written under both the COREVersion and coreVersion keys.
            systemSetting.put("COREVersion", CocosGameCoreHandleImpl.GetCoreVersion());
            // Battery level is whatever the static BatteryState.level holds when this runs.
            systemSetting.put("batteryLevel", BatteryState.level);
            systemSetting.put("brand", Build.BRAND);
            boolean cameraAuthorized;
            // Before Android M, permissions are granted at install time, so the camera is reported
            // as authorized.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                cameraAuthorized = true;
            } else {
                cameraAuthorized = ContextCompat.checkSelfPermission(this.gameSystem.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            }
            systemSetting.put("cameraAuthorized", cameraAuthorized);
            systemSetting.put("coreVersion", CocosGameCoreHandleImpl.GetCoreVersion());
            String deviceOrientation;
            // Orientation comes from the resource configuration; any value other than portrait or
            // landscape is reported as undefined.
            switch (this.gameSystem.context.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    deviceOrientation = "portrait";
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    deviceOrientation = "landscape";
                    break;
                default:
                    deviceOrientation = "undefined";
                    break;
            }
            systemSetting.put("deviceOrientation", deviceOrientation);
            systemSetting.put("language", Locale.getDefault().getLanguage());
            boolean locationAuthorized;
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                locationAuthorized = true;
            } else {
                locationAuthorized = ContextCompat.checkSelfPermission(this.gameSystem.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            }
            systemSetting.put("locationAuthorized", locationAuthorized);
            boolean locationEnabled = false;
            // Before P, the state is read from the secure LOCATION_MODE setting, and a missing
            // setting leaves it false; from P on, LocationManager reports it directly.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                try {
                    locationEnabled = Settings.Secure.getInt(this.gameSystem.context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                locationEnabled = ((LocationManager) this.gameSystem.context.getSystemService(Service.LOCATION_SERVICE)).isLocationEnabled();
            }
            systemSetting.put("locationEnabled", locationEnabled);
            // Devices without a microphone feature are reported as not authorized, even before M,
            // where the permission check is skipped.
            boolean microphoneAuthorized = this.gameSystem.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
                    && (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || ContextCompat.checkSelfPermission(this.gameSystem.context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
            systemSetting.put("microphoneAuthorized", microphoneAuthorized);
            systemSetting.put("model", Build.MODEL);
            boolean notificationAuthorized = NotificationManagerCompat.from(this.gameSystem.context).areNotificationsEnabled();
            systemSetting.put("notificationAuthorized", notificationAuthorized);
            systemSetting.put("pixelRatio", pixelRatio);
            systemSetting.put("platform", "android");
            systemSetting.put("screenWidth", screenWidth);
            systemSetting.put("screenHeight", screenHeight);
            JSONObject safeAreaValue = new JSONObject();
            safeAreaValue.put("left", leftMargin);
            safeAreaValue.put("top", topMargin);
            // Right and bottom are coordinates from the window origin, not margins, e.g.
            // windowWidth 390 with rightMargin 20 gives right 370, and width is 370 minus
            // leftMargin.
            safeAreaValue.put("right", windowWidth - rightMargin);
            safeAreaValue.put("bottom", windowHeight - bottomMargin);
            safeAreaValue.put("width", (windowWidth - rightMargin) - leftMargin);
            safeAreaValue.put("height", (windowHeight - topMargin) - bottomMargin);
            systemSetting.put("safeArea", safeAreaValue);
            Resources resources = this.gameSystem.context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            // The status bar height is converted with display density rather than pixelRatio, e.g.
            // 72 px at density 3.0 gives 24.
            int statusBarHeight = (int) (resources.getDimensionPixelSize(resourceId) / resources.getDisplayMetrics().density);
            systemSetting.put("statusBarHeight", statusBarHeight);
            systemSetting.put("system", "Android " + Build.VERSION.RELEASE);
            systemSetting.put("windowWidth", windowWidth);
            systemSetting.put("windowHeight", windowHeight);
            WifiManager wifiManager = (WifiManager) this.gameSystem.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing Wi-Fi service is reported as disabled.
            systemSetting.put("wifiEnabled", wifiManager == null ? false : wifiManager.isWifiEnabled());
            return systemSetting.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both fields are assigned before the listener is built with this instance and registered with
     * the system.
     */
    public NativeGameBridge(CocosGameHandleBase gameViewHolder, GameSystemJNI system) {
        this.gameViewHolder = gameViewHolder;
        this.gameSystem = system;

        system.addGameStateChangeListener(new NativeStateChangeListener(this, system));
    }

}
