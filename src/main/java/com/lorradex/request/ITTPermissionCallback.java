/*
 * Receives a permission request's outcome: granted, or the permission that was denied.
 */
package com.lorradex.request;

public interface ITTPermissionCallback {

    void onGranted();

    void onDenied(String permission);
}
