/*
 * Stands in for the EasyHttp library (com.zhouyou.http), which no registry serves. Written from the
 * app's calls: real HTTP over OkHttp, a base URL that relative urls join, a response cache under the
 * app's cache dir keyed by the request's cacheKey, and results on the Android main thread.
 *
 * Server setting: the system property "easyhttp.host" (for example "http://127.0.0.1:8080"). When it
 * is set, the scheme, host and port of every request URL are replaced by it: of the urls joined to
 * the base URL and of the absolute URLs the code names alike; path and query are kept. It is read
 * at each request, so it may be set after the application has started.
 */
package com.zhouyou.http;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class EasyHttp {

    /** The system property that points every request at another server (see the top of this file). */
    public static final String HOST_PROPERTY = "easyhttp.host";

    private static final EasyHttp INSTANCE = new EasyHttp();
    private static Context context;

    private String baseUrl;
    private String debugTag;
    private boolean debug;
    /**
     * Ten seconds here, where the library's default timeouts are sixty seconds.
     */
    private long readTimeOut = 10_000;
    private long writeTimeOut = 10_000;
    private long connectTimeout = 10_000;
    /**
     * Zero here, so there is no retry unless one is set; the library retries three times by
     * default.
     */
    private int retryCount;
    private long retryDelay;
    private long retryIncreaseDelay;
    private OkHttpClient client;

    private EasyHttp() {
    }

    public static void init(Application app) {
        context = app.getApplicationContext();
    }

    public static EasyHttp getInstance() {
        return INSTANCE;
    }

    public EasyHttp setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    /** Logs each request and its outcome under tag when enabled. */
    public EasyHttp debug(String tag, boolean enabled) {
        debugTag = tag;
        debug = enabled;
        return this;
    }

    public synchronized EasyHttp setReadTimeOut(long millis) {
        readTimeOut = millis;
        client = null;
        return this;
    }

    public synchronized EasyHttp setWriteTimeOut(long millis) {
        writeTimeOut = millis;
        client = null;
        return this;
    }

    public synchronized EasyHttp setConnectTimeout(long millis) {
        connectTimeout = millis;
        client = null;
        return this;
    }

    /** How many times a request that failed on the network is sent again. */
    public EasyHttp setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    /** Wait before the first retry. */
    public EasyHttp setRetryDelay(int millis) {
        retryDelay = millis;
        return this;
    }

    /** Added to the wait before each further retry. */
    public EasyHttp setRetryIncreaseDelay(int millis) {
        retryIncreaseDelay = millis;
        return this;
    }

    public static String getBaseUrl() {
        return INSTANCE.baseUrl;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static void cancelSubscription(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /** Drops every cached response. */
    public static void clearCache() {
        File dir = cacheDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        synchronized (INSTANCE) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    // ---- used by the request classes ----

    /**
     * The full URL of a request: an absolute url as is, a relative one joined to the base URL; then
     * the host setting applied.
     */
    public static HttpUrl resolve(String url) {
        HttpUrl full = HttpUrl.parse(url);
        if (full == null) {
            HttpUrl base = INSTANCE.baseUrl == null ? null : HttpUrl.parse(INSTANCE.baseUrl);
            full = base == null ? null : base.resolve(url);
        }
        if (full == null) {
            throw new IllegalArgumentException("Bad url: " + url + " (base " + INSTANCE.baseUrl + ")");
        }
        String host = System.getProperty(HOST_PROPERTY);
        HttpUrl server = host == null || host.isEmpty() ? null : HttpUrl.parse(host);
        HttpUrl.Builder b = full.newBuilder();
        if (server != null) {
            b.scheme(server.scheme()).host(server.host()).port(server.port());
        }
        if ("".equals(full.encodedQuery())) {
            b.query(null); // a url named with a trailing "?" gets its parameters after it
        }
        return b.build();
    }

    /**
     * Sends the request (retrying network failures as set) and returns the body text; a reply
     * outside 2xx is an ApiException.
     */
    public static String fetch(Request request) throws IOException, ApiException {
        EasyHttp h = INSTANCE;
        h.log("--> " + request.method() + " " + request.url());
        long wait = h.retryDelay;
        for (int attempt = 0; ; attempt++) {
            try (Response response = h.client().newCall(request).execute()) {
                ResponseBody body = response.body();
                String text = body == null ? "" : body.string();
                h.log("<-- " + response.code() + " " + request.url() + " " + text);
                if (!response.isSuccessful()) {
                    throw new ApiException("HTTP " + response.code() + " " + response.message());
                }
                return text;
            } catch (IOException e) {
                h.log("<-- failed " + request.url() + ": " + e);
                if (attempt >= h.retryCount) {
                    throw e;
                }
            }
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted", e);
            }
            wait += h.retryIncreaseDelay;
        }
    }

    /** The cached body under key, or null. */
    public static String readCache(String key) {
        File f = cacheFile(key);
        synchronized (INSTANCE) {
            if (f == null || !f.isFile()) {
                return null;
            }
            try {
                return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
    }

    public static void writeCache(String key, String body) {
        File f = cacheFile(key);
        if (f == null) {
            return;
        }
        synchronized (INSTANCE) {
            try {
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                INSTANCE.log("cache write failed: " + e);
            }
        }
    }

    private static File cacheDir() {
        return context == null ? null : new File(context.getCacheDir(), "easyhttp");
    }

    private static File cacheFile(String key) {
        File dir = cacheDir();
        if (dir == null) {
            return null;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    private void log(String message) {
        if (debug) {
            Log.d(debugTag, message);
        }
    }
}
