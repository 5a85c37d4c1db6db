/*
 * Checks the token round trip against a local JDK HttpServer. startServer binds a free loopback
 * port, records the token header of every request under /bloomer/, answers each with a success
 * JSON and points the app's domainName there. The test stores a user with a token, sends a request
 * and checks the header, then logs out and checks that the next request carries no token.
 */
package com.s.video.library.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.network.OkHttpManager;
import com.s.video.library.utils.Constants;
import com.s.video.library.utils.Tools;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's token, kept by AppUserManager, goes out in the "token" header of every
 * request, and the app's logout clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTokenTest {

    private HttpServer server;
    private final List<String> receivedTokens = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bloomer/", exchange -> {
            String token = exchange.getRequestHeaders().getFirst("token");
            receivedTokens.add(token == null ? "<none>" : token);
            byte[] reply = "{\"code\":200,\"success\":true,\"message\":\"\",\"data\":\"{}\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            // The reply length is given up front, so the body goes out with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The URL uses the port actually bound, read back from the server.
        Tools.updateDataSp("domainName", "http://127.0.0.1:" + server.getAddress().getPort() + "/bloomer/");
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void requestCarriesStoredTokenAndLogoutClearsIt() {
        AppUserManager users = AppUserManager.Instance();
        UserDetailInfo user = users.getUserDetailInfo("{\"userInfo\":{\"userId\":\"1024\"}}");
        users.setAppUserInfo(user, "token-1024");
        // The token must also land in the stored user cache, not only in memory.
        assertTrue(Tools.getDataParam(Constants.Cache.USER_INFO_KEY).contains("token-1024"));

        String url = Tools.getCompleteUrl("api/person/center/whole");
        // postSync is synchronous, so the header is recorded before the assertion below reads it.
        Result result = new OkHttpManager().postSync(url, "{}", true);
        assertTrue(result.isSuccess());
        assertEquals(200, result.getCode());
        assertEquals("token-1024", receivedTokens.get(0));

        ((App) App.mContext).exitAppStartSplash();
        assertNull(users.getToken());
        assertNull(Tools.getDataParam(Constants.Cache.USER_INFO_KEY));

        new OkHttpManager().postSync(url, "{}", true);
        // Index 1 is the second request; the stored token must be gone both from memory and from
        // the cache.
        assertEquals("<none>", receivedTokens.get(1));
    }
}
