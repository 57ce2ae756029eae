/*
 * Holds one static list of strings shared across the process. getItems returns that live list, not
 * a copy, so changes made through it show up in later calls.
 */
package obroto.com.picmephotolivetest.Util;

import java.util.ArrayList;

public class StringListStore {

    private static ArrayList<String> items = new ArrayList<>();

    public static ArrayList<String> getItems(){
        return items;
    }

    public static void addItem(String item){
        items.add(item);
    }

    public static void clearItems(){
        items.removeAll(items);
    }
}
