// Stand-in for EasyPermissions (pub.devrel.easypermissions.EasyPermissions), on the support library's
// ActivityCompat. A host is an Activity or a support Fragment.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {
    /** What a host hears after a permission request. */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Sorts the results into granted and denied and tells each receiver that is a PermissionCallbacks;
     * when all were granted, also runs each receiver's @AfterPermissionGranted(requestCode) methods.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    /** True when one of perms was denied with "don't ask again" (the system no longer offers a rationale). */
    public static boolean somePermissionPermanentlyDenied(Object host, List<String> perms) {
        for (String perm : perms) {
            if (!shouldShowRationale(host, perm)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shouldShowRationale(Object host, String perm) {
        return host instanceof Fragment ? ((Fragment) host).shouldShowRequestPermissionRationale(perm)
                : ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, perm);
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> clazz = receiver.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann == null || ann.value() != requestCode) {
                    continue;
                }
                if (method.getParameterTypes().length > 0) {
                    throw new RuntimeException("Cannot execute method " + method.getName() + " because it has parameters.");
                }
                // As in the library, a failure inside the method is logged, not thrown.
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException e) {
                    Log.e("EasyPermissions", "runDefaultMethod:IllegalAccessException", e);
                } catch (InvocationTargetException e) {
                    Log.e("EasyPermissions", "runDefaultMethod:InvocationTargetException", e);
                }
            }
        }
    }
}
