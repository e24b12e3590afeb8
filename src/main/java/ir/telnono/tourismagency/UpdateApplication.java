package ir.telnono.tourismagency;

import android.content.Context;

/**
 * The update offer: the server reports its latest version code and the APK's address.
 */
public class UpdateApplication {

    /**
     * True when the server's version code is newer than the installed one. A code of 0 or less
     * means the server reported none.
     */
    public static boolean checkExistUpdate(Context context, int serverVersionCode) {
        return serverVersionCode > 0 && serverVersionCode > Config.GetVersionCode(context);
    }

    /**
     * Opens the APK's address; the browser downloads it and the system offers to install it.
     */
    public static void Update(Context context, String apkUrl) {
        Config.OpenURL(context, apkUrl);
    }
}
