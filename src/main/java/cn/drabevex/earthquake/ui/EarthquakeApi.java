/*
 * Builds POST requests for the earthquake service and returns them unsent, so the caller decides
 * when to subscribe; MapFragment does this with getEarthquakeList. Each method copies its
 * arguments into an ArrayMap of strings and attaches them to a fixed path. The list and detail
 * requests also carry a utc value and go out with encrypt(false). The user-city and follow-city
 * requests use encrypt(true). Every request sets a cache time of 0.
 */
package cn.drabevex.earthquake.ui;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.helper.time.TimeHelper;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;

public class EarthquakeApi {
    /**
     * Each argument is stored with + "", so a null String is sent as the text "null" rather than
     * the key being left out. MapFragment passes an empty from, passes empty lng and lat when it
     * has no usable fix, and asks for count 200 on page 1.
     */
    public static EasyHttpPost getEarthquakeList(Context context, String from, String rangel, String magl, String timel, String lng, String lat, int count, int page) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("from", from + "");
        // utc is read when the request is built, so a request object kept and sent later still
        // carries the earlier time.
        params.put("utc", TimeHelper.currentUtc() + "");
        params.put("rangel", rangel + "");
        params.put("magl", magl + "");
        params.put("timel", timel + "");
        params.put("lng", lng + "");
        params.put("lat", lat + "");
        params.put("count", count + "");
        params.put("page", page + "");
        return EasyHttp.post(context).url("/api/earthquake/list").params(params).encrypt(false).cacheTime(0);
    }

    public static EasyHttpPost updateUserCity(Context context, String country, String province, String city) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("country", country + "");
        params.put("province", province + "");
        params.put("city", city + "");
        return EasyHttp.post(context).url("/api/earthquake/userCityUpdate").params(params).encrypt(true).cacheTime(0);
    }

    /**
     * Takes the same utc stamp as the list request, read at build time.
     */
    public static EasyHttpPost getEarthquakeDetail(Context context, String id, String fromid) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("utc", TimeHelper.currentUtc() + "");
        params.put("id", id + "");
        params.put("fromid", fromid + "");
        return EasyHttp.post(context).url("/api/earthquake/detail").params(params).encrypt(false).cacheTime(0);
    }

    public static EasyHttpPost addFollowCity(Context context, String country, String province, String city) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("country", country + "");
        params.put("province", province + "");
        params.put("city", city + "");
        return EasyHttp.post(context).url("/api/earthquake/followCityAdd").params(params).encrypt(true).cacheTime(0);
    }

    /**
     * The int id is sent as decimal text, so an id of 42 becomes "42".
     */
    public static EasyHttpPost deleteFollowCity(Context context, int id) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", id + "");
        return EasyHttp.post(context).url("/api/earthquake/followCityDelete").params(params).encrypt(true).cacheTime(0);
    }

    /**
     * count and page are sent as decimal text; page numbering is whatever the server expects, and
     * MapFragment uses page 1 for the list call.
     */
    public static EasyHttpPost getFollowCityList(Context context, int count, int page) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("count", count + "");
        params.put("page", page + "");
        return EasyHttp.post(context).url("/api/earthquake/followCityList").params(params).encrypt(true).cacheTime(0);
    }
}
