// Stand-in for the picture selector library's PictureThreadUtils (the customised 2.x is not
// served by any registry).
package com.luck.picture.lib.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PictureThreadUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static ExecutorService ioPool;

    private PictureThreadUtils() {
    }

    /**
     * Runs at once when already on the UI thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    /**
     * Runs file and MediaStore work off the UI thread.
     */
    public static synchronized void executeByIo(Runnable runnable) {
        if (ioPool == null) {
            ioPool = Executors.newCachedThreadPool();
        }
        ioPool.execute(runnable);
    }
}
