package com.prilanor.android.app.fanxue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.prilanor.android.app.fanxue.network.NetWorkHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/** Starts the backend stand-in on a free loopback port and points the app's network layer at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected static ApiServer server;

    private final List<RequestQueue.RequestFinishedListener<Object>> counters = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start();
        System.setProperty(ApiServer.BASE_URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(ApiServer.BASE_URL_PROPERTY);
    }

    /** Counts the app's requests whose URL holds the path, as Volley finishes them, until the test ends. */
    protected AtomicInteger countFinished(String path) {
        AtomicInteger count = new AtomicInteger();
        RequestQueue.RequestFinishedListener<Object> counter = r -> {
            if (r.getUrl().contains(path)) {
                count.incrementAndGet();
            }
        };
        NetWorkHelper.getInstance().getRequestQueue().addRequestFinishedListener(counter);
        counters.add(counter);
        return count;
    }

    @After
    public void stopCounting() {
        for (RequestQueue.RequestFinishedListener<Object> counter : counters) {
            NetWorkHelper.getInstance().getRequestQueue().removeRequestFinishedListener(counter);
        }
        counters.clear();
    }

    /** Runs the main looper until the condition holds, while the server answers on its own threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
