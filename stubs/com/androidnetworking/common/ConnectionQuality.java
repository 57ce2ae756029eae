// Stand-in for Fast Android Networking (com.androidnetworking): the connection quality measured
// from the responses so far.
package com.androidnetworking.common;

public enum ConnectionQuality {
    POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN;

    /** Quality for a bandwidth in kbit/s. */
    public static ConnectionQuality of(int kbps) {
        if (kbps <= 0) return UNKNOWN;
        if (kbps < 150) return POOR;
        if (kbps < 550) return MODERATE;
        if (kbps < 2000) return GOOD;
        return EXCELLENT;
    }
}
