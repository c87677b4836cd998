// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in for the school's server, its chat server with the MQTT broker, the storage service
 * and the SMS gateway, all on 127.0.0.1 and all working on one in-memory {@link Store} loaded
 * from a seed file. Tests start it in-process:
 * <pre>
 *   StubServer server = StubServer.start(0, 0, Paths.get("stubs/server/seed.json"));
 *   // app base URL: server.baseUrl(); storage upload URL: server.uploadUrl()
 *   String code = server.store().lastSmsCode("13800000001", 1);
 *   server.stop();
 * </pre>
 * Every SMS code sent is printed: "SMS to MOBILE (type T): CODE". With the system property
 * stubserver.log=true each HTTP request and MQTT message is printed too.
 */
public final class StubServer {

    static {
        // Moquette and Netty are chatty at INFO; keep them to warnings unless told otherwise.
        setIfAbsent("org.slf4j.simpleLogger.log.io.moquette", "warn");
        setIfAbsent("org.slf4j.simpleLogger.log.io.netty", "warn");
    }

    private final Store store;
    private final HttpServer http;
    private final ExecutorService httpExecutor;
    private final ImBroker broker;
    private final ImDispatcher dispatcher;
    private final String baseUrl;

    private StubServer(Store store, HttpServer http, ExecutorService httpExecutor, ImBroker broker,
                       ImDispatcher dispatcher) {
        this.store = store;
        this.http = http;
        this.httpExecutor = httpExecutor;
        this.broker = broker;
        this.dispatcher = dispatcher;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * Loads the seed and starts HTTP and MQTT on 127.0.0.1; a port of 0 takes a free one.
     */
    public static StubServer start(int httpPort, int mqttPort, Path seedFile) throws IOException {
        boolean log = Boolean.getBoolean("stubserver.log");
        Store store = new Store(seedFile);
        store.setSmsListener(sms -> System.out.println("SMS to " + sms.mobile + " (type " + sms.type + "): " + sms.code));

        ImDispatcher dispatcher = new ImDispatcher(store, log);
        ImBroker broker = new ImBroker(store, dispatcher);
        dispatcher.setOutbox(broker);
        store.setLoginEndedListener(broker::disconnect);

        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        try {
            broker.start(mqttPort);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            executor.shutdownNow();
            throw e;
        }
        StubServer server = new StubServer(store, http, executor, broker, dispatcher);
        store.setBaseUrl(server.baseUrl);

        new ChatHandlers(store, dispatcher).register();
        GroupHandlers groups = new GroupHandlers(store, dispatcher);
        groups.register();
        store.setEvents(groups);

        Router router = new Router(store, log);
        new AuthHandlers(store, server::mqttHostPort).register(router);
        new UserHandlers(store).register(router);
        new VersionHandlers(store).register(router);
        new StorageHandlers(store).register(router);
        new PageHandlers(store).register(router);
        new HomeworkHandlers(store).register(router);
        new ExamHandlers(store).register(router);
        new CourseHandlers(store).register(router);
        new AttendanceHandlers(store).register(router);
        new ClassHandlers(store).register(router);
        new FriendHandlers(store, dispatcher).register(router);
        http.createContext("/", router);
        http.start();
        return server;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int mqttPort() {
        return broker.port();
    }

    /** The app's base URL, ending with "/": paths such as "api_school/login/mobileLogin" follow. */
    public String baseUrl() {
        return baseUrl;
    }

    /** Where the app's storage client posts files (its system property qiniu.upload.url). */
    public String uploadUrl() {
        return baseUrl + "upload";
    }

    /** The broker as the login's mqtt_info.url gives it: "host:port". */
    public String mqttHostPort() {
        return "127.0.0.1:" + mqttPort();
    }

    public Store store() {
        return store;
    }

    /** The chat server's action handlers and server pushes. */
    public ImDispatcher im() {
        return dispatcher;
    }

    public void stop() {
        http.stop(0);
        httpExecutor.shutdownNow();
        broker.stop();
    }

    private static void setIfAbsent(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }
}
