// Stand-in for Play services' AdvertisingIdClient: there is no ad-id service to ask, so the answer
// is the id a test put in `id` (null until it does).
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    public static volatile String id;

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
