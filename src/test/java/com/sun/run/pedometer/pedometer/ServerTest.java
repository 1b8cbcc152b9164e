package com.sun.run.pedometer.pedometer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import stubs.AppRunner;
import stubs.ApiServer;

/** Starts the stub server on a free port for each test, points Data at it and resets the shared values. */
@RunWith(AppRunner.class)
public abstract class ServerTest {
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        server = ApiServer.start(0);
        Data.baseApiUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        Data.signupUrl = Data.baseApiUrl + "api/signup";
        Data.getUserInfoUrl = Data.baseApiUrl + "api/userinfo";
        Data.getInfosUrl = Data.baseApiUrl + "api/infos";
        Data.submitStepsUrl = Data.baseApiUrl + "api/steps";
        Data.uid = "";
        Data.phoneNum = "";
        Data.pedometerNum = "0";
        Data.bitmap = null;
        Data.start = false;
        Data.unDetector = false;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Lets the main looper run until done holds, as the server's answers arrive. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
