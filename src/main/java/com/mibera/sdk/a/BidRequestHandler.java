/*
 * Builds a JSON bid request for one ad placement, sends it over HTTP, and turns the HTTP outcome
 * into an error or a parsed bid on this handler. requestBid stops early with an error when the SDK
 * is not initialised or there is no network. Otherwise it fills id, imp, app, device, user, at,
 * tmax and test from the request, the Registry and device helpers. It compresses the body and
 * posts it to the configured endpoint plus "/v1", with this object as the callback. onResponse and
 * onError then set error, bidResponse and bid, and hand the one shared response object to the
 * stored callback.
 */
package com.mibera.sdk.a;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mibera.sdk.AdTimingAds;
import com.mibera.sdk.bid.AdTimingAdBidFormat;
import com.mibera.sdk.bid.AdTimingAdBidRequest;
import com.mibera.sdk.bid.AdTimingAdBidResponse;
import com.mibera.sdk.utils.error.AdTimingError;
import com.mibera.sdk.utils.error.ErrorBuilder;

import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public fields are shared state: requestBid sets pid and callback, and the HTTP callbacks set
 * error, bidResponse and bid. One instance serves one request at a time.
 */
public class BidRequestHandler implements HttpClient.Callback {

    public String pid;
    public AdTimingError error;
    public AdTimingAdBidRequest.BidResponseCallback callback;
    public BidResponse bidResponse;
    public BidResponse.SeatBid.Bid bid;
    /**
     * The same response object, built around this handler, is passed to the caller on every
     * outcome, whether success or failure.
     */
    public AdTimingAdBidResponse response = new AdTimingAdBidResponse(this);

    public void requestBid(final AdTimingAdBidRequest re, AdTimingAdBidRequest.BidResponseCallback callBack) {
        this.pid = re.getPid();

        // The two early exits report through the callBack argument, because this.callback is not
        // assigned until after these checks.
        if (!AdTimingAds.isInit()) {
            this.error = ErrorBuilder.build(401);
            if (callBack != null) {
                callBack.onBidResult(response);
            }
            return;
        }
        if (!BidUtils.isNetworkAvailable()) {
            this.error = ErrorBuilder.build(402);
            if (callBack != null) {
                callBack.onBidResult(response);
            }
            return;
        }
        // The callback is stored before the URL check so that the "empty Url" path through onError
        // can still reach the caller.
        this.callback = callBack;
        String appKey = Registry.INSTANCE.get("AppKey", String.class);

        String pid = this.pid;//广告位ID
        AdTimingAdBidFormat bidFormat = re.getBidFormat();//广告格式 带宽高
        long tm = re.getTimeout(); //超时时间
        boolean isTest = re.getTestMode(); // 是否是测试请求

        int test = isTest ? 1 : 0;

        AdConfig adConfig = (AdConfig) Registry.INSTANCE.get("Config");
        String url = null;
        if (adConfig != null && adConfig.endpoint != null
                && !TextUtils.isEmpty(adConfig.endpoint.getUrl())) {
            url = adConfig.endpoint.getUrl() + "/v1";
        } else {
            onError("empty Url");
            return;
        }

        HttpHeaders headers = BidUtils.newHeaders();
        headers.set("Content-Encoding", "deflate");
        headers.set("Content-Type", "application/json");

        JSONObject bidReq = new JSONObject();
        String uuid = DeviceInfo.getUuid();

        // The request id is the device UUID with every dash removed; for example "1a-2b-3c"
        // becomes "1a2b3c".
        String[] uuids = uuid.split("-");
        String id = "";
        for (String s : uuids) {
            id += s;
        }
        BidUtils.put(bidReq, "id", id);

        JSONArray imps = new JSONArray();
        JSONObject imp = new JSONObject();
        BidUtils.put(imp, "id", "0");
        BidUtils.put(imp, "tagid", pid);
        JSONObject bidInfo = new JSONObject();
        // The impression key is the format's own name. For example, a format named "banner" at 320
        // by 50 yields {"id":"0","tagid":pid,"banner":{"w":320,"h":50}}.
        String format = bidFormat.getName();
        BidUtils.put(bidInfo, "w", bidFormat.getWidth());
        BidUtils.put(bidInfo, "h", bidFormat.getHeight());
        BidUtils.put(imp, format, bidInfo);
        imps.put(imp);
        BidUtils.put(bidReq, "imp", imps);

        //app
        JSONObject app = new JSONObject();
        Context c = BidUtils.getContext();

        BidUtils.put(app, "id", appKey);
        BidUtils.put(app, "ver", DeviceInfo.getAppVersion(c));
        BidUtils.put(app, "bundle", c != null ? c.getPackageName() : "");
        BidUtils.put(bidReq, "app", app);

        //device
        JSONObject device = new JSONObject();
        // A null or empty advertising id in the Registry is replaced by AdvertisingIds.DEFAULT, so
        // the ifa key is always sent.
        if (TextUtils.isEmpty(Registry.INSTANCE.get("AdvertisingId", String.class))) {
            BidUtils.put(device, "ifa", AdvertisingIds.DEFAULT);
        } else {
            BidUtils.put(device, "ifa", Registry.INSTANCE.get("AdvertisingId", String.class));
        }
        BidUtils.put(device, "ua", Registry.INSTANCE.get("UserAgent", String.class));
        BidUtils.put(device, "make", Build.MANUFACTURER);
        BidUtils.put(device, "model", Build.MODEL);
        BidUtils.put(device, "os", "Android");
        BidUtils.put(device, "osv", Build.VERSION.RELEASE);
        BidUtils.put(device, "language", Locale.getDefault().getLanguage());
        BidUtils.put(device, "carrier", BidUtils.getCarrier(BidUtils.getContext()));
        BidUtils.put(device, "connectiontype", BidUtils.getConnectionType());
        BidUtils.put(device, "ip", "");
        BidUtils.put(device, "ipv6", "");
        BidUtils.put(device, "dnt", 0);
        BidUtils.put(bidReq, "device", device);

        /**用户**/
        JSONObject user = new JSONObject();
        BidUtils.put(user, "id", BidUtils.getUserId());
        BidUtils.put(bidReq, "user", user);

        // tmax is copied from the request's timeout, and test is 1 only when test mode is on.
        BidUtils.put(bidReq, "at", 1);
        BidUtils.put(bidReq, "tmax", tm);
        BidUtils.put(bidReq, "test", test);

        Logger.log("Bid", "bid request body : " + bidReq.toString());

        // Extra parameters are merged last. Any exception here is ignored, so the bid is still
        // sent without them.
        try {
            JSONObject extras = ExtraParams.INSTANCE.extras();
            BidUtils.put(bidReq, extras); //extra info
        } catch (Exception ignored) {
        }

        Logger.log(LogText.of("request adt bid params : ").append(bidReq.toString()).toString());
        // The JSON is encoded as UTF-8 and compressed; the Content-Encoding header set above
        // declares this body as deflate.
        byte[] body = BidUtils.compress(bidReq.toString().getBytes(Charset.forName("UTF-8")));
        RequestBody requestBody = new RequestBody(body);
        HttpClient.Request request = BidUtils.newRequest();
        request.url = url;
        request.headers = headers;
        request.body = requestBody;
        // These connect and read timeouts (3000 and 6000) are fixed and do not depend on the tmax
        // sent in the body.
        request.connectTimeout = 3000;
        request.readTimeout = 3000 * 2;
        request.callback = this;
        request.retry = true;
        request.tag = "bid";
        request.execute(BidUtils.getContext());

    }

    /**
     * Status 200 parses the body and takes the first bid of the first seat. A null bid gives error
     * 405, but the callback still fires. An empty seat or bid list throws, which ends in the catch
     * block with error 406.
     */
    @Override
    public void onResponse(HttpResponse response) {
        try {
            int statusCode = response.statusCode;
            Logger.log("Bid : " + statusCode);
            if (statusCode == 200) {
                this.bidResponse = BidUtils.parseBidResponse(response.body.text());
                bid = bidResponse.seats.get(0).bids.get(0);
                if (bid == null) {
                    this.error = ErrorBuilder.build(405);
                }
                if (callback != null) {
                    callback.onBidResult(this.response);
                }
                return;
            }

            // A 400 body must be JSON. Its nbr value (0 when absent) goes into a 405 error message
            // such as "nbr : 2". A 204 also maps to 405, and any other status maps to 404.
            if (statusCode == 400) {
                final String body = response.body.text();

                final JSONObject json = new JSONObject(body);
                final int nbr = json.optInt("nbr");
                this.error = new AdTimingError(405, "nbr : " + nbr);

            } else if (statusCode == 204) {
                this.error = ErrorBuilder.build(405);
            } else {
                this.error = ErrorBuilder.build(404);
            }

            if (callback != null) {
                callback.onBidResult(this.response);
            }
        } catch (Exception e) {
            this.error = ErrorBuilder.build(406);
            Reporter.getInstance().report(e);
            if (callback != null) {
                callback.onBidResult(this.response);
            }
        }

    }

    /**
     * Reached from the transport and directly from requestBid when no endpoint URL is configured.
     * Both cases map to error 404.
     */
    @Override
    public void onError(String error) {
        Logger.log("Bid : " + error);
        this.error = ErrorBuilder.build(404);
        if (callback != null) {
            callback.onBidResult(this.response);
        }
    }
}
