package com.prilanor.android.app.fanxue.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.utils.MD5Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** The backend setting: "fanxue.api.base" sends every request of the app to one base URL. */
@RunWith(RobolectricTestRunner.class)
public class BackendUrlRewriteTest {

    private HttpServer server;
    private String base;
    private final AtomicReference<String> requestUri = new AtomicReference<String>();
    private final AtomicReference<String> requestBody = new AtomicReference<String>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            requestBody.set(URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            requestUri.set(exchange.getRequestURI().toString());
            byte[] answer = "{\"status\":0,\"error\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        System.clearProperty("fanxue.api.base");
        server.stop(0);
    }

    private static void waitFor(AtomicReference<?> ref) {
        long end = System.currentTimeMillis() + 15000;
        while (ref.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static NetworkCallBack<BaseModel> into(final AtomicReference<Object> result) {
        return new NetworkCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel t) {
                result.set(t);
            }

            @Override
            public void onFailed(Object t) {
                result.set("failed");
            }
        };
    }

    @Test
    public void signedPostToAnyHostGoesToTheBaseKeepingThePath() {
        // set after the Application made the queue: the setting is read per request
        System.setProperty("fanxue.api.base", base + "/");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("area_id", "440300");
        AtomicReference<Object> result = new AtomicReference<Object>();

        HttpRequestUtil.doHttpPostWithTimeLineMD5("https://api.app-host.example/index.php/activity/lists",
                param, BaseModel.class, into(result));
        waitFor(result);

        assertTrue(result.get() instanceof BaseModel);
        assertEquals("/index.php/activity/lists", requestUri.get());
        assertTrue(requestBody.get(), requestBody.get().contains("area_id=440300"));
        String t = param.get("t");
        assertTrue(requestBody.get(), requestBody.get().contains("sig=" + MD5Util.getMD5String(t)));
    }

    @Test
    public void getKeepsItsQuery() {
        System.setProperty("fanxue.api.base", base);
        AtomicReference<Object> result = new AtomicReference<Object>();

        HttpRequestUtil.doHttpGet("http://api.school.example/index.php/city/lists?p=2", BaseModel.class, into(result));
        waitFor(result);

        assertTrue(result.get() instanceof BaseModel);
        assertTrue(requestUri.get(), requestUri.get().startsWith("/index.php/city/lists?p=2&t="));
    }

    @Test
    public void unsetLeavesTheUrlAsItIs() {
        AtomicReference<Object> result = new AtomicReference<Object>();

        HttpRequestUtil.doHttpGet(base + "/index.php/version/check?v=1", BaseModel.class, into(result));
        waitFor(result);

        assertTrue(result.get() instanceof BaseModel);
        assertTrue(requestUri.get(), requestUri.get().startsWith("/index.php/version/check?v=1&t="));
    }
}
