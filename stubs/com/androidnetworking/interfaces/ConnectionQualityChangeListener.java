// Stand-in for Fast Android Networking (com.androidnetworking): told on the main thread when the
// measured connection quality changes.
package com.androidnetworking.interfaces;

import com.androidnetworking.common.ConnectionQuality;

public interface ConnectionQualityChangeListener {
    void onChange(ConnectionQuality currentConnectionQuality, int currentBandwidth);
}
