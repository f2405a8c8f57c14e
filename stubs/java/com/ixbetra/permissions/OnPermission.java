// Stand-in for the XXPermissions library's OnPermission: the outcome of a permission request.
package com.ixbetra.permissions;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean all);

    void noPermission(List<String> denied, boolean never);
}
