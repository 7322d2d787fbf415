// Stand-in for XXPermissions' OnPermissionCallback: the result of XXPermissions.request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** permissions were granted; all is true when every requested permission was. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions were denied; never is true when one of them may no longer be asked for. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
