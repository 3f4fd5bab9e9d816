/*
 * Connects the fragment's four view fields and its two bottom bar click handlers to views in the
 * inflated root, and clears those connections again in unbind. The constructor performs every
 * lookup and keeps each button view so that unbind can later remove its listener. A required id
 * missing from the layout makes the lookup fail at bind time.
 */
package com.ixletra.qrcode.pdf.scanner.docs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;

public class DocsFragment_ViewBinding implements Unbinder {
  private DocsFragment target;

  private View viewBottomBarBack;

  private View viewBottomBarDelete;

  public DocsFragment_ViewBinding(final DocsFragment target, View source) {
    this.target = target;

    View view;
    target.mDataView = Utils.findRequiredViewAsType(source, R.id.documents_data, "field 'mDataView'", RecyclerView.class);
    target.mBottomBarView = Utils.findRequiredView(source, R.id.docs_bottombar, "field 'mBottomBarView'");
    target.mCountView = Utils.findRequiredViewAsType(source, R.id.docs_bottombar_count, "field 'mCountView'", TextView.class);
    target.mEmptyBgView = Utils.findRequiredView(source, R.id.empty_bg_layout, "field 'mEmptyBgView'");
    view = Utils.findRequiredView(source, R.id.docs_bottombar_back, "method 'clickBottomBack'");
    viewBottomBarBack = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a double tap does not call the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBottomBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.docs_bottombar_delete, "method 'clickBottomDelete'");
    viewBottomBarDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBottomDelete();
      }
    });
  }

  @Override
  public void unbind() {
    DocsFragment target = this.target;
    // target is nulled on the first unbind, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDataView = null;
    target.mBottomBarView = null;
    target.mCountView = null;
    target.mEmptyBgView = null;

    viewBottomBarBack.setOnClickListener(null);
    viewBottomBarBack = null;
    viewBottomBarDelete.setOnClickListener(null);
    viewBottomBarDelete = null;
  }
}
