// Stand-in for AndPermission's settings request (obfuscated name com.yanzhenjie.permission.h):
// a() opens this app's details screen in the system settings, b() is the user aborting (nothing).
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class h {
    private final Context context;

    h(Context context) {
        this.context = context;
    }

    public void a() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void b() {
    }
}
