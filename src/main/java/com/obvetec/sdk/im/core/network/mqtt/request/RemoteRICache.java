/*
 * Remembers remote request ids for two minutes so that a resent message is handled only once.
 * putIfAbsent records an id with the current elapsed time and returns null when the id is new or
 * its entry has expired. It returns the id itself when that id was seen within CACHE_TIME. A
 * single scheduler thread calls clearTimeout every 30 seconds to drop expired entries, so a stale
 * entry can stay up to about two and a half minutes.
 */
package com.obvetec.sdk.im.core.network.mqtt.request;

import android.os.SystemClock;

import com.obvetec.sdk.im.core.utils.InternalLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class RemoteRICache {

    /**
     * 缓存时长
     */
    private static final int CACHE_TIME = 2 * 60 * 1000;
    /**
     * 检查周期
     */
    private static final int CHECK_INTERVAL = 30;

    private final Map<Integer, Long> cache = new ConcurrentHashMap<>(32);

    ScheduledExecutorService executor;

    public RemoteRICache() {
        executor = Executors.newScheduledThreadPool(1);
        executor.scheduleAtFixedRate(() -> {
            InternalLog.sDebug("RICache->当前数量:" + cache.size());
            clearTimeout();
            InternalLog.sDebug("RICache->清除缓存后:" + cache.size());
        }, CHECK_INTERVAL, CHECK_INTERVAL, TimeUnit.SECONDS);
    }

    public synchronized void clearTimeout() {
        Iterator<Map.Entry<Integer, Long>> it = cache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Long> entry = it.next();
            if (SystemClock.elapsedRealtime() - entry.getValue() > CACHE_TIME) {
                it.remove();
            }
        }
    }

    /**
     * Example: an id first seen at t=0 returns null, and the same id at t=60 s returns the id. At
     * t=130 s the entry is older than 120000 ms, so its time is reset and null is returned.
     */
    public synchronized Integer putIfAbsent(Integer RI) {
        Long cacheTime = cache.get(RI);
        if (cacheTime != null) {
            if (SystemClock.elapsedRealtime() - cacheTime > CACHE_TIME) {
                cache.put(RI, SystemClock.elapsedRealtime());
            } else {
                return RI;
            }
        } else {
            cache.put(RI, SystemClock.elapsedRealtime());
        }
        return null;
    }

    public synchronized void clearAll() {
        cache.clear();
    }
}
