package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions), written from this
 * app's calls: onGranted gets the permissions that were granted (all = every one asked for);
 * onDenied gets the refused ones (never = the system will not ask again, so only the app's
 * settings page can grant them).
 */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
