// Stand-in for EasyProtector's checker singleton (obfuscated name com.lahm.library.k).
// b(packageName, callback) answers whether packageName is this process's own installed package
// (the running Application's package, found in the package manager). The callback is not used.
package com.lahm.library;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;

public final class k {
    private static final k instance = new k();

    private k() {
    }

    public static k a() {
        return instance;
    }

    public boolean b(String packageName, Object callback) {
        Application app = ActivityThread.currentApplication();
        if (app == null || packageName == null || !packageName.equals(app.getPackageName())) return false;
        try {
            app.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
