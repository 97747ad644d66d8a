// Stand-in for the earthquake app's backend server: a small HTTP server on this machine (127.0.0.1)
// answering the /api/earthquake/ endpoints from the data file /stubs/earthquakes.json on the class path.
// Run it with main(), which reads EASY_SERVER_URL and EASY_HTTP_KEY from the app's manifest.
package cn.drabevex.earthquake.server;

import com.amap.api.services.core.PlaceTable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public class EarthquakeServer {
    private static final String API_PATH = "/api/earthquake/";

    /** One entry of earthquakes.json; its time is the server's start minus ageMinutes. */
    private static class Quake {
        String id;
        double mag;
        double lat;
        double lng;
        double depth;
        String place;
        long ageMinutes;
    }

    /** The data file: the quakes under "earthquakes". */
    private static class QuakeFile {
        List<Quake> earthquakes;
    }

    /** A city sent by the app: the user's own one (id 0) or a followed one. */
    private static class City {
        int id;
        String country;
        String province;
        String city;
    }

    /** A request the server turns down: its code and message go back to the app. */
    private static class ApiException extends Exception {
        private static final long serialVersionUID = 1L;

        ApiException(String message) {
            super(message);
        }
    }

    private final HttpServer server;
    private final byte[] aesKey;
    private final long startTime = System.currentTimeMillis();
    private final List<Quake> quakes;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private City userCity;
    private final List<City> followCities = new ArrayList<City>();
    private int nextFollowCityId = 1;

    private EarthquakeServer(int port, String key) throws IOException, GeneralSecurityException {
        aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        InputStream in = EarthquakeServer.class.getResourceAsStream("/stubs/earthquakes.json");
        if (in == null) {
            throw new IOException("/stubs/earthquakes.json is not on the class path");
        }
        quakes = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), QuakeFile.class).earthquakes;
        // Newest first: the list endpoint answers in this order.
        Collections.sort(quakes, new Comparator<Quake>() {
            @Override
            public int compare(Quake a, Quake b) {
                return Long.compare(a.ageMinutes, b.ageMinutes);
            }
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /**
     * Starts a server on 127.0.0.1 at the base URL's port; encrypted requests use the given key.
     * A port already in use or a missing data file throws UncheckedIOException.
     */
    public static EarthquakeServer start(String baseUrl, String key) {
        URI uri = URI.create(baseUrl);
        EarthquakeServer earthquakeServer;
        try {
            earthquakeServer = new EarthquakeServer(uri.getPort() > 0 ? uri.getPort() : 80, key);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        earthquakeServer.server.start();
        return earthquakeServer;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Reads EASY_SERVER_URL and EASY_HTTP_KEY from the manifest (first argument, by default
     * src/main/AndroidManifest.xml) and serves until the process is killed.
     */
    public static void main(String[] args) throws Exception {
        File manifest = new File(args.length > 0 ? args[0] : "src/main/AndroidManifest.xml");
        NodeList metaData = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest).getElementsByTagName("meta-data");
        Map<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < metaData.getLength(); i++) {
            Element element = (Element) metaData.item(i);
            values.put(element.getAttribute("android:name"), element.getAttribute("android:value"));
        }
        String url = values.get("EASY_SERVER_URL");
        String key = values.get("EASY_HTTP_KEY");
        if (url == null || key == null) {
            throw new IllegalStateException("EASY_SERVER_URL or EASY_HTTP_KEY missing in " + manifest);
        }
        start(url, key);
        System.out.println("Earthquake server listening on " + url);
        Thread.currentThread().join();
    }

    // ---- requests ----

    private void answer(HttpExchange exchange) throws IOException {
        JsonObject result;
        int status = 200;
        try {
            String name = exchange.getRequestURI().getPath().substring(API_PATH.length());
            boolean encrypted = "1".equals(exchange.getRequestHeaders().getFirst("X-Easy-Encrypt"));
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(encrypted ? decrypt(body) : body);
            if (name.equals("list")) {
                result = list(form);
            } else if (name.equals("detail")) {
                result = detail(form);
            } else if (name.equals("userCityUpdate") || name.equals("followCityAdd") || name.equals("followCityDelete") || name.equals("followCityList")) {
                if (!encrypted) {
                    throw new ApiException("encrypted request required");
                }
                result = cityRequest(name, form);
            } else {
                status = 404;
                throw new ApiException("unknown api: " + name);
            }
        } catch (ApiException e) {
            result = error(e.getMessage());
        }
        byte[] bytes = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Filters: rangel (km around lat/lng), magl (minimum magnitude), timel (days); empty or "null"
     * means no limit. Without lat/lng no range applies and no distance is sent.
     */
    private JsonObject list(Map<String, String> form) throws ApiException {
        Double rangel = number(form, "rangel");
        Double magl = number(form, "magl");
        Double timel = number(form, "timel");
        Double lat = number(form, "lat");
        Double lng = number(form, "lng");
        int count = positiveInt(form, "count", 20);
        int page = positiveInt(form, "page", 1);
        boolean located = lat != null && lng != null;

        JsonArray matching = new JsonArray();
        for (Quake quake : quakes) {
            if (magl != null && quake.mag < magl) {
                continue;
            }
            if (timel != null && quake.ageMinutes > timel * 24 * 60) {
                continue;
            }
            double distance = located ? PlaceTable.distance(lat, lng, quake.lat, quake.lng) / 1000 : 0;
            if (located && rangel != null && distance > rangel) {
                continue;
            }
            JsonObject item = toJson(quake);
            if (located) {
                item.addProperty("distance", Math.round(distance * 10) / 10d);
            }
            matching.add(item);
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * count; i < matching.size() && i < page * count; i++) {
            data.add(matching.get(i));
        }
        return success(data);
    }

    private JsonObject detail(Map<String, String> form) throws ApiException {
        String id = form.get("id");
        for (Quake quake : quakes) {
            if (quake.id.equals(id)) {
                JsonArray data = new JsonArray();
                data.add(toJson(quake));
                return success(data);
            }
        }
        throw new ApiException("no earthquake with id " + id);
    }

    private synchronized JsonObject cityRequest(String name, Map<String, String> form) throws ApiException {
        JsonArray data = new JsonArray();
        if (name.equals("userCityUpdate")) {
            userCity = city(form, 0);
            data.add(gson.toJsonTree(userCity));
        } else if (name.equals("followCityAdd")) {
            City city = city(form, nextFollowCityId++);
            followCities.add(city);
            data.add(gson.toJsonTree(city));
        } else if (name.equals("followCityDelete")) {
            Double id = number(form, "id");
            City found = null;
            for (City city : followCities) {
                if (id != null && city.id == id) {
                    found = city;
                }
            }
            if (found == null) {
                throw new ApiException("no followed city with id " + form.get("id"));
            }
            followCities.remove(found);
            data.add(gson.toJsonTree(found));
        } else {
            int count = positiveInt(form, "count", 20);
            int page = positiveInt(form, "page", 1);
            for (int i = (page - 1) * count; i < followCities.size() && i < page * count; i++) {
                data.add(gson.toJsonTree(followCities.get(i)));
            }
        }
        return success(data);
    }

    private City city(Map<String, String> form, int id) throws ApiException {
        City city = new City();
        city.id = id;
        city.country = text(form, "country");
        city.province = text(form, "province");
        city.city = text(form, "city");
        if (city.city.isEmpty()) {
            throw new ApiException("city required");
        }
        return city;
    }

    // ---- answers ----

    private JsonObject toJson(Quake quake) {
        JsonObject item = new JsonObject();
        item.addProperty("id", quake.id);
        item.addProperty("mag", quake.mag);
        item.addProperty("lat", quake.lat);
        item.addProperty("lng", quake.lng);
        item.addProperty("depth", quake.depth);
        item.addProperty("time", format(startTime - quake.ageMinutes * 60 * 1000));
        item.addProperty("place", quake.place);
        return item;
    }

    private JsonObject success(JsonArray data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("message", "");
        result.add("data", data);
        JsonObject extra = new JsonObject();
        extra.addProperty("serverTime", format(System.currentTimeMillis()));
        result.add("extra", extra);
        return result;
    }

    private JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 1);
        result.addProperty("message", message);
        result.add("data", new JsonArray());
        result.add("extra", new JsonObject());
        return result;
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    // ---- form parsing ----

    /**
     * Base64 of IV (16 bytes) followed by AES/CBC/PKCS5Padding cipher text.
     */
    private String decrypt(String body) throws ApiException {
        try {
            byte[] bytes = Base64.getDecoder().decode(body.trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(bytes, 0, 16));
            return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new ApiException("bad encrypted request");
        }
    }

    private static Map<String, String> parseForm(String body) throws ApiException {
        Map<String, String> form = new HashMap<String, String>();
        try {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new ApiException("bad form");
        }
        return form;
    }

    private static String text(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null || value.equals("null") ? "" : value.trim();
    }

    /**
     * The number sent under key, or null when it is missing, empty or "null".
     */
    private static Double number(Map<String, String> form, String key) throws ApiException {
        String value = text(form, key);
        if (value.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            throw new ApiException("bad " + key + ": " + value);
        }
    }

    private static int positiveInt(Map<String, String> form, String key, int def) throws ApiException {
        String value = text(form, key);
        if (value.isEmpty()) {
            return def;
        }
        try {
            int number = Integer.parseInt(value);
            if (number < 1) {
                throw new ApiException("bad " + key + ": " + value);
            }
            return number;
        } catch (NumberFormatException e) {
            throw new ApiException("bad " + key + ": " + value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
