package com.ixletra.qrcode.pdf.scanner.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.base.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限的申请与检查。
 */
public class PermissionUtil {

    /**
     * Holds at most one pending callback, because each new request replaces the previous one.
     */
    private static List<PermissionCallback> listeners;

    public interface PermissionCallback {
        /**
         * Callback for the result from requesting permissions. This method is invoked for every call
         * on {@link #requestPermissions(Fragment, String[],
         * PermissionCallback)}.
         *
         * @param permissions  The requested permissions.
         * @param grantResults The grant results for the corresponding permissions which is
         *                     either {@link PackageManager#PERMISSION_GRANTED}
         *                     or {@link PackageManager#PERMISSION_DENIED}.
         */
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }

    /**
     * Requests permissions to be granted to this application. These permissions
     * must be requested from AndroidManifest.xml, in addition.
     *
     * <p>
     * If all of the specified permissions are granted, this method will call
     * {@link PermissionCallback#onRequestPermissionsResult(
     *String[], int[])} with corresponding permissions and
     * grant results and won't request permtiaions. If some of them haven't
     * been granted already, a permission request page is started for them and
     * the callback is registered to receive the result.
     * </p>
     *
     * @param fragment {@link Fragment}
     * @param permissions The requested permissions.
     * @param callback {@link PermissionCallback}
     * @see #checkPermission(Fragment, String)
     */
    public static void requestPermissions(Fragment fragment, String[] permissions,
                                          PermissionCallback callback) {
        // A null or empty array is rejected with IllegalArgumentException.
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("权限不能为空");
        }
        List<String> reqPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A detached fragment reports every permission as not granted, so all of them are
            // requested.
            if (!checkPermission(fragment, permission)) {
                // 收集未被授予的权限
                reqPermissions.add(permission);
            }
        }
        // When everything is already granted, the callback runs at once with PERMISSION_GRANTED
        // for every entry of the original array, and no page starts.
        if (reqPermissions.isEmpty()) {
            Logger.logDebug("PermissionUtil", "Permissions granted.Call callback.");
            if (callback != null) {
                callback.onRequestPermissionsResult(permissions,
                        createGrantedResults(permissions.length));
            }
        } else {
            String[] deniedPermissions = new String[reqPermissions.size()];
            reqPermissions.toArray(deniedPermissions);
            Logger.logDebug("PermissionUtil", "Permissions requesting " +
                    Arrays.toString(deniedPermissions));
            // The callback is registered before the page starts, so dispatchPermissionResult can
            // reach it. Only the missing permissions go into the "permissions" extra.
            registerCallback(callback);
            Intent intent = new Intent("com.ixletra.qrcode.pdf.scanner.action.PAGE_REQUEST_PERMISSIONS");
            intent.putExtra("permissions", deniedPermissions);
            fragment.startActivity(intent);
        }
    }

    /**
     * Determine whether a particular permission has been granted.
     *
     * @param fragment {@link Fragment}
     * @param permission The name of the permission being checked.
     *
     * @return If the permission is granted,returns {@code true}, otherwise
     * {@code false}.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkPermission(Fragment fragment,
                                          String permission) {
        Activity activity;
        // BaseFragment supplies its activity through getAttachedActivity. Other fragments use
        // getActivity, which is null when detached.
        if (fragment instanceof BaseFragment) {
            activity = ((BaseFragment) fragment).getAttachedActivity();
        } else {
            activity = fragment.getActivity();
        }

        return activity != null && checkPermission(activity, permission);
    }

    /**
     * Determine whether a particular permission has been granted.
     *
     * @param context {@link Context}
     * @param permission The name of the permission being checked.
     *
     * @return If the permission is granted,returns {@code true}, otherwise
     * {@code false}.
     */
    public static boolean checkPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install, so this is always true there.
        return !isRuntimePermissionRequired() || context.checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isRuntimePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static void registerCallback(PermissionCallback callback) {
        // A null callback leaves any earlier registration in place.
        if (callback != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            } else {
                listeners.clear();
            }
            listeners.add(callback);
        }
    }

    /**
     * 将权限申请结果分发给已注册的回调。
     *
     * @param activity {@link Activity}
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions which is
     *      either {@link PackageManager#PERMISSION_GRANTED}
     *      or {@link PackageManager#PERMISSION_DENIED}.
     */
    public static void dispatchPermissionResult(Activity activity, String[] permissions,
                                                int[] grantResults) {
        // This does nothing when no callback is registered. The list is cleared afterwards, so a
        // repeated dispatch is ignored.
        if (listeners != null) {
            for (PermissionCallback callback : listeners) {
                if (callback != null) {
                    callback.onRequestPermissionsResult(permissions, grantResults);
                }
            }
            // Only the first result decides the denial toast. grantResults must hold at least one
            // entry.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showToast(activity, R.string.permission_deny);
            }
            listeners.clear();
            listeners = null;
        }
    }

    private static int[] createGrantedResults(int grantedNum) {
        int[] grantedResults = new int[grantedNum];
        Arrays.fill(grantedResults, PackageManager.PERMISSION_GRANTED);
        return grantedResults;
    }

    /**
     * 是否有相机可用,如果无法连接到相机返回false
     *
     * @return true 有相机并且能连接 false 无法连接相机
     */
    public static boolean isCameraAvailable() {
        // Below API 23 the camera is actually opened to probe access, then released at once so it
        // is not held. From API 23 this returns true without probing.
        if (!isRuntimePermissionRequired()) { // Below Marshmallow
            Camera camera;
            try {
                camera = Camera.open(0);

            } catch (Exception e) {
                Logger.logThrowable("PermissionUtil", "isCameraAvailableBeforeL", e);
                return false;
            }

            if (camera == null) {
                return false;
            }
            try {
                camera.release();
            } catch (Exception ignored) {
            }
            return true;
        } else { // Above Marshmallow
            return true;
        }
    }

}
