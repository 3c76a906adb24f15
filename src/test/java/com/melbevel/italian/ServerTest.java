/*
 * Base for tests that need the local AppServer: before each test it starts a new server and points
 * Config at it, and after each test it stops the server. await pumps the main looper until a
 * condition holds, and Reply records one WebAPI callback so a test can wait on it.
 */
package com.melbevel.italian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melbevel.italian.data.Config;
import com.melbevel.italian.data.WebAPI;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** Starts the stand-in server for each test and points the app's Config at it. */
public abstract class ServerTest {
    protected AppServer server;
    protected MyApplication app;

    @Before
    public void startServer() {
        // A new server for each test means each test starts from the server's seed data.
        server = AppServer.start();
        Config.serverRoot = server.url();
        Config.serverImageRootPath = server.url() + "images/";
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The timeout is checked before each idle, so a condition that never holds fails the
            // test after 10 seconds instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs the callbacks already posted to the main looper; the short sleep gives
            // the other threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final idle runs anything posted in the same pass that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One WebAPI reply. */
    public static class Reply implements WebAPI.Callback {
        /**
         * onResult sets done last, so by the time await sees done, the other fields are filled.
         */
        public boolean done, success;
        public JSONObject response;
        public int errorCode;

        @Override
        public void onResult(boolean success, JSONObject response, int errorCode) {
            this.success = success;
            this.response = response;
            this.errorCode = errorCode;
            done = true;
        }

        public Reply await() {
            ServerTest.await(() -> done);
            return this;
        }
    }
}
