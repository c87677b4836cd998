/*
 * Mutable progress: percent done in process, and total bytes in total, or 100 for an empty body.
 */
package com.obvetec.sdk.base.network.download;

public class ProcessModel {
    public int process;
    public long total;
}
