/*
 * Serializable tag record holding a name, live id, own id, sort order and photo count.
 */
package obroto.com.picmephotolivetest.Model;

import java.io.Serializable;

public class TagModel implements Serializable {
    public String tagName ="";
    public int liveId;
    public int id;
    public int ord;
    public int photoCount =0;
}
