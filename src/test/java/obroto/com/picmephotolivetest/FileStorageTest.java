/*
 * Checks FileStorage's text round trip in the app's private file area. writeFile with MODE_PRIVATE
 * replaces a file's contents and MODE_APPEND adds to them. readFile returns the whole text, or an
 * empty string for a file that does not exist.
 */
package obroto.com.picmephotolivetest;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void writtenTextIsReadBackReplacedOrAppendedByMode() {
        FileStorage.writeFile("第一行", context, FileStorage.CACHE_FILE, Context.MODE_PRIVATE);
        assertEquals("第一行", FileStorage.readFile(context, FileStorage.CACHE_FILE));

        // Append keeps the first write, so the read gives the two texts joined.
        FileStorage.writeFile("+more", context, FileStorage.CACHE_FILE, Context.MODE_APPEND);
        assertEquals("第一行+more", FileStorage.readFile(context, FileStorage.CACHE_FILE));

        FileStorage.writeFile("new", context, FileStorage.CACHE_FILE, Context.MODE_PRIVATE);
        assertEquals("new", FileStorage.readFile(context, FileStorage.CACHE_FILE));
    }

    @Test
    public void longChineseTextIsReadBackWhole() {
        // Four characters repeated 300 times is 1200 characters, 3600 bytes in UTF-8, and all of
        // them must come back unchanged.
        String text = "直播相册".repeat(300);
        FileStorage.writeFile(text, context, FileStorage.CACHE_FILE, Context.MODE_PRIVATE);
        assertEquals(text, FileStorage.readFile(context, FileStorage.CACHE_FILE));
    }

    @Test
    public void missingFileReadsAsEmpty() {
        // A missing file reads as an empty string, not null or an exception.
        assertEquals("", FileStorage.readFile(context, "absent.txt"));
    }
}
