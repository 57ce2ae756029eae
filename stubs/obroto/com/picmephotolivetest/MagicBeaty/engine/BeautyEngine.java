/*
 * Stand-in for the beauty-filter engine of the picture enhancement, a native GL image filter that
 * cannot be had here. It keeps the pictures as they are and lets the code around it run.
 */
package obroto.com.picmephotolivetest.MagicBeaty.engine;

public class BeautyEngine {
    private static BeautyEngine instance;

    public static synchronized BeautyEngine getInstance() {
        if (instance == null) instance = new BeautyEngine();
        return instance;
    }

    public void destroy() {
        synchronized (BeautyEngine.class) {
            if (instance == this) instance = null;
        }
    }
}
