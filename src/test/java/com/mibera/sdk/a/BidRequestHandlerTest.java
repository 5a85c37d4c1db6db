/*
 * Runs the request against an HttpServer started on a free local port, whose address is put into
 * the Registry as the "Config" endpoint. The one context handler records the path and the
 * decompressed JSON body, then answers with the status and body the test has set in the volatile
 * fields. The fields are volatile because the handler runs on the server's thread, not the test
 * thread. requestBid blocks the test on a latch until the asynchronous callback arrives.
 */
package com.mibera.sdk.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mibera.sdk.AdTimingAds;
import com.mibera.sdk.bid.AdTimingAdBidFormat;
import com.mibera.sdk.bid.AdTimingAdBidRequest;
import com.mibera.sdk.bid.AdTimingAdBidResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.InflaterInputStream;

/**
 * J81: BidRequestHandler.requestBid against a bid server on this machine (the "Config" endpoint
 * in the Registry points at it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BidRequestHandlerTest {

    private HttpServer server;
    /**
     * Stays 0 until a test sets it, which is harmless only while no request reaches the server.
     */
    private volatile int status;
    private volatile String responseBody;
    private volatile String requestPath;
    private volatile String requestJson;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestPath = exchange.getRequestURI().getPath();
            // The request body arrives zlib-compressed, so it is inflated before being kept as a
            // string.
            requestJson = new String(readAll(new InflaterInputStream(exchange.getRequestBody())), StandardCharsets.UTF_8);
            if (status == 204) {
                // A length of -1 sends the 204 with no body at all.
                exchange.sendResponseHeaders(204, -1);
            } else {
                byte[] out = responseBody.getBytes(StandardCharsets.UTF_8);
                // The length is the UTF-8 byte count, not the character count, so the declared
                // size matches what is written.
                exchange.sendResponseHeaders(status, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
            exchange.close();
        });
        server.start();

        // The SDK is marked initialised, otherwise requestBid stops with error 401 before sending
        // anything.
        AdTimingAds.setInitForTest(true);
        AdConfig config = new AdConfig();
        config.endpoint = new AdConfig.Endpoint("http://127.0.0.1:" + server.getAddress().getPort());
        // The handler reads the endpoint, Context and AppKey from the Registry, so these must be
        // in place before any request.
        Registry.INSTANCE.put("Config", config);
        Registry.INSTANCE.put("Context", RuntimeEnvironment.getApplication());
        Registry.INSTANCE.put("AppKey", "app-key-1");
    }

    @After
    public void tearDown() {
        server.stop(0);
        AdTimingAds.setInitForTest(false);
    }

    @Test
    public void returnsFirstBidOfFirstSeat() throws Exception {
        status = 200;
        // The first bid of the first seat (1.5) is the cheapest of three, so the test proves the
        // bid is chosen by position, not by price.
        responseBody = "{\"seatbid\":[{\"bid\":[{\"id\":\"b1\",\"price\":1.5,\"adm\":\"<ad/>\"},{\"id\":\"b2\",\"price\":9}]},"
                + "{\"bid\":[{\"id\":\"b3\",\"price\":20}]}]}";
        BidRequestHandler handler = new BidRequestHandler();

        AdTimingAdBidResponse response = requestBid(handler);

        // The response given to the callback is the same object the handler keeps in its response
        // field.
        assertSame(handler.response, response);
        assertNull(response.getError());
        assertEquals("b1", handler.bid.id);
        assertEquals(1.5, handler.bid.price, 0);
        assertEquals("<ad/>", handler.bid.adm);
        // The endpoint has no path, so "/v1" is added by the handler.
        assertEquals("/v1", requestPath);
        JSONObject sent = new JSONObject(requestJson);
        JSONObject imp = sent.getJSONArray("imp").getJSONObject(0);
        assertEquals("pid-1", imp.getString("tagid"));
        assertEquals(320, imp.getJSONObject("banner").getInt("w"));
        assertEquals("app-key-1", sent.getJSONObject("app").getString("id"));
        // The request was built with true as its last argument, and the body carries test as 1.
        assertEquals(1, sent.getInt("test"));
    }

    @Test
    public void errorsOnTheirPaths() throws Exception {
        // 401: not initialised, nothing is sent.
        AdTimingAds.setInitForTest(false);
        assertEquals(401, requestBid(new BidRequestHandler()).getError().getCode());
        // JUnit makes a new instance per test, so requestJson is null here only if no request
        // reached the server.
        assertNull(requestJson);
        AdTimingAds.setInitForTest(true);

        // 402: no network, nothing is sent.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be put back after the no-network case.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(402, requestBid(new BidRequestHandler()).getError().getCode());
        assertNull(requestJson);
        shadowOf(cm).setActiveNetworkInfo(connected);

        // No bid: 204, and 400 with the server's no-bid reason.
        status = 204;
        BidRequestHandler handler = new BidRequestHandler();
        // A 204 reply is reported as no bid, error 405, and the handler keeps no bid.
        assertEquals(405, requestBid(handler).getError().getCode());
        assertNull(handler.bid);

        status = 400;
        responseBody = "{\"nbr\":2}";
        AdTimingAdBidResponse response = requestBid(new BidRequestHandler());
        assertEquals(405, response.getError().getCode());
        // The server's no-bid reason 2 appears in the message as "nbr : 2".
        assertEquals("nbr : 2", response.getError().getMessage());
    }

    /**
     * The callback runs on another thread, so the result is passed back through an AtomicReference
     * and the latch.
     */
    private AdTimingAdBidResponse requestBid(BidRequestHandler handler) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<AdTimingAdBidResponse> result = new AtomicReference<>();
        AdTimingAdBidRequest request = new AdTimingAdBidRequest("pid-1", new AdTimingAdBidFormat("banner", 320, 50), 1000, true);
        handler.requestBid(request, response -> {
            result.set(response);
            done.countDown();
        });
        // The wait is capped at 10 seconds so a missing callback fails the test instead of hanging
        // it.
        assertTrue("no bid result", done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        // The loop reads until read returns -1, which marks the end of the stream.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
