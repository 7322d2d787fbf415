// Stand-in for RetrofitUrlManager: "Domain-Name: <name>" sends a request to that domain.
package me.jessyan.retrofiturlmanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class RetrofitUrlManager {
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();
    private final Map<String, HttpUrl> domains = new ConcurrentHashMap<>();

    public static RetrofitUrlManager getInstance() { return INSTANCE; }
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(chain -> chain.proceed(rewrite(chain.request())));
    }

    public void putDomain(String name, String url) { domains.put(name, HttpUrl.get(url)); }

    // Host and path prefix from the domain; the header is dropped.
    private Request rewrite(Request request) {
        String name = request.header("Domain-Name");
        HttpUrl domain = name == null ? null : domains.get(name);
        if (domain == null) return request;
        StringBuilder path = new StringBuilder();
        for (String s : domain.encodedPathSegments()) if (!s.isEmpty()) path.append('/').append(s);
        for (String s : request.url().encodedPathSegments()) path.append('/').append(s);
        HttpUrl url = request.url().newBuilder().scheme(domain.scheme()).host(domain.host())
                .port(domain.port()).encodedPath(path.toString()).build();
        return request.newBuilder().url(url).removeHeader("Domain-Name").build();
    }
}
