package com.obvetec.school.host.server;

import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * One stand-in server per test JVM, on free local ports, loaded from stubs/server/seed.json.
 * Lives outside Robolectric's sandbox (see AppTestRunner), so it survives from test to test; the
 * settings that point the app at it are Java system properties.
 */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(0, 0, Paths.get("stubs/server/seed.json"));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        pointAppAt(server.baseUrl(), server.uploadUrl());
        return server;
    }

    /** The settings the app and the library stand-ins read (AppConfig, the storage client). */
    public static void pointAppAt(String baseUrl, String uploadUrl) {
        System.setProperty("app.host.url", baseUrl);
        System.setProperty("app.java.host.url", baseUrl);
        System.setProperty("app.upgrade.host.url", baseUrl);
        if (uploadUrl != null) {
            System.setProperty("qiniu.upload.url", uploadUrl);
        }
    }
}
