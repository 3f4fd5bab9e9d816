/*
 * Writes captured picture bytes to a file in the camera directory off the main thread, then
 * reports the outcome to the view on the main thread. savePicture wraps writeFile in an Observable
 * subscribed on the io scheduler. writeFile emits the absolute path when the file exists
 * afterwards, or an error otherwise. The subscriber turns these into onPhotoSaved(path) or
 * onPhotoSaved(null). The constructor registers this saver as the view's presenter, which lets the
 * view call savePicture.
 */
package com.ixletra.qrcode.pdf.scanner.camera;

import android.util.Log;

import com.ixletra.qrcode.pdf.scanner.util.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class PhotoSaver implements CameraPresenterContract.PhotoCallback {

    private final CameraPresenterContract.CameraPresenterView view;
    private final String tag = getClass().getSimpleName();

    public PhotoSaver(CameraPresenterContract.CameraPresenterView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void savePicture(final byte[] data, final String fileName) {
        // Each call is a separate subscription whose Disposable is not kept, so nothing here
        // cancels a save once it has started.
        Observable.create((ObservableOnSubscribe<String>) (emitter) -> writeFile(fileName, data, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((path) -> notifySuccess(path),
                        (e) -> notifyError(e));
    }

    private void writeFile(String fileName, byte[] data, ObservableEmitter<String> emitter) {
        File dir = FileUtils.getCameraDir();
        // Example: fileName "page1" gives page1.jpg in the camera directory. An existing file with
        // that name is deleted first, so a repeated name replaces the old picture.
        File file = new File(dir, fileName + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(data);
            os.close();
        } catch (IOException e) {
            // A partly written file is deleted. Success or failure is decided by whether the file
            // exists afterwards.
            Log.w(tag, "Cannot write to " + file, e);
            file.delete();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (file.exists()) {
                Log.d(tag, "file path:" + file.getAbsolutePath() + "\n file exist:" + file.exists());
            }
        }
        if (file.exists()) {
            emitter.onNext(file.getAbsolutePath());
        } else {
            // The error carries no message; the subscriber uses it only to report null.
            emitter.onError(new Throwable());
        }
    }

    private void notifySuccess(String path) {
        view.onPhotoSaved(path);
    }

    /**
     * The view gets null as the failure signal, and the throwable itself is not passed on.
     */
    private void notifyError(final Throwable e) {
        view.onPhotoSaved(null);
    }
}
