// Stand-in for the Gensee VOD SDK's VodSite: there is no VOD service here, so init and release
// only record whether the SDK is initialised.
package com.gensee.vod;

import android.content.Context;

public class VodSite {

    private static boolean initialized;

    private VodSite() {
    }

    /** listener is the SDK's init listener; it is never called here. */
    public static void init(Context context, Object listener) {
        initialized = true;
    }

    public static void release() {
        initialized = false;
    }
}
