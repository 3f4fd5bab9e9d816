/*
 * Assigns CameraFragment's three bound view fields from the inflated layout by id, and sets them
 * back to null on unbind. The constructor runs from ButterKnife.bind in onCreateView. Each lookup
 * is required, so a layout that lacks one of these ids throws during binding.
 */
package com.ixletra.qrcode.pdf.scanner.camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.cameraview.CameraView;
import com.ixletra.qrcode.pdf.scanner.R;

public class CameraFragment_ViewBinding implements Unbinder {
  private CameraFragment target;

  public CameraFragment_ViewBinding(CameraFragment target, View source) {
    this.target = target;

    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera, "field 'mCameraView'", CameraView.class);
    target.mBgView = Utils.findRequiredView(source, R.id.take_pic_bg, "field 'mBgView'");
    target.mFocusView = Utils.findRequiredView(source, R.id.area_iv, "field 'mFocusView'");
  }

  @Override
  public void unbind() {
    CameraFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
    target.mBgView = null;
    target.mFocusView = null;
  }
}
