/*
 * Holds app settings as string constants and exposes them as typed values, parsing the string on
 * each call with a fallback where parsing can fail. storeIsLuncher instead asks the package
 * manager whether this app's launcher activity is the store activity.
 */
package ir.telnono.tourismagency;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class Extensions {
    
    /**
     * 20
     */
    private static String PAGE_COUNT = "20";
    /**
     * formate taarikh
     */
    private static String DATE_FORMAT = "Y/m/d";
    /**
     * True
     */
    private static String AllowPushe = "True";
    /**
     * False
     */
    private static String UssingSSLWooCommerce = "False";
    /**
     * True
     */
    private static String ShowAllPosts = "True";
    /**
     * False
     */
    private static String ShowCountPost = "False";
    /**
     * False
     */
    private static String PaymentWebView = "False";
    /**
     * True
     */
    private static String ShowLBLStoreParentCategore = "True";

    public static boolean ShowLBLStoreParentCategore() {
        boolean res = false;
        try {
            // Boolean.parseBoolean returns true only for "true" in any letter case, so "True"
            // gives true and any other text gives false.
            res = Boolean.parseBoolean(ShowLBLStoreParentCategore);
        } catch (Exception ex) {
        }
        return res;
    }

    public static boolean ShowCountPost() {
        boolean res = false;
        try {
            res = Boolean.parseBoolean(ShowCountPost);
        } catch (Exception ex) {
        }
        return res;
    }

    public static boolean ShowAllPosts() {
        return Boolean.parseBoolean(ShowAllPosts);
    }

    public static boolean IsSSL() {
        boolean res = false;
        try {
            res = Boolean.parseBoolean(UssingSSLWooCommerce);
        } catch (Exception ex) {
        }
        return res;
    }

    public static boolean getAllowPushe() {
        boolean res = false;
        try {
            res = Boolean.parseBoolean(AllowPushe);
        } catch (Exception ex) {
        }
        return res;
    }

    public static int getPAGE_COUNT() {

        // 20 is returned when PAGE_COUNT does not parse as an integer.
        int ret = 20;
        try {
            ret = Integer.parseInt(PAGE_COUNT);
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getDATE_FORMAT() {
        // An empty setting falls back to the built-in format string; otherwise a new String
        // holding the same characters is returned.
        if (DATE_FORMAT.isEmpty())
            return "Y/m/d";
        else
            return new String(DATE_FORMAT);
    }

    public static boolean storeIsLuncher(Context context) {
        Intent LuncherIntent = new Intent();
        LuncherIntent.setPackage(Config.getPackageName(context));
        LuncherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Resolves the activity that handles a launcher intent limited to this app's package, then
        // checks whether its class name ends with ".StoreActivity".
        ResolveInfo ACT = context.getPackageManager().resolveActivity(LuncherIntent, 0);
        return ACT.activityInfo.name.endsWith(".StoreActivity");
    }

    public static boolean isPaymentWebView() {
        // The initial true is overwritten by the parse, so the result follows PaymentWebView; its
        // value "False" gives false.
        boolean res = true;
        try {
            res = Boolean.parseBoolean(PaymentWebView);
        } catch (Exception ex) {
        }
        return res;
    }

}
