// Stand-in for the unserved CameraView fork (com.google.android.cameraview.CameraView), which drives
// the device camera. Start/stop report opened/closed; taking a picture delivers the JPEG bytes of the
// file named by the system property "cameraview.picture", else a blank white JPEG frame.
// Member names are the ones the callers use.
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

    private final List<a_2> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean opened;

    public CameraView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Adds a callback.
     */
    public void a(a_2 callback)
    {
        callbacks.add(callback);
    }

    /**
     * Starts (opens) the camera.
     */
    public void a()
    {
        opened = true;
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (a_2 callback : new ArrayList<>(callbacks))
                {
                    callback.a(CameraView.this);
                }
            }
        });
    }

    /**
     * Stops (closes) the camera.
     */
    public void b()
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
                for (a_2 callback : new ArrayList<>(callbacks))
                {
                    callback.b(CameraView.this);
                }
            }
        });
    }

    /**
     * Whether the camera is open.
     */
    public boolean c()
    {
        return opened;
    }

    /**
     * Takes a picture: reports the start, then the JPEG bytes (null when the file cannot be read).
     */
    public void d()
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
                for (a_2 callback : new ArrayList<>(callbacks))
                {
                    callback.a();
                }
                for (a_2 callback : new ArrayList<>(callbacks))
                {
                    callback.a(CameraView.this, data, 0);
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
     * Camera events. The stand-in reports a(CameraView) opened, b(CameraView) closed, a() start of
     * a take and a(CameraView, byte[], int) the picture; it never reports the others.
     */
    public abstract static class a_2
    {
        /** The camera opened. */
        public void a(CameraView cameraView)
        {
        }

        /** The camera closed. */
        public void b(CameraView cameraView)
        {
        }

        /** A picture was taken: JPEG data (null when none) and its orientation in degrees. */
        public void a(CameraView cameraView, byte[] data, int orientation)
        {
        }

        /** A focus point. */
        public void a(float x, float y)
        {
        }

        /** A take started. */
        public void a()
        {
        }

        public void b()
        {
        }

        /** A camera error. */
        public void a(RuntimeException e)
        {
        }

        /** Camera2 failed; Camera1 should be used. */
        public void c()
        {
        }
    }
}
