/*
 * Declares what a camera screen must supply: its Camera, a way to install the SessionView it
 * shows, and the CameraSettings in use.
 */
package obroto.com.picmephotolivetest.ptp.view;

import android.support.v7.app.AppCompatActivity;

import obroto.com.picmephotolivetest.CameraSettings;
import obroto.com.picmephotolivetest.ptp.Camera;

/**
 * A screen that works with the connected camera.
 */
public abstract class SessionActivity extends AppCompatActivity {

    public abstract Camera getCamera();

    public abstract void setSessionView(SessionView view);

    public abstract CameraSettings getSettings();
}
