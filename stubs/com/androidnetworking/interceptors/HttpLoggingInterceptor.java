// Stand-in for Fast Android Networking (com.androidnetworking): only the logging levels.
package com.androidnetworking.interceptors;

public class HttpLoggingInterceptor {
    public enum Level {
        /** Nothing. */
        NONE,
        /** Method, url, status and time. */
        BASIC,
        /** BASIC plus the headers. */
        HEADERS,
        /** HEADERS plus the bodies. */
        BODY
    }
}
