package com.dorrono.naoentreaki;

import android.os.Looper;

import com.facebook.soloader.SoLoader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app under Robolectric against the stub server. The server runs
 * at the port of the app's own api_host setting, is started before the app is created, and
 * forgets everything after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Fresco loads its native code through SoLoader, which the JVM host has none of.
        SoLoader.setInTestMode();
        String hosts = new String(Files.readAllBytes(new File("src/main/res/values/hosts.xml").toPath()), "UTF-8");
        Matcher apiHost = Pattern.compile("name=\"api_host\">([^<]+)<").matcher(hosts);
        if (!apiHost.find()) throw new IllegalStateException("no api_host in hosts.xml");
        server = StubServer.ensureRunning(URI.create(apiHost.group(1)).getPort());
        if (server == null) throw new IllegalStateException("the api_host port is taken by another program");
    }

    @After
    public void resetServer() {
        server.reset();
    }

    /**
     * Runs the main looper, where Retrofit hands its answers, until the condition holds.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
