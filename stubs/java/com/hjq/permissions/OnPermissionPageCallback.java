package com.hjq.permissions;

/**
 * Stand-in for XXPermissions' OnPermissionPageCallback (com.hjq.permissions), written from this
 * app's calls: told when the permissions are held on return from the app's settings page.
 */
public interface OnPermissionPageCallback {
    void onGranted();
}
