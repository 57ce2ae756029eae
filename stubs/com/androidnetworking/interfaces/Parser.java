// Stand-in for Fast Android Networking (com.androidnetworking): turns a response body into an object.
package com.androidnetworking.interfaces;

public interface Parser<F, T> {
    T convert(F value) throws Exception;

    abstract class Factory {
    }
}
