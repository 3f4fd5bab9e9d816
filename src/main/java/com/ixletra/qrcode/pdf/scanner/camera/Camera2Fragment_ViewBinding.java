/*
 * ButterKnife binder that fills Camera2Fragment's mBgView from the view with id take_pic_bg in
 * source, and clears that field again on unbind.
 */
package com.ixletra.qrcode.pdf.scanner.camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;

public class Camera2Fragment_ViewBinding implements Unbinder {
  private Camera2Fragment target;

  public Camera2Fragment_ViewBinding(Camera2Fragment target, View source) {
    this.target = target;

    target.mBgView = Utils.findRequiredView(source, R.id.take_pic_bg, "field 'mBgView'");
  }

  @Override
  public void unbind() {
    Camera2Fragment target = this.target;
    // A second unbind throws, because the first call drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBgView = null;
  }
}
