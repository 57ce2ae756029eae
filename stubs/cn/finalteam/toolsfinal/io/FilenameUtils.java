// Stand-in for the file-name helpers that ship with GalleryFinal (cn.finalteam.toolsfinal.io), which
// no registry here serves: the last segment of a path, and its extension.
package cn.finalteam.toolsfinal.io;

public class FilenameUtils {

    /** The file name after the last separator, e.g. "/a/b.jpg" gives "b.jpg"; null stays null. */
    public static String getName(String path) {
        if (path == null) return null;
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /** The extension without its dot, e.g. "/a/b.jpg" gives "jpg"; "" when the name has none. */
    public static String getExtension(String path) {
        String name = getName(path);
        if (name == null) return null;
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }
}
