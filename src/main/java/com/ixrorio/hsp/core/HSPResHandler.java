/*
 * Receives an SDK call's outcome; the callers shown pass null for the context and the data.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

public interface HSPResHandler {
    void onReceive(Object context, HSPResult result, byte[] data);
}
