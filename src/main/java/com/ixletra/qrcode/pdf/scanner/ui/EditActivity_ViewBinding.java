/*
 * Binds EditActivity's three required views from the given root by id, throwing if one is missing
 * or has the wrong type. unbind nulls them and clears the target, so a second unbind throws
 * IllegalStateException.
 */
package com.ixletra.qrcode.pdf.scanner.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.view.TopBar;

public class EditActivity_ViewBinding implements Unbinder {
  private EditActivity target;

  public EditActivity_ViewBinding(EditActivity target, View source) {
    this.target = target;

    target.mFilterView = Utils.findRequiredViewAsType(source, R.id.filter_view, "field 'mFilterView'", ImageView.class);
    target.mCropView = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'mCropView'", ImageView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTopBar'", TopBar.class);
  }

  @Override
  public void unbind() {
    EditActivity target = this.target;
    // Because target is cleared just below, this guard catches a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFilterView = null;
    target.mCropView = null;
    target.mTopBar = null;
  }
}
