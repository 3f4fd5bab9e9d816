/*
 * Looks up a palette row's thumbnail ImageView and label TextView in its item view and clears them
 * on unbind. Lookup fails if either view is missing or of the wrong type; unbind works once, and a
 * second call throws IllegalStateException.
 */
package com.ixletra.qrcode.pdf.scanner.filter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;

public class PaletteAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PaletteAdapter.ViewHolder target;

  public PaletteAdapter$ViewHolder_ViewBinding(PaletteAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.item_palette_image_view, "field 'imageView'", ImageView.class);
    target.filterText = Utils.findRequiredViewAsType(source, R.id.item_palette_text_view, "field 'filterText'", TextView.class);
  }

  @Override
  public void unbind() {
    PaletteAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a repeated unbind reaches the check above.
    this.target = null;

    target.imageView = null;
    target.filterText = null;
  }
}
