/*
 * Gathers the static helpers the bid request relies on. Context and user id come from the shared
 * Registry, so every device query falls back to a neutral value (null, false, 0 or "") when no
 * context is stored. The JSON helpers swallow JSONException, so a bad value drops out instead of
 * failing the request. parseBidResponse turns the reply text into a BidResponse whose bid lists
 * keep the positions of the JSON array.
 */
package com.mibera.sdk.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.zip.Deflater;

/**
 * Helpers of the bid request: context and device state, JSON building, body compression and
 * response parsing.
 */
class BidUtils {

    /** The application context kept in the Registry under "Context", or null. */
    static Context getContext() {
        return Registry.INSTANCE.get("Context", Context.class);
    }

    /**
     * Null when no user id is stored or the stored value is not a String.
     */
    static String getUserId() {
        return Registry.INSTANCE.get("UserId", String.class);
    }

    /** True when the active network is connected; false without a context. */
    static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** OpenRTB connection type: 1 ethernet, 2 wifi, 3 cellular, 0 unknown or none. */
    static int getConnectionType() {
        NetworkInfo info = getActiveNetworkInfo();
        // A disconnected active network counts as none, so it reports 0 just like an unknown type.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // E.g. a connected Wi-Fi network gives TYPE_WIFI and so 2; a VPN or Bluetooth type falls
        // to default and gives 0.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            default:
                return 0;
        }
    }

    private static NetworkInfo getActiveNetworkInfo() {
        Context context = getContext();
        // With no stored context there is no system service to ask, so both callers then report no
        // network.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /** The network operator's name; "" when unknown. */
    static String getCarrier(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and a null name both end as the empty string, so callers
        // never get null.
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    static HttpHeaders newHeaders() {
        return new HttpHeaders();
    }

    static HttpClient.Request newRequest() {
        return new HttpClient.Request();
    }

    /** Puts key/value into json; a null value leaves the key out. */
    static void put(JSONObject json, String key, Object value) {
        try {
            // JSONObject.put rejects NaN and infinite numbers with JSONException; that is dropped
            // here, leaving json as it was.
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /** Copies every key of extras into json. */
    static void put(JSONObject json, JSONObject extras) {
        if (extras == null) {
            return;
        }
        // Keys of extras overwrite same-named keys already in json; extras itself is only read.
        Iterator<String> keys = extras.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(json, key, extras.opt(key));
        }
    }

    /** Compresses data in the zlib "deflate" format of HTTP's Content-Encoding: deflate. */
    static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        // finish() before the first deflate marks the input complete, so the loop emits the whole
        // stream, trailer included.
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Drains the output 1 KB at a time until the stream is done; an empty input still yields a
        // short, non-empty zlib stream.
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            out.write(buffer, 0, count);
        }
        // end() frees the deflater's native memory; the object is unusable afterwards.
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Parses {"seatbid":[{"bid":[{"id":..,"price":..,"adm":..}, ...]}, ...]}. A missing array
     * gives no seats or no bids; a null element of "bid" gives a null bid.
     */
    static BidResponse parseBidResponse(String text) throws JSONException {
        // Throws JSONException only when the text is not a JSON object; everything below uses opt
        // lookups, which never throw.
        JSONObject json = new JSONObject(text);
        BidResponse response = new BidResponse();
        JSONArray seats = json.optJSONArray("seatbid");
        for (int i = 0; seats != null && i < seats.length(); i++) {
            BidResponse.SeatBid seat = new BidResponse.SeatBid();
            // A seat element that is not an object still adds a seat, with no bids.
            JSONObject seatJson = seats.optJSONObject(i);
            JSONArray bids = seatJson != null ? seatJson.optJSONArray("bid") : null;
            for (int j = 0; bids != null && j < bids.length(); j++) {
                JSONObject bidJson = bids.optJSONObject(j);
                // Null stays in the list so bid positions match the JSON array, e.g.
                // [null,{"id":"a","price":1.5}] gives [null, bid a].
                BidResponse.SeatBid.Bid bid = null;
                if (bidJson != null) {
                    bid = new BidResponse.SeatBid.Bid();
                    // A missing id or adm becomes "", and a missing or non-numeric price becomes
                    // 0.
                    bid.id = bidJson.optString("id");
                    bid.price = bidJson.optDouble("price", 0);
                    bid.adm = bidJson.optString("adm");
                }
                seat.bids.add(bid);
            }
            response.seats.add(seat);
        }
        return response;
    }
}
