/*
 * Looks up the fragment's palette RecyclerView in the inflated layout and clears it again on
 * unbind. The constructor fails if the view is missing or of the wrong type, and unbind works
 * once, throwing IllegalStateException on a second call.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;

public class FilterFragment_ViewBinding implements Unbinder {
  private FilterFragment target;

  public FilterFragment_ViewBinding(FilterFragment target, View source) {
    this.target = target;

    target.paletteView = Utils.findRequiredViewAsType(source, R.id.palette_recycler_view, "field 'paletteView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the field, so a repeated unbind reaches the check above.
    this.target = null;

    target.paletteView = null;
  }
}
