// Stand-in for the Gensee SDK's VodSite: there is no VOD service, so no-ops.
package com.gensee.vod;

public class VodSite {
    public static void init(android.content.Context context, Object listener) {}
    public static void release() {}
}
