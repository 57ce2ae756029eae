package obroto.com.picmephotolivetest.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PriceMapBuilder {

    /**
     * Reads an order's payItems, a JSON object of label to price, into a map. Null or unreadable
     * text gives an empty map, never null.
     */
    public static Map buildPriceMap(String payItems) {
        Map<String, Object> prices = new HashMap<>();
        if (payItems == null || payItems.isEmpty()) {
            return prices;
        }
        try {
            JSONObject json = new JSONObject(payItems);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                prices.put(key, json.get(key));
            }
        } catch (JSONException e) {
            RemoteLog.logTemp("payItems:" + e.getMessage());
        }
        return prices;
    }
}
