package com.teltedor.measure.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/** The backend stand-in for one test, on a free port, as this JVM's HTTP proxy. */
public class Backend extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer().start(0).useAsProxy();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until a reply has been delivered into {@code reply} (10 s at most). */
    public static <T> T await(AtomicReference<T> reply) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; reply.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply.get();
    }
}
