/*
 * Keeps RxJava Disposables in a concurrent map under string keys, so a caller can dispose one
 * subscription by key or all of them at once. Keys are either given by the caller or generated
 * from an atomic counter. dispose(key) leaves the entry in the map, so isDispose then answers from
 * the Disposable itself. Only disposeAll empties the map.
 */
package com.obvetec.sdk.base.rx;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CombineDispose {
    /**
     * The counter is incremented before each use, so the first generated key is "-2147483647".
     */
    private final AtomicInteger keyGeneration = new AtomicInteger(Integer.MIN_VALUE);
    private Map<String, Disposable> disposableMap = new ConcurrentHashMap<>();

    /**
     * An unknown key counts as disposed.
     */
    public boolean isDispose(String key) {
        Disposable disposable = disposableMap.get(key);
        if (disposable == null) {
            return true;
        }
        return disposable.isDisposed();
    }

    /**
     * Reusing a key disposes the subscription stored under it before it is replaced.
     */
    public void addDispose(String key, Disposable disposable) {
        dispose(key);
        disposableMap.put(key, disposable);
    }

    public String addDispose(Disposable disposable) {
        String key = String.valueOf(keyGeneration.incrementAndGet());
        disposableMap.put(key, disposable);
        return key;
    }

    public void dispose(String key) {
        Disposable disposable = disposableMap.get(key);
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public void disposeAll() {
        for (Map.Entry<String, Disposable> entry : disposableMap.entrySet()) {
            entry.getValue().dispose();
        }
        disposableMap.clear();
    }
}
