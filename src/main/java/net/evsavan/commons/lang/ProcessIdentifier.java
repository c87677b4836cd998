package net.evsavan.commons.lang;

/**
 * Supplies a short id of the running process.
 */
public interface ProcessIdentifier {

    short processId();
}
