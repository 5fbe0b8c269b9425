// Stand-in for AndPermission's com.yanzhenjie.permission.Permission: human-readable names of
// permissions, here each permission's last dotted segment ("android.permission.CAMERA" -> "CAMERA"),
// without repeats, in the order given.
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Permission {
    private Permission() {
    }

    public static List<String> a(Context context, List<String> permissions) {
        List<String> names = new ArrayList<String>();
        if (permissions == null) return names;
        for (String permission : permissions) {
            String name = permission.substring(permission.lastIndexOf('.') + 1);
            if (!names.contains(name)) names.add(name);
        }
        return names;
    }
}
