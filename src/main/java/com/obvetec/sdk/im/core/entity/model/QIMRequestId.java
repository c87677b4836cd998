package com.obvetec.sdk.im.core.entity.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Identifies one upload or download so it can be cancelled later. Ids are unique within the
 * process and compare by value, so they work as map keys.
 */
public final class QIMRequestId {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final long id;

    private QIMRequestId(long id) {
        this.id = id;
    }

    public static QIMRequestId generateRequestId() {
        return new QIMRequestId(SEQUENCE.incrementAndGet());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof QIMRequestId && ((QIMRequestId) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
