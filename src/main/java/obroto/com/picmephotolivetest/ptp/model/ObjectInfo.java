package obroto.com.picmephotolivetest.ptp.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The PTP ObjectInfo dataset of one object on the camera. captureDate keeps the PTP form
 * "YYYYMMDDThhmmss", optionally followed by tenths of a second and a zone.
 */
public class ObjectInfo {
    public int storageId;
    public int objectFormat;
    public String filename;
    public String captureDate;

    public ObjectInfo() {
    }

    /** Reads the dataset as a camera sends it in the data phase of GetObjectInfo. */
    public ObjectInfo(ByteBuffer b) {
        b.order(ByteOrder.LITTLE_ENDIAN);
        storageId = b.getInt();
        objectFormat = b.getShort() & 0xFFFF;
        // protection status, compressed size, thumb format and size, thumb and image pixel
        // sizes, bit depth, parent, association type and description, sequence number
        b.position(b.position() + 2 + 4 + 2 + 4 * 6 + 4 + 2 + 4 + 4);
        filename = readString(b);
        captureDate = readString(b);
    }

    /** A PTP string: a count of UTF-16 characters including the terminating null, then those. */
    public static String readString(ByteBuffer b) {
        int count = b.get() & 0xFF;
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            char c = b.getChar();
            if (c != 0) s.append(c);
        }
        return s.toString();
    }
}
