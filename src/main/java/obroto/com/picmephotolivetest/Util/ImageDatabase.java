/*
 * Gives process-wide access to a SQLite database named img.db at version 1. It holds one images
 * table, with a name, state, tag, roomId, imageId and upload time for each row. Opening, creation
 * and upgrade are left to BaseDatabase, which reads the SQL, version and name from the overrides
 * here.
 */
package obroto.com.picmephotolivetest.Util;

import android.content.Context;

import obroto.com.picmephotolivetest.BaseDatabase;

public class ImageDatabase extends BaseDatabase {

    /**
     * Declared volatile so the double-checked lock in getInstance never hands out a half-built
     * instance.
     */
    private static volatile ImageDatabase instance;

    private ImageDatabase(Context context) {
        super(context);
    }

    public static ImageDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (BaseDatabase.class) {
                if (instance == null) {
                    instance = new ImageDatabase(context);
                    // Opening starts asynchronously, so the returned instance may not yet have an
                    // open database.
                    if (instance.getDatabase() == null || !instance.getDatabase().isOpen()) {
                        instance.openDatabaseAsync();
                    }
                }
            }
        }
        return instance;
    }


    @Override
    protected String[] getCreateSqls(Context context) {
        return new String[] {
                "CREATE TABLE images (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "name TEXT," +
                        "state INTEGER," +
                        "tag INTEGER," +
                        "roomId INTEGER," +
                        "imageId INTEGER," +
                        "uploadTime TEXT)"

        };
    }

    @Override
    protected String[] getUpgradeSqls(Context context) {
        // Empty because there is only version 1. A schema change needs a higher version and its
        // statements here.
        return new String[0];
    }

    @Override
    protected int getVersion(Context context) {
        return 1;
    }

    @Override
    protected String getDatabaseName(Context context) {
        return "img.db";
    }
}
