// Stand-in for XXPermissions' OnPermissionCallback.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    /** never: some may no longer be asked for. */
    default void onDenied(List<String> permissions, boolean never) {}
}
