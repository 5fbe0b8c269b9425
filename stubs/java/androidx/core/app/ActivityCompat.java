// Stand-in for androidx.core.app.ActivityCompat: checkSelfPermission hands on to the framework's
// Context.checkSelfPermission.
package androidx.core.app;

import android.content.Context;

public class ActivityCompat {
    protected ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) throw new IllegalArgumentException("permission must be non-null");
        return context.checkSelfPermission(permission);
    }
}
