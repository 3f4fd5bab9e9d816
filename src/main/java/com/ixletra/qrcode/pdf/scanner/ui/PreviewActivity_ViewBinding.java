/*
 * Fills the seven view fields of a PreviewActivity by looking up each id in the source view, and
 * clears them all on unbind. Every lookup is required, so the layout must already contain each of
 * these views when the constructor runs.
 */
package com.ixletra.qrcode.pdf.scanner.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.view.AppRecyclerView;
import com.ixletra.qrcode.pdf.scanner.view.TopBar;

public class PreviewActivity_ViewBinding implements Unbinder {
  private PreviewActivity target;

  public PreviewActivity_ViewBinding(PreviewActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pre_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mEdit = Utils.findRequiredView(source, R.id.edit_pre, "field 'mEdit'");
    target.mOCR = Utils.findRequiredView(source, R.id.ocr_pre, "field 'mOCR'");
    target.mDeleteView = Utils.findRequiredView(source, R.id.delete_preview, "field 'mDeleteView'");
    target.mWhichPage = Utils.findRequiredViewAsType(source, R.id.which_page, "field 'mWhichPage'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.pre_listview, "field 'mListView'", AppRecyclerView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTopBar'", TopBar.class);
  }

  @Override
  public void unbind() {
    PreviewActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so later calls see the bindings as gone.
    this.target = null;

    target.mViewPager = null;
    target.mEdit = null;
    target.mOCR = null;
    target.mDeleteView = null;
    target.mWhichPage = null;
    target.mListView = null;
    target.mTopBar = null;
  }
}
