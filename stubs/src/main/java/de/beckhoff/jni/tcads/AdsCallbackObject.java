/*
 * Stand-in for Beckhoff's TcJavaToAds (de.beckhoff.jni.tcads.AdsCallbackObject): the listeners
 * that the process's notifications are handed to.
 */
package de.beckhoff.jni.tcads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsCallbackObject {
    private static final List<CallbackListenerAdsState> listeners = new CopyOnWriteArrayList<>();

    public void addListenerCallbackAdsState(CallbackListenerAdsState listener) {
        listeners.add(listener);
    }

    public void removeListenerCallbackAdsState(CallbackListenerAdsState listener) {
        listeners.remove(listener);
    }

    static void notifyListeners(AmsAddr addr, AdsNotificationHeader notification, long user) {
        for (CallbackListenerAdsState listener : listeners)
            listener.onEvent(addr, notification, user);
    }
}
