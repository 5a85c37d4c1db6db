/*
 * Stand-in for RongCloud IMKit's PermissionCheckUtil (2.x/4.x API), in-process: runtime permission checks for
 * the kit's plugins.
 */
package io.rong.imkit.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionCheckUtil {

    /** @return true if the context holds every permission */
    public static boolean checkPermissions(Context context, String[] permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** @return a message that names the permissions the user did not grant */
    public static String getNotGrantedPermissionMsg(Context context, String[] permissions, int[] grantResults) {
        StringBuilder denied = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                String name = permissions[i].substring(permissions[i].lastIndexOf('.') + 1);
                if (denied.length() > 0) {
                    denied.append(", ");
                }
                denied.append(name);
            }
        }
        return "Permission not granted: " + denied;
    }
}
