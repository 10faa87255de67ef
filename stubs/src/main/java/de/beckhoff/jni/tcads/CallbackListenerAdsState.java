/* Stand-in for Beckhoff's TcJavaToAds (de.beckhoff.jni.tcads.CallbackListenerAdsState): receives notifications. */
package de.beckhoff.jni.tcads;

public interface CallbackListenerAdsState {
    void onEvent(AmsAddr addr, AdsNotificationHeader notification, long user);
}
