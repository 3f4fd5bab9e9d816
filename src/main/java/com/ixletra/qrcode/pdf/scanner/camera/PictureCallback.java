/*
 * Receives the bytes of a picture once the camera has delivered them.
 */
package com.ixletra.qrcode.pdf.scanner.camera;

public interface PictureCallback {
    void onPictureTaken(byte[] data);
}
