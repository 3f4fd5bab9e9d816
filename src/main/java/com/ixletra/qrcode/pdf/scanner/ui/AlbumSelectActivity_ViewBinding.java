/*
 * Binds AlbumSelectActivity's views by hand in the ButterKnife pattern. The constructor finds the
 * crop checkbox and the top bar in the given root view, stores them in the activity's fields and
 * routes checkbox changes to cropSelect. unbind clears those fields and the listener, and calling
 * it a second time throws IllegalStateException.
 */
package com.ixletra.qrcode.pdf.scanner.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.view.TopBar;

public class AlbumSelectActivity_ViewBinding implements Unbinder {

  private AlbumSelectActivity target;

  private View cropView;

  public AlbumSelectActivity_ViewBinding(AlbumSelectActivity target, final View source) {
    this.target = target;

    // findRequiredView fails when the id is absent; the description string names the field and
    // method for that error.
    cropView =
        Utils.findRequiredView(source, R.id.album_select_crop, "field 'checkBox' and method 'cropSelect'");
    target.checkBox =
        Utils.castView(cropView, R.id.album_select_crop, "field 'checkBox'", CheckBox.class);
    ((CompoundButton) cropView).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          // isChecked is ignored here, because cropSelect toggles its own flag instead.
          @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            target.cropSelect();
          }
        });

    target.topBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'topBar'", TopBar.class);
  }

  @Override public void unbind() {
    AlbumSelectActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.checkBox = null;
    target.topBar = null;

    ((CompoundButton) cropView).setOnCheckedChangeListener(null);
    cropView = null;
  }
}
