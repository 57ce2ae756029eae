/*
 * Resolves a uri to a file-system path. getPath picks a route by scheme and authority: file uris
 * give their own path, external-storage documents are rebuilt under the external storage
 * directory, and media documents and plain content uris go through queryData, which reads the
 * _data column of the first matching row. Unhandled schemes and authorities give null.
 */
package obroto.com.picmephotolivetest.Util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtil {

    /** The file-system path of a file:// or content:// uri (media or documents), or null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form type:rest, such as "image:42". split[0] picks the table
            // or volume, and split[1] is the row id or the relative path.
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
                case "com.android.providers.media.documents":
                    Uri table = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // Types other than video and audio fall back to the images table, so
                    // "image:42" queries that table with _id=42.
                    return queryData(context, table, "_id=?", new String[]{split[1]});
                default:
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        // try-with-resources closes the cursor and tolerates a null one. A query or column failure
        // is logged and yields null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            RemoteLog.logTemp("UriUtil:" + e.getMessage());
        }
        return null;
    }
}
