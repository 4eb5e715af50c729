/*
 * Runs one request for its activity as a fragment with no view. request and openSettings each add
 * a fresh instance that holds the caller's list and callback; onCreate then asks the platform or
 * opens the app details page. The answer handler clears the callbacks and removes the fragment
 * before calling back, so each request is answered at most once.
 */
package com.hjq.permissions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the XXPermissions stand-in: a headless fragment that makes one platform permission
 * request (or opens the app's settings page) for its activity, receives the answer, hands it to
 * the caller's callback and removes itself.
 */
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 0x5A01;

    private List<String> permissions;
    private OnPermissionCallback callback;
    private OnPermissionPageCallback pageCallback;
    private boolean started;

    static void request(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        attach(activity, fragment);
    }

    static void openSettings(FragmentActivity activity, List<String> permissions, OnPermissionPageCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.pageCallback = callback;
        attach(activity, fragment);
    }

    private static void attach(FragmentActivity activity, PermissionFragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions == null || started) {
            // re-created by the system without a caller to answer
            detach();
            return;
        }
        started = true;
        if (callback != null) {
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", requireContext().getPackageName(), null));
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        List<String> granted = XXPermissions.granted(activity, permissions);
        List<String> denied = new ArrayList<>(permissions);
        denied.removeAll(granted);
        boolean never = false;
        for (String permission : denied) {
            if (activity != null && !shouldShowRequestPermissionRationale(permission)) {
                never = true;
            }
        }
        OnPermissionCallback answer = callback;
        detach();
        if (!granted.isEmpty()) {
            answer.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            answer.onDenied(denied, never);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_CODE || pageCallback == null) {
            return;
        }
        OnPermissionPageCallback answer = pageCallback;
        boolean held = XXPermissions.isGranted(getActivity(), permissions.toArray(new String[0]));
        detach();
        if (held) {
            answer.onGranted();
        }
    }

    private void detach() {
        callback = null;
        pageCallback = null;
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
