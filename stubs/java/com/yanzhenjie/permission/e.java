// Stand-in for AndPermission's rationale interface (obfuscated name com.yanzhenjie.permission.e):
// shows why the permissions are needed, then continues or cancels through the executor.
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface e {
    void a(Context context, List<String> permissions, g executor);
}
