package com.cyrevik.app.player.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity changes and tells the listener the network now in use: 0 for Wi-Fi, 1 for
 * mobile data (or any other connected network), -1 for none. Reports start after
 * registerReceiverNet; the connectivity broadcast is sticky, so the current state arrives first.
 */
public class NetworkMonitor {
    private final Context context;
    private NetBackListener listener;
    private BroadcastReceiver receiver;

    public interface NetBackListener {
        void onNetWork(int state);
    }

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public void setOnNetBackListener(NetBackListener listener) {
        this.listener = listener;
    }

    public void registerReceiverNet() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener != null) {
                    listener.onNetWork(getNetworkState());
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unNetworkBroadcastReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private int getNetworkState() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
    }
}
