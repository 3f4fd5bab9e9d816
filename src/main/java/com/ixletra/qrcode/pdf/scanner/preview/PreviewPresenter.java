/*
 * Removes a batch of Doc entries for the preview screen. Unless the options say to keep them,
 * their database rows are deleted in one transaction. When the options' mode is 0, their image
 * files are also deleted on an IO-scheduler thread. The presenter attaches itself to its view in
 * the constructor. Database errors are only logged, so they do not stop the file deletion.
 */
package com.ixletra.qrcode.pdf.scanner.preview;

import android.text.TextUtils;

import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.greendao.DaoException;

/**
 * Registers itself with the given view as soon as it is built.
 */
public class PreviewPresenter implements PreviewContract.Presenter {

  private final PreviewContract.View2 view;
  private final String tag = getClass().getSimpleName();

  public PreviewPresenter(PreviewContract.View2 view) {
    this.view = view;
    this.view.setPresenter(this);
  }

  public void removeDocs(ArrayList<Doc> docs, PreviewOptions options) {
    // A null or empty list does nothing at all: no database call and no file work.
    if (docs != null && docs.size() > 0) {

      if (!options.keepDocs) {
        try {
          MainApplication.getInstance().getDaoSession().getDocDao()
              .deleteInTx(docs);
        } catch (DaoException e) {
          Logger.logErrorWithMessage(tag, "db do not contains this data", e);
        } catch (Exception e) {
          Logger.logThrowable(tag, e);
        }
      }
      if (options.mode == 0) {
        // Deletion runs on Schedulers.io() and its result is observed on the Android main thread.
        // onFilesDeleted does nothing with the result.
        Observable.create((ObservableOnSubscribe<Object>) e -> deleteFiles(docs, e)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> onFilesDeleted(result));
      }
    }
  }

  private static void onFilesDeleted(Object o) {
  }

  /**
   * For each non-null doc, gathers whichever of the crop, origin and temp paths are non-empty and
   * hands the gathered list to FileUtils.deleteFiles. Null docs and empty or null paths are
   * skipped.
   */
  private static void deleteFiles(ArrayList<Doc> docs, ObservableEmitter e) {
    final ArrayList<String> paths = new ArrayList<>();
    for (Doc doc : docs) {
      if (doc != null) {
        if (!TextUtils.isEmpty(doc.cropPath)) {
          paths.add(doc.cropPath);
        }
        if (!TextUtils.isEmpty(doc.originPath)) {
          paths.add(doc.originPath);
        }
        if (!TextUtils.isEmpty(doc.tempPath)) {
          paths.add(doc.tempPath);
        }
      }
      if (paths.size() > 0) {
        FileUtils.deleteFiles(paths);
      }
    }
  }

}
