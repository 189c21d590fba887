/*
 * Receives the outcome of a PermissionRequester request, either granted or denied.
 */
package app.permission;

public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
