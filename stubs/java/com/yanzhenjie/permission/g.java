// Stand-in for AndPermission's request executor (obfuscated name com.yanzhenjie.permission.g).
package com.yanzhenjie.permission;

public interface g {
    /** Go on with the permission request. */
    void b();

    /** Cancel the permission request. */
    void c();
}
