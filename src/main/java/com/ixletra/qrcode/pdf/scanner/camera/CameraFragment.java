/*
 * Hosts a CameraView, opens it in onResume once camera and storage permissions are granted, and
 * closes it in onPause. takePicture starts a capture. The result comes back through the
 * CameraView.Callback, which posts a message so CameraHandler runs showShutterFeedback, then
 * passes the bytes to the registered PictureCallback. A camera error finishes the host activity. A
 * Camera2 failure also stores a preference that limits later instances to Camera1. The handler is
 * created in onCreateView and released in onDestroy, and the views are bound from the inflated
 * layout before the camera is configured.
 */
package com.ixletra.qrcode.pdf.scanner.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.cameraview.CameraView;
import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.base.BaseFragment;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.util.Logger;
import com.ixletra.qrcode.pdf.scanner.util.PermissionUtil;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * Camera screen that hands captured JPEG bytes to the PictureCallback set through
 * setPictureCallback. pictureCallback stays null until that call.
 */
public class CameraFragment extends BaseFragment implements CameraContract {
    @BindView(R.id.camera)
    CameraView mCameraView;
    @BindView(R.id.take_pic_bg)
    View mBgView;
    @BindView(R.id.area_iv)
    View mFocusView;

    /**
     * Created in onCreateView and set to null in onDestroy after its queued messages are dropped.
     */
    private CameraHandler handler;
    protected PictureCallback pictureCallback;

    /**
     * Registered on mCameraView in setupCamera, so every camera event below arrives through this
     * object.
     */
    private CameraView.Callback cameraListener = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            Logger.logDebug(tag, "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Logger.logDebug(tag, "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data, int orientation) {
            // Null data means no picture was delivered, so the user is told and the view runs the
            // same stop() then start() pair that onResume uses.
            if (data == null) {
                ToastUtil.showToast(getActivity(), R.string.photo_failure);
                cameraView.stop();
                cameraView.start();
                return;
            }
            // The message is handled later on the handler's thread. So the view is hidden now,
            // then shown by showShutterFeedback and hidden again 150 ms after that, which gives a
            // short flash once the picture arrives.
            handler.sendEmptyMessage(CameraHandler.WHAT_SHOW_BG);
            mBgView.setVisibility(View.GONE);
            Logger.logDebug(tag, "onPictureTaken " + data.length);
            // Only the bytes are forwarded; the orientation argument is not passed on.
            pictureCallback.onPictureTaken(data);
        }

        @Override
        public void a(float x, float y) {
        }

        @Override
        public void onStartTake() {
            Logger.logDebug(tag, "onStartTake");
        }

        @Override
        public void b() {
            // Leaves this screen before delegating to the default implementation.
            CameraFragment.this.exit();
            super.b();
        }

        @Override
        public void onCameraError(RuntimeException e) {
            // Any runtime error from the camera is logged and ends the host activity.
            // getActivity() is null once the fragment is detached, and then nothing is finished.
            Logger.logThrowable(tag, e);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onCamera2Failed() {
            // Stores the flag that setupCamera reads, so the next camera view set up here runs on
            // Camera1 only. The current screen closes rather than retrying in place.
            AppPrefs.getInstance().putBoolean("use_camera1", true);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prepareLayout();
        View res = inflater.inflate(R.layout.fragment_camera, container, false);
        // Binding must come before setupCamera, which dereferences mCameraView.
        ButterKnife.bind(this, res);
        setupCamera();
        // The handler is used only from onPictureTaken, which cannot fire before the camera is
        // started in onResume.
        handler = new CameraHandler(this);
        return res;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupCamera() {
        mCameraView.addCallback(cameraListener);
        mCameraView.setManualFocusable(true);
        // The stored flag defaults to false until onCamera2Failed() has stored true.
        mCameraView.setIsOnlyUseCamera1(AppPrefs.getInstance().getBoolean("use_camera1", false));
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug(tag, "onResume");
        // Checked before permissions, so a device with no usable camera leaves at once instead of
        // showing a permission prompt.
        if (!PermissionUtil.isCameraAvailable()) {
            ToastUtil.showToast(getActivity(), R.string.permission_deny);
            exit();
            return;
        }
        // Both permissions are needed. If either is missing, both are requested together.
        if (!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)
                || !PermissionUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    (permissions, grantResults) -> {
                        // A null or empty result array (an interrupted request) counts as denied.
                        boolean isPermissionGranted = grantResults != null && grantResults.length > 0;
                        if (grantResults != null) {
                            // Any single non-granted entry denies the whole request. For example,
                            // [GRANTED, DENIED] gives false and the screen exits.
                            for (int grantResult : grantResults) {
                                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                    isPermissionGranted = false;
                                    break;
                                }
                            }
                        }
                        // If permission granted open the camera else exit
                        if (isPermissionGranted) {
                            mCameraView.stop();
                            mCameraView.start();
                        } else {
                            this.exit();
                        }
                    });
        } else {
            // The permissions are already held, so the camera restarts without a prompt.
            mCameraView.stop();
            mCameraView.start();
        }
    }


    @Override
    public void onPause() {
        // Paired with the start() calls in onResume.
        mCameraView.stop();
        super.onPause();
    }

    @Override
    public void setFlash(int flashType) {
        mCameraView.setFlash(flashType);
    }

    private void prepareLayout() {

    }

    /**
     * Shows the background view and hides it again 150 ms later through the same handler, so
     * onDestroy also drops a pending hide.
     */
    public void showShutterFeedback() {
        mBgView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBgView.setVisibility(View.GONE);
            }
        }, 150);
    }

    @Override
    public void setPictureCallback(PictureCallback callback) {
        pictureCallback = callback;
    }

    @Override
    public void takePicture() {
        // Does nothing when the view is not bound or the camera is not yet open. Autofocus is
        // switched on before each capture.
        if (mCameraView != null && mCameraView.isCameraOpened()) {
            mCameraView.setAutoFocus(true);
            mCameraView.takePicture();
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops the pending shutter message and any delayed hide, so neither runs after
            // destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * Static, and holds the fragment through a WeakReference, so queued messages do not keep a
     * destroyed fragment alive. A message that arrives after the fragment is collected is ignored.
     */
    private static class CameraHandler extends Handler {

        /**
         * The only message code acted on; any other code is ignored.
         */
        public static int WHAT_SHOW_BG = 2;

        private WeakReference<CameraFragment> fragmentRef;

        private CameraHandler(CameraFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraFragment camFragment = fragmentRef == null ? null : fragmentRef.get();
            if (camFragment == null) {
                return;
            }

            if (msg.what == WHAT_SHOW_BG) {
                camFragment.showShutterFeedback();
            }
        }
    }
}
