package com.obvetec.school.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the program as Android would, under Robolectric (its host here): Robolectric creates the
 * Application named in the manifest, this starts the MAIN/LAUNCHER activity and lets the program
 * run on its own, printing which activity shows and saving a PNG of each screen it reaches to
 * target/screens/. No assertions: run it with `mvn -q test -Dtest=AppHost` (see README).
 * Settings (system properties): host.seconds (how long the program runs, simulated, default 30),
 * and the app's own host settings app.host.url / app.java.host.url / app.upgrade.host.url.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void run() {
        long seconds = Long.getLong("host.seconds", 30);
        File dir = new File("target/screens");
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        Device device = new Device();
        device.launch();
        String last = null;
        for (long t = 0; t < seconds * 1000; t += 100) {
            String now = device.describe();
            if (!now.equals(last)) {
                System.out.println("[host] " + (t / 1000.0) + " s: shows " + now);
                String name = device.current() == null ? "none" : device.current().getClass().getSimpleName();
                File png = device.screenshot(dir, name);
                if (png != null) {
                    System.out.println("[host] screen saved to " + png.getPath());
                }
                last = now;
            }
            device.run(100);
        }
        System.out.println("[host] after " + seconds + " s: " + device.describe());
    }
}
