// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

/**
 * Command line: --http-port N --mqtt-port N --seed FILE [--log]. Ports default to 0 (a free
 * port), the seed to seed.json in the working directory. Prints the ports, then every SMS code
 * it sends, and runs until stopped.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        int httpPort = 0;
        int mqttPort = 0;
        Path seed = Paths.get("seed.json");
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--log")) {
                System.setProperty("stubserver.log", "true");
                continue;
            }
            if (i + 1 >= args.length) {
                usage("missing value for " + a);
            }
            String v = args[++i];
            switch (a) {
                case "--http-port":
                    httpPort = Integer.parseInt(v);
                    break;
                case "--mqtt-port":
                    mqttPort = Integer.parseInt(v);
                    break;
                case "--seed":
                    seed = Paths.get(v);
                    break;
                default:
                    usage("unknown option " + a);
            }
        }
        StubServer server = StubServer.start(httpPort, mqttPort, seed);
        System.out.println("HTTP port " + server.httpPort() + " (base URL " + server.baseUrl() + ")");
        System.out.println("MQTT port " + server.mqttPort() + " (tcp://" + server.mqttHostPort() + ")");
        System.out.flush();
        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            done.countDown();
        }));
        done.await();
    }

    private static void usage(String problem) {
        System.err.println(problem);
        System.err.println("usage: --http-port N --mqtt-port N --seed FILE [--log]");
        System.exit(2);
    }
}
