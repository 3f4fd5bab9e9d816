/*
 * Declares the operations a camera screen offers: capture, flash mode and picture delivery.
 */
package com.ixletra.qrcode.pdf.scanner.camera;

interface CameraContract {
    void takePicture();
    void setFlash(int flash);
    void setPictureCallback(PictureCallback callback);
}
