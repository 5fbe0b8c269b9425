// Stand-in for EasyProtector's context check (obfuscated name com.lahm.library.e_2).
// a(context, callback) answers whether the check could run: the context is non-null and leads to
// an application context. The callback is not used.
package com.lahm.library;

import android.content.Context;

public final class e_2 {
    private e_2() {
    }

    public static boolean a(Context context, Object callback) {
        return context != null && context.getApplicationContext() != null;
    }
}
