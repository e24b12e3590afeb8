/*
 * Static helpers for runtime permissions and installed-package checks; the single-permission
 * request wraps the name in a one-element array and delegates to the array overload.
 */
package ir.telnono.tourismagency;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionsManager
{
	public static boolean checkPermission(Context context , String permission){

		int res= PermissionChecker.checkSelfPermission(context,permission);
		// Only PERMISSION_GRANTED gives true; any denied result gives false.
		return res== PermissionChecker.PERMISSION_GRANTED;
	}
	public static void setRequestPermission( Activity activity, String permission,int numberResult){
		String[] permissions = new String[1];
		permissions[0]=permission;
		setRequestPermission(activity, permissions, numberResult);
	}
	public static void setRequestPermission( Activity activity, String[] permissions,int numberResult){
		// The result reaches the activity's onRequestPermissionsResult with numberResult as the
		// request code.
		ActivityCompat.requestPermissions( activity,permissions,numberResult);
	}
	public static boolean checkInstalledApp(Context context, String packageName){

		boolean installed ;
		PackageManager pm = context.getPackageManager();
		try {
			// A package that is not installed throws NameNotFoundException, which becomes false.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

}
