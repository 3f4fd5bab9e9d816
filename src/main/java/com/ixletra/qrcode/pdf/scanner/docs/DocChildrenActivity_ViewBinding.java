/*
 * Binds the views in DocChildrenActivity's layout to the activity's fields and sends clicks on the
 * word, album and camera buttons to `clickWord`, `clickAlbum` and `clickCamera` through debouncing
 * listeners. The constructor resolves every required view, and the three clickable views are kept
 * so `unbind` can remove their listeners. `unbind` nulls the target's fields and works only once.
 */
package com.ixletra.qrcode.pdf.scanner.docs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;

public class DocChildrenActivity_ViewBinding implements Unbinder {
  private DocChildrenActivity target;

  private View mainAlbumView;

  private View mainCameraView;

  private View mainWordView;

  public DocChildrenActivity_ViewBinding(final DocChildrenActivity target, View source) {
    this.target = target;

    View view;
    // `findRequiredView` throws when the id is missing from the layout, and the description names
    // the field for the error message.
    target.vShadow = Utils.findRequiredView(source, R.id.v_shadow, "field 'vShadow'");
    view = Utils.findRequiredView(source, R.id.main_word, "field 'mainWord' and method 'clickWord'");
    target.mainWord = Utils.castView(view, R.id.main_word, "field 'mainWord'", ImageView.class);
    mainWordView = view;
    // ButterKnife's debouncing listener suppresses rapid repeated clicks, so a double tap does not
    // start the chooser or a request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickWord();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_album, "field 'mainAlbum' and method 'clickAlbum'");
    target.mainAlbum = Utils.castView(view, R.id.main_album, "field 'mainAlbum'", ImageView.class);
    mainAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAlbum();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_camera, "field 'mainCamera' and method 'clickCamera'");
    target.mainCamera = Utils.castView(view, R.id.main_camera, "field 'mainCamera'", ImageView.class);
    mainCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCamera();
      }
    });
    target.docChildrenContent = Utils.findRequiredViewAsType(source, R.id.doc_children_content, "field 'docChildrenContent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    DocChildrenActivity target = this.target;
    // A second call to `unbind` throws because the target was already cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vShadow = null;
    target.mainWord = null;
    target.mainAlbum = null;
    target.mainCamera = null;
    target.docChildrenContent = null;

    // Listeners are detached so the views stop referring to the activity through the anonymous
    // listeners.
    mainWordView.setOnClickListener(null);
    mainWordView = null;
    mainAlbumView.setOnClickListener(null);
    mainAlbumView = null;
    mainCameraView.setOnClickListener(null);
    mainCameraView = null;
  }
}
