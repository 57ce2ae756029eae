// Stand-in for Fast Android Networking (com.androidnetworking): a listener called back on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface JSONObjectRequestListener {
    void onResponse(org.json.JSONObject response);

    void onError(ANError anError);
}
