/*
 * Pairs a view that is told each saved photo's path with the PhotoCallback that saves picture
 * bytes under a name.
 */
package com.ixletra.qrcode.pdf.scanner.camera;

import com.ixletra.qrcode.pdf.scanner.base.BaseView;

public interface CameraPresenterContract {

    interface CameraPresenterView extends BaseView<PhotoCallback> {
        void onPhotoSaved(String photoPath);
    }

    interface PhotoCallback {
        void savePicture(byte[] data, String imageName);
    }
}
