/*
 * Serializable pairing of one image id with its list of TagModel entries; the list stays null
 * until it is assigned.
 */
package obroto.com.picmephotolivetest.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageMapBox implements Serializable {
    public int imageId;
    public ArrayList<TagModel> tagModels;
}
