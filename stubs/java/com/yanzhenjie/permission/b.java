// Stand-in for AndPermission's entry class (obfuscated name com.yanzhenjie.permission.b); only the
// settings request the project uses.
package com.yanzhenjie.permission;

import android.content.Context;

public final class b {
    private b() {
    }

    public static h a(Context context) {
        return new h(context);
    }
}
