/*
 * Connects CameraActivity's annotated fields to views in the activity layout through ButterKnife.
 * The constructor looks up each id in source, checks its type and assigns the field; unbind clears
 * every field again. A missing view or a wrong type makes the lookup throw, with the field name in
 * the message.
 */
package com.ixletra.qrcode.pdf.scanner.camera;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;

public class CameraActivity_ViewBinding implements Unbinder {
  private CameraActivity target;

  /**
   * Runs when ButterKnife.bind is called in onCreate, after setContentView. It fills the fields
   * that bindClickListeners and refreshModeViews then use.
   */
  public CameraActivity_ViewBinding(CameraActivity target, View source) {
    this.target = target;

    target.mTakePicView = Utils.findRequiredViewAsType(source, R.id.take_picture, "field 'mTakePicView'", ImageView.class);
    target.mTakenView = Utils.findRequiredViewAsType(source, R.id.taken_pic, "field 'mTakenView'", AppCompatImageView.class);
    target.mNumberView = Utils.findRequiredViewAsType(source, R.id.pic_number_view, "field 'mNumberView'", TextView.class);
    target.mOCRView = Utils.findRequiredViewAsType(source, R.id.ocr_view, "field 'mOCRView'", TextView.class);
    target.mSingleView = Utils.findRequiredViewAsType(source, R.id.single_view, "field 'mSingleView'", TextView.class);
    target.mBatchView = Utils.findRequiredViewAsType(source, R.id.batch_view, "field 'mBatchView'", TextView.class);
    target.mLightView = Utils.findRequiredViewAsType(source, R.id.light_setting, "field 'mLightView'", ImageView.class);
    // This field is a plain View, so it is looked up without a type check.
    target.mSaveView = Utils.findRequiredView(source, R.id.camera_save_doc, "field 'mSaveView'");
    target.mCloseView = Utils.findRequiredViewAsType(source, R.id.close_iv, "field 'mCloseView'", ImageView.class);
    target.mOcrLayout = Utils.findRequiredViewAsType(source, R.id.rl_ocr_layout, "field 'mOcrLayout'", RelativeLayout.class);
    target.mOcrTimesLayout = Utils.findRequiredViewAsType(source, R.id.ll_ocr_times, "field 'mOcrTimesLayout'", LinearLayout.class);
    target.mOcrAd = Utils.findRequiredViewAsType(source, R.id.tv_ocr_ad, "field 'mOcrAd'", TextView.class);
    target.mOcrTimes = Utils.findRequiredViewAsType(source, R.id.tv_ocr_times, "field 'mOcrTimes'", TextView.class);
    target.mOcrTencent = Utils.findRequiredViewAsType(source, R.id.tv_ocr_tencent, "field 'mOcrTencent'", TextView.class);
    target.mOcrGoogle = Utils.findRequiredViewAsType(source, R.id.tv_ocr_google, "field 'mOcrGoogle'", TextView.class);
  }

  /**
   * Can succeed only once: the target is detached first, so a second call throws
   * IllegalStateException. Afterwards every bound field is null, and any use of them on the
   * activity fails.
   */
  @Override
  public void unbind() {
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTakePicView = null;
    target.mTakenView = null;
    target.mNumberView = null;
    target.mOCRView = null;
    target.mSingleView = null;
    target.mBatchView = null;
    target.mLightView = null;
    target.mSaveView = null;
    target.mCloseView = null;
    target.mOcrLayout = null;
    target.mOcrTimesLayout = null;
    target.mOcrAd = null;
    target.mOcrTimes = null;
    target.mOcrTencent = null;
    target.mOcrGoogle = null;
  }
}
