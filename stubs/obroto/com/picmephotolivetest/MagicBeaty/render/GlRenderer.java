/*
 * Stand-in for the OpenGL renderer that draws pictures through the beauty filter. A renderer
 * cannot be had here: this one hands each picture back unchanged and lets the code around it run.
 */
package obroto.com.picmephotolivetest.MagicBeaty.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import obroto.com.picmephotolivetest.MagicBeaty.engine.BeautyEngine;

public class GlRenderer {

    public GlRenderer(Context context, GLSurfaceView surfaceView) {
    }

    /** The picture drawn through the engine's filter. */
    public Bitmap render(BeautyEngine engine, Bitmap source) {
        return source;
    }

    public void release() {
    }
}
