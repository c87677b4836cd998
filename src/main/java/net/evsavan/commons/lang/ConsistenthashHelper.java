/*
 * Maps keys to nodes by consistent hashing. Each added node is placed at virtualCount points on an
 * int ring, each point the MurmurHash of the node name plus an index suffix. A key goes to the
 * first point at or after its own hash, wrapping past the largest. Every method that reads or
 * changes the two collections, except isEmpty, is synchronized.
 */
package net.evsavan.commons.lang;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class ConsistenthashHelper {
    
    private final int virtualCount;
    private final SortedMap<Integer, String> virtualNodes;
    private final Set<String> sourceNodes;

    public ConsistenthashHelper() {
        this(200);
    }

    public ConsistenthashHelper(int virtualCount) {
        this.virtualCount = virtualCount;
        virtualNodes = new TreeMap<>();
        sourceNodes = new HashSet<>();
    }

    public boolean isEmpty() {
        return sourceNodes.isEmpty();
    }

    public synchronized void clear() {
        sourceNodes.clear();
        virtualNodes.clear();
    }

    public synchronized Set<String> nodesSnapshoot() {
        return new HashSet<>(sourceNodes);
    }

    public synchronized void add(String node) {
        // A node already present is ignored, so adding it twice does not place its points again.
        if (!sourceNodes.contains(node)) {
            sourceNodes.add(node);
            for (int i = 0; i < virtualCount; i++) {
                // If this hash equals a point already on the ring, put replaces that point's
                // earlier owner.
                virtualNodes.put(hash(node, i), node);
            }
        }
    }

    public synchronized void remove(String node) {
        sourceNodes.remove(node);
        for (int i = 0; i < virtualCount; i++) {
            virtualNodes.remove(hash(node, i));
        }
    }

    public synchronized String get(String key) {
        if (virtualNodes.isEmpty()) {
            // With no points, as after clear or when virtualCount is 0, there is no node to
            // return.
            return null;
        }
        int hashcode = hashcode(key);

        String node = virtualNodes.get(hashcode);
        if (node == null) {
            // next virtual node on the ring, wrapping around to the first one
            SortedMap<Integer, String> tail = virtualNodes.tailMap(hashcode);
            // tailMap includes a key equal to hashcode; when no point is at or above it, the
            // lookup wraps to the smallest point.
            int k = tail.isEmpty() ? virtualNodes.firstKey() : tail.firstKey();
            node = virtualNodes.get(k);
        }
        return node;
    }

    private int hash(String node, int i) {
        return hashcode(node + "&&VN" + String.valueOf(i));
    }

    private int hashcode(String key) {
        return MurmurHash.hash32(key);
    }

}
