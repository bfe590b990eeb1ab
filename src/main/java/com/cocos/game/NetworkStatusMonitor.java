/*
 * Answers network-type queries and pushes connectivity changes to native code as JSON strings. The
 * three JNI entry points only post task objects to the main looper, so registration,
 * unregistration and type queries run later on the UI thread. fillNetworkInfo is the shared
 * routine that builds the isConnected and networkType object, and onReceive uses it to forward
 * each delivered broadcast. The constructor also registers a game-state listener on the game
 * system.
 */
package com.cocos.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络状态监听和查询管理
 */
public final class NetworkStatusMonitor extends ModuleRuntimeNetworkJNI {
    public final GameSystemJNI gameSystem;
    public final ArrayList<Integer> callbackList;
    public final PhoneStatePermissionHandler receiver = new PhoneStatePermissionHandler(this);
    public final ConnectivityManager connectivityManager;
    public final TelephonyManager telephonyManager;

    public boolean registered = false;

    public CocosGameHandleV2.GameQuerySystemPermissionListener querySystemPermissionListener;

    public NetworkStatusMonitor(GameSystemJNI gameSystem) {
        this.gameSystem = gameSystem;
        callbackList = new ArrayList<>();
        // Both system services are fetched once here and reused by every fillNetworkInfo call.
        connectivityManager = (ConnectivityManager) gameSystem.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) gameSystem.context.getSystemService(Context.TELEPHONY_SERVICE);
        gameSystem.addGameStateChangeListener(new NetworkStateListener(this));
    }

    @Override
    public void _getNetworkType() {
        // A new main-looper Handler is made per call, and the query itself runs later in
        // NetworkTypeQueryTask, so this returns before the query runs.
        new Handler(Looper.getMainLooper()).post(new NetworkTypeQueryTask(this));
    }

    @Override
    public void _registerNetworkStatusReceiver() {
        new Handler(Looper.getMainLooper()).post(new NetworkRegisterTask(this));
    }

    @Override
    public void _unregisterNetworkStatusReceiver() {
        new Handler(Looper.getMainLooper()).post(new NetworkUnregisterTask(this));
    }

    /**
     * Writes the defaults isConnected=false and networkType="none" first and overwrites them only
     * when an active network is classified, so any path that matches nothing leaves the
     * disconnected result. Below Android Q it reads the legacy NetworkInfo; from Q on it uses the
     * transport capabilities of the active network.
     */
    public final void fillNetworkInfo(JSONObject json) throws JSONException{
        json.put("isConnected",false);
        json.put("networkType","none");
        String networkType = null;
        // Legacy path: getActiveNetworkInfo returns null when there is no active network, which
        // leaves networkType null and the defaults in place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            NetworkInfo netInfo = this.connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                int type = netInfo.getType();
                int subtype = netInfo.getSubtype();
                // Only the Wi-Fi and mobile types set networkType on this path.
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkType = "wifi";
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    // A roaming connection is reported as "unknown" without looking at the radio
                    // subtype.
                    if(telephonyManager.isNetworkRoaming()){
                        networkType = "unknown";
                    }else{
                        // Maps the radio subtype to a generation label: for example a connected,
                        // non-roaming NETWORK_TYPE_HSPA link yields
                        // {"isConnected":true,"networkType":"3g"}, LTE and IWLAN both count as
                        // "4g", NR as "5g", and any subtype not listed as "unknown".
                        switch (subtype) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_GSM:
                                networkType = "2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                networkType = "3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                            case TelephonyManager.NETWORK_TYPE_IWLAN:
                                networkType = "4g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_NR:
                                networkType = "5g";
                                break;
                            default:
                                networkType = "unknown";
                        }
                    }
                }
            }
            // networkType stays null unless a Wi-Fi or mobile branch ran, so this is the one place
            // where the legacy path marks the result connected.
            if(networkType != null){
                json.put("isConnected",true);
                json.put("networkType",networkType);
            }
        }else{
            // With no active network getActiveNetwork returns null and getNetworkCapabilities then
            // yields null, so neither branch below runs and the defaults remain.
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

            // Wi-Fi is checked before cellular, so a network offering both transports is reported
            // as "wifi".
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkType = "wifi";
                json.put("isConnected",true);
                json.put("networkType",networkType);
            } else if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // Cellular sets isConnected before the permission check; the network type is
                // replaced only when READ_PHONE_STATE is granted, which getDataNetworkType
                // requires.
                json.put("isConnected",true);
                if (ContextCompat.checkSelfPermission(gameSystem.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    int subtype = telephonyManager.getDataNetworkType();
                    if(telephonyManager.isNetworkRoaming()){
                        networkType = "unknown";
                    }else {
                        // Same subtype table as the legacy path; a change to one mapping has to be
                        // made in both switches to keep the two API levels consistent.
                        switch (subtype) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_GSM:
                                networkType = "2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                networkType = "3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                            case TelephonyManager.NETWORK_TYPE_IWLAN:
                                networkType = "4g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_NR:
                                networkType = "5g";
                                break;
                            default:
                                networkType = "unknown";
                        }
                    }
                    json.put("networkType", networkType);
                }
            }
        }
    }

    /**
     * Runs for each delivered broadcast; the intent contents are not read and the state is queried
     * again instead. On a JSONException the trace is printed and no update reaches native code.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject json = new JSONObject();
            fillNetworkInfo(json);
            nativeNetworkStatusChange(gameSystem.getJNIPtr(),json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
