/*
 * Writes and reads whole text files in the app's private files directory through
 * Context.openFileOutput and openFileInput, using the platform default charset both ways. Errors
 * are printed and swallowed: writeFile gives no sign of failure, and readFile returns an empty
 * string for a missing file.
 */
package obroto.com.picmephotolivetest;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileStorage {

    public final static String CACHE_FILE = "docs_cache.txt";

    /**
     * 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
     */
    public final static int CACHE_EXPIRE_MS = 5 * 60 * 1000;

    /**
     * The mode goes straight to openFileOutput, so Context.MODE_PRIVATE replaces the file and
     * Context.MODE_APPEND adds to its end.
     */
    public static void writeFile(String content, Context context, String fileName, int mode) {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(fileName, mode);
            outputStream.write(content.getBytes());
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readFile(Context context, String fileName){
        FileInputStream inputStream = null;
        StringBuffer buffer = new StringBuffer();
        try {
            inputStream = context.openFileInput(fileName);

            InputStreamReader reader = new InputStreamReader(inputStream);
            char[] arr = new char[1024];
            int len = 0;
            // Reads up to 1024 chars at a time and appends only the len chars actually read. An
            // IOException partway through leaves the text read so far, and that partial text is
            // returned.
            while((len = reader.read(arr)) != -1){
                buffer.append(arr, 0, len);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (buffer != null) {
            return buffer.toString();
        }
        return null;
    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
