package obroto.com.picmephotolivetest.ptp.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's storages (memory cards) in the order the camera reported them.
 */
public class StorageAdapter {
    private final List<Integer> handles = new ArrayList<>();

    /** A storage reported again is not added twice. */
    public void add(int handle) {
        if (!handles.contains(handle)) handles.add(handle);
    }

    public int getCount() {
        return handles.size();
    }

    public int getItemHandle(int position) {
        return handles.get(position);
    }
}
