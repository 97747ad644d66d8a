/*
 * Builds a form POST to the configured server, sends it on an io thread and turns the JSON answer
 * into an EasyListResult delivered on the main thread. Builder methods set the path, the form
 * params, optional body encryption and a cache time; observeToEasyList takes a snapshot of them
 * and returns a cold Observable. Each subscription runs the callable, which tries the cache when
 * caching is on and otherwise calls execute, encrypting the form through encryptForm if asked;
 * then parse runs on the body. Answer bodies sit in a static map shared by all instances and
 * guarded by synchronizing on it.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyConfig;
import com.dalviria.easyandroid.helper.file.AssetHelper;
import com.dalviria.easyandroid.http.result.EasyListResult;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * A form POST to the configured server. The request runs on an io thread when the Observable is
 * subscribed, and the parsed answer is delivered on the main thread.
 */
public class EasyHttpPost {

    /**
     * Used for both connect and read, so a request can wait up to about 10 s in each phase.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Each delivery is posted to the main Looper's queue, so subscribers run on the main thread
     * after the current message.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    /**
     * Answer bodies by URL + form, for requests with a cache time.
     */
    private static final Map<String, CacheEntry> CACHE = new HashMap<String, CacheEntry>();

    private static final Gson GSON = new Gson();

    private final Context context;
    private String path = "";
    private ArrayMap<String, String> params = new ArrayMap<String, String>();
    private boolean encrypt;
    private int cacheTime;

    EasyHttpPost(Context context) {
        // The application context outlives any activity, so a pending request does not keep an
        // activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Path under the configured server URL, such as "/api/earthquake/list".
     */
    public EasyHttpPost url(String path) {
        this.path = path;
        return this;
    }

    public EasyHttpPost params(ArrayMap<String, String> params) {
        this.params = params != null ? params : new ArrayMap<String, String>();
        return this;
    }

    public EasyHttpPost encrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    /**
     * Seconds an answer is reused for the same URL and form; 0 sends every request.
     */
    public EasyHttpPost cacheTime(int seconds) {
        this.cacheTime = seconds;
        return this;
    }

    public <T> Observable<EasyListResult<T>> observeToEasyList(final Class<T> clazz) {
        // Values are read now, on the caller's thread, so builder changes made after this call do
        // not reach the returned Observable.
        final String url = buildUrl();
        final String form = buildForm();
        final boolean encryptBody = encrypt;
        final int cacheSeconds = cacheTime;
        final String key = encryptBody ? EasyConfig.getHttpKey(context) : null;
        // fromCallable does nothing until subscribed and runs again on each subscription, giving
        // one request or cache hit per subscriber.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String cacheKey = url + "?" + form;
                if (cacheSeconds > 0) {
                    String cached = getCached(cacheKey);
                    if (cached != null) {
                        return cached;
                    }
                }
                // An IOException or GeneralSecurityException thrown here reaches the subscriber as
                // onError, and nothing is cached.
                String body = execute(url, form, encryptBody, key);
                if (cacheSeconds > 0) {
                    // The raw body is cached, so each hit is parsed again into a new result.
                    putCached(cacheKey, body, cacheSeconds);
                }
                return body;
            }
        }).map(new Function<String, EasyListResult<T>>() {
            @Override
            public EasyListResult<T> apply(String body) {
                return parse(body, clazz);
            }
        }).subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD);
    }

    private String buildUrl() {
        String base = EasyConfig.getServerUrl(context);
        if (base == null) {
            base = "";
        }
        // A base ending in / and a path starting with / are joined with one slash, not two.
        if (base.endsWith("/") && path.startsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    private String buildForm() {
        StringBuilder builder = new StringBuilder();
        try {
            // Pairs come out in the ArrayMap's index order, joined by &.
            for (int i = 0; i < params.size(); i++) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                String value = params.valueAt(i);
                // URLEncoder writes a space as + and escapes reserved characters; for example, "a
                // b&c" becomes "a+b%26c".
                builder.append(URLEncoder.encode(params.keyAt(i), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value != null ? value : "", "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always available, so the UnsupportedEncodingException (an IOException) that
            // encode declares is not expected.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    private static String execute(String url, String form, boolean encrypt, String key) throws IOException, GeneralSecurityException {
        byte[] body;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (encrypt) {
                body = encryptForm(form, key).getBytes(StandardCharsets.UTF_8);
                // The plain-text content type fits the Base64 string sent in place of form
                // encoding.
                connection.setRequestProperty("X-Easy-Encrypt", "1");
                connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            } else {
                body = form.getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            // Sends exactly body.length bytes with a Content-Length header, not chunked streaming.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                // A non-2xx status throws before the body is read, so error bodies are never
                // parsed or cached.
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                // readString leaves the stream open, hence the close in finally.
                return AssetHelper.readString(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Base64 of IV (16 random bytes) followed by AES/CBC/PKCS5Padding of the form; the AES key is
     * the first 16 bytes of SHA-256 of the configured key.
     */
    private static String encryptForm(String form, String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((key != null ? key : "").getBytes(StandardCharsets.UTF_8));
        SecretKeySpec keySpec = new SecretKeySpec(digest, 0, 16, "AES");
        byte[] iv = new byte[16];
        // A fresh random IV on each call makes two encryptions of the same form differ; the IV
        // travels in the first 16 bytes of the output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        // PKCS5 padding rounds up to whole 16-byte blocks: a 20-byte form gives 32 encrypted
        // bytes, which is 48 bytes with the IV and 64 Base64 characters.
        byte[] encrypted = cipher.doFinal(form.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    private static <T> EasyListResult<T> parse(String body, Class<T> clazz) {
        // A body that is not a JSON object throws here, and map passes the exception to onError.
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        // A missing or JSON null code becomes -1; a missing or null message becomes empty.
        int code = json.has("code") && !json.get("code").isJsonNull() ? json.get("code").getAsInt() : -1;
        String message = json.has("message") && !json.get("message").isJsonNull() ? json.get("message").getAsString() : "";
        List<T> data = new ArrayList<T>();
        JsonElement dataElement = json.get("data");
        // data is converted only when it is an array; an object, primitive, null or missing data
        // leaves the list empty.
        if (dataElement instanceof JsonArray) {
            data = GSON.fromJson(dataElement, TypeToken.getParameterized(List.class, clazz).getType());
        }
        Object extra = null;
        JsonElement extraElement = json.get("extra");
        if (extraElement != null && !extraElement.isJsonNull()) {
            // extra stays a raw JsonElement for the caller to read; JSON null and absence both
            // give null.
            extra = extraElement;
        }
        return new EasyListResult<T>(code, message, data, extra);
    }

    private static String getCached(String cacheKey) {
        synchronized (CACHE) {
            CacheEntry entry = CACHE.get(cacheKey);
            if (entry == null) {
                return null;
            }
            // elapsedRealtime counts from boot, including deep sleep, and does not move with
            // wall-clock changes, so expiry follows real elapsed time.
            if (entry.expiresAt <= SystemClock.elapsedRealtime()) {
                CACHE.remove(cacheKey);
                return null;
            }
            return entry.body;
        }
    }

    private static void putCached(String cacheKey, String body, int seconds) {
        synchronized (CACHE) {
            long now = SystemClock.elapsedRealtime();
            Iterator<Map.Entry<String, CacheEntry>> iterator = CACHE.entrySet().iterator();
            while (iterator.hasNext()) {
                // Each store first clears every expired entry, so a lapsed body stays in the map
                // only until the next put, or until a lookup of its key.
                if (iterator.next().getValue().expiresAt <= now) {
                    iterator.remove();
                }
            }
            // The long multiply keeps large times from overflowing int; for example, 60 seconds
            // stored at elapsedRealtime 5,000 gives expiresAt 65,000.
            CACHE.put(cacheKey, new CacheEntry(body, now + seconds * 1000L));
        }
    }

    private static class CacheEntry {
        final String body;
        final long expiresAt;

        CacheEntry(String body, long expiresAt) {
            this.body = body;
            this.expiresAt = expiresAt;
        }
    }
}
