package co.ronash.pushe;

import android.content.Context;

/**
 * STAND-IN for the Pushe 1.x push SDK (co.ronash.android:pushe-base), which is not served to this
 * build. Only the member the app calls is here. Registering with Pushe's servers needs a device
 * with Google Play services, so initialize does nothing; a push is delivered in this build by
 * starting the app's PusheListenerService subclass (MyPushListener) with the message in its
 * intent (see PusheListenerService).
 */
public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
    }
}
