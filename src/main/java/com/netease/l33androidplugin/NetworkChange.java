package com.netease.l33androidplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Receiver of android.net.conn.CONNECTIVITY_CHANGE. Listeners are told only when the connected
 * state or the network type differs from the last one seen; the type is -1 with no network.
 */
public class NetworkChange extends BroadcastReceiver {
    private static NetworkChange instance;
    private final ArrayList<OnNetWorkChange> listeners = new ArrayList<OnNetWorkChange>();
    private int connectivityState = -1;
    private int connectivityType = -1;

    public interface OnNetWorkChange {
        /**
         * state is Unity's NetworkReachability: 0 not reachable, 1 carrier data network, 2 local
         * area network.
         */
        void onChange(int connectivityStateOld, int connectivityTypeOld, int connectivityState, int connectivityType, int state);
    }

    public static synchronized NetworkChange getInstance() {
        if (instance == null) {
            instance = new NetworkChange();
        }
        return instance;
    }

    public synchronized void setOnNetWorkChange(OnNetWorkChange listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void delOnNetWorkChange(OnNetWorkChange listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        int newState = (info != null && info.isConnected()) ? 1 : 0;
        int newType = info != null ? info.getType() : -1;
        if (newState == connectivityState && newType == connectivityType) {
            return;
        }
        int state = 0;
        if (newState == 1) {
            state = newType == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
        }
        int oldState = connectivityState;
        int oldType = connectivityType;
        connectivityState = newState;
        connectivityType = newType;
        for (OnNetWorkChange listener : new ArrayList<OnNetWorkChange>(listeners)) {
            listener.onChange(oldState, oldType, newState, newType, state);
        }
    }
}
