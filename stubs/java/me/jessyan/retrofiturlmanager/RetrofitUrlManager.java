// Stand-in for RetrofitUrlManager's RetrofitUrlManager: an OkHttp interceptor that sends a request
// carrying the header "Domain-Name: <name>" to the base URL put under that name.
package me.jessyan.retrofiturlmanager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class RetrofitUrlManager {

    private static final String DOMAIN_NAME_HEADER = "Domain-Name";
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private final Map<String, HttpUrl> domains = new ConcurrentHashMap<>();
    private final Interceptor interceptor = chain -> chain.proceed(rewrite(chain.request()));

    private RetrofitUrlManager() {
    }

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    /** Adds the interceptor to builder and returns builder. */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(interceptor);
    }

    /** Puts url (e.g. "https://api.example.com/v2/") under name; throws if url is not an http(s) URL. */
    public void putDomain(String name, String url) {
        domains.put(name, HttpUrl.get(url));
    }

    // With a known Domain-Name, takes scheme, host and port from its URL and puts its path before
    // the request's path; query and fragment stay. The header is removed. Any other request
    // passes unchanged.
    private Request rewrite(Request request) {
        String name = request.header(DOMAIN_NAME_HEADER);
        HttpUrl domain = name == null ? null : domains.get(name);
        if (domain == null) {
            return request;
        }
        List<String> segments = new ArrayList<>();
        for (String segment : domain.encodedPathSegments()) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        segments.addAll(request.url().encodedPathSegments());
        HttpUrl url = request.url().newBuilder()
                .scheme(domain.scheme())
                .host(domain.host())
                .port(domain.port())
                .encodedPath("/" + TextUtils.join("/", segments))
                .build();
        return request.newBuilder()
                .url(url)
                .removeHeader(DOMAIN_NAME_HEADER)
                .build();
    }
}
