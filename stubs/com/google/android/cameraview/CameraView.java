// Stand-in for the unserved CameraView fork (com.google.android.cameraview.CameraView), which drives
// the device camera. Start/stop report opened/closed; taking a picture delivers the JPEG bytes of the
// file named by the system property "cameraview.picture", else a blank white JPEG frame.
// Members have the library's names, or for the fork's own events the names their use shows; the
// events a(float, float) and b() keep the callers' names, as their use does not show a meaning.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View
{
    /**
     * The system property naming a JPEG file that a taken picture delivers.
     */
    public static final String PICTURE_PROPERTY = "cameraview.picture";

    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean opened;

    public CameraView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Adds a callback.
     */
    public void addCallback(Callback callback)
    {
        callbacks.add(callback);
    }

    /**
     * Starts (opens) the camera.
     */
    public void start()
    {
        opened = true;
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (Callback callback : new ArrayList<>(callbacks))
                {
                    callback.onCameraOpened(CameraView.this);
                }
            }
        });
    }

    /**
     * Stops (closes) the camera.
     */
    public void stop()
    {
        if (!opened)
        {
            return;
        }
        opened = false;
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (Callback callback : new ArrayList<>(callbacks))
                {
                    callback.onCameraClosed(CameraView.this);
                }
            }
        });
    }

    /**
     * Whether the camera is open.
     */
    public boolean isCameraOpened()
    {
        return opened;
    }

    /**
     * Takes a picture: reports the start, then the JPEG bytes (null when the file cannot be read).
     */
    public void takePicture()
    {
        if (!opened)
        {
            return;
        }
        final byte[] data = pictureData();
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (Callback callback : new ArrayList<>(callbacks))
                {
                    callback.onStartTake();
                }
                for (Callback callback : new ArrayList<>(callbacks))
                {
                    callback.onPictureTaken(CameraView.this, data, 0);
                }
            }
        });
    }

    private byte[] pictureData()
    {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path != null && !path.isEmpty())
        {
            try
            {
                return Files.readAllBytes(new File(path).toPath());
            }
            catch (IOException e)
            {
                return null;
            }
        }
        int width = getWidth() > 0 ? getWidth() : 1200;
        int height = getHeight() > 0 ? getHeight() : 1600;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return out.toByteArray();
    }

    // The flash is only stored; it, autofocus and the camera API choice have no effect: there is
    // no camera.

    private int flash;

    public void setFlash(int flash)
    {
        this.flash = flash;
    }

    public int getFlash()
    {
        return flash;
    }

    public void setAutoFocus(boolean autoFocus)
    {
    }

    public void setManualFocusable(boolean manualFocusable)
    {
    }

    public void setIsOnlyUseCamera1(boolean onlyUseCamera1)
    {
    }

    /**
     * Camera events. The stand-in reports opened, closed, the start of a take and the picture; it
     * never reports the others.
     */
    public abstract static class Callback
    {
        /** The camera opened. */
        public void onCameraOpened(CameraView cameraView)
        {
        }

        /** The camera closed. */
        public void onCameraClosed(CameraView cameraView)
        {
        }

        /** A picture was taken: JPEG data (null when none) and its orientation in degrees. */
        public void onPictureTaken(CameraView cameraView, byte[] data, int orientation)
        {
        }

        /** A focus point. */
        public void a(float x, float y)
        {
        }

        /** A take started. */
        public void onStartTake()
        {
        }

        public void b()
        {
        }

        /** A camera error. */
        public void onCameraError(RuntimeException e)
        {
        }

        /** Camera2 failed; Camera1 should be used. */
        public void onCamera2Failed()
        {
        }
    }
}
