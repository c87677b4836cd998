/*
 * Produces request ids from 100000000 to 199999999 by adding a random offset below 100000000 to a
 * fixed base; SocketRequestFactory uses that range to tell replies to its own calls apart.
 * generateByStore redraws until the id is not already in use and records it, and releaseStoreId or
 * clear free ids again.
 */
package com.obvetec.sdk.im.core.network.mqtt.request;

import java.util.Hashtable;

public class RIGeneration {

    private static Hashtable<Integer, Integer> inUseRIs = new Hashtable<Integer, Integer>();

    public static synchronized int generateByStore() {
        return _generateByStore();
    }

    private static int _generateByStore() {
        int ri = RIGeneration.generate();
        // contains checks values, which works because each entry maps an id to itself.
        if (inUseRIs.contains(ri)) {
            System.out.println("RI生成遇到重复id->" + ri);
            return _generateByStore();
        } else {
            inUseRIs.put(ri, ri);
            return ri;
        }
    }

    public static synchronized void releaseStoreId(int ri) {
        inUseRIs.remove(ri);
    }

    public static synchronized void clear() {
        inUseRIs.clear();
    }

    public static int generate() {
        int base = 100000000;
        int random = (int) (Math.random() * 100000000);
        return base + random;
    }
}
