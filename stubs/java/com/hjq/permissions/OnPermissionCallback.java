// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions, not served by the registry): the outcome of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Some or all were granted; all is true when none was refused. */
    void onGranted(List<String> permissions, boolean all);

    /** These were refused; never is true when one of them may no longer be asked for. */
    void onDenied(List<String> permissions, boolean never);
}
