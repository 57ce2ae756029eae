/*
 * Runs one row through ImageDatabase's insert, query, update and delete helpers on the images
 * table. Each helper takes parallel arrays of column names and values, so the arrays must line up
 * index by index. Queries return rows as maps keyed by column name. The singleton is opened first
 * and polled until its database handle exists.
 */
package obroto.com.picmephotolivetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import obroto.com.picmephotolivetest.Util.ImageDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageDatabaseTest {

    private static ImageDatabase openDatabase() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ImageDatabase db = ImageDatabase.getInstance(context);
        // The database opens on a background thread.
        for (int i = 0; i < 200 && db.getDatabase() == null; i++) {
            Thread.sleep(10);
        }
        return db;
    }

    @Test
    public void rowIsInsertedQueriedUpdatedAndDeleted() throws Exception {
        ImageDatabase db = openDatabase();
        String[] keys = {"name", "state", "roomId", "imageId", "uploadTime"};

        assertTrue(db.insertArrays("images", keys, new Object[]{"IMG_01.jpg", 0, 7, 42, "1700000000000"}));
        Map row = db.queryFirst("select * from images where name = ?", new String[]{"IMG_01.jpg"});
        // assertEquals boxes the int to Integer, so these checks pass only if the map holds
        // Integer values, while uploadTime stays a String.
        assertEquals(0, row.get("state"));
        assertEquals(42, row.get("imageId"));
        assertEquals("1700000000000", row.get("uploadTime"));

        // Sets state to 3 on the row whose name matches; the where columns and values are parallel
        // arrays as well.
        assertTrue(db.updateArrays("images", new String[]{"state"}, new Object[]{3}, new String[]{"name"}, new String[]{"IMG_01.jpg"}));
        assertEquals(3, db.queryFirst("select state from images where name = ?", new String[]{"IMG_01.jpg"}).get("state"));

        assertTrue(db.deleteArrays("images", new String[]{"name"}, new String[]{"IMG_01.jpg"}));
        // No rows remain after the delete, so the table held nothing apart from the inserted row.
        assertTrue(db.queryList("select * from images", null).isEmpty());
    }
}
