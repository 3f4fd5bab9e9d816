/*
 * Connects SettingsActivity to its inflated layout. The constructor looks up four views by id into
 * the activity's fields and attaches debounced click listeners to three rows, each of which calls
 * one of the activity's forward methods. The clicked views are held here so that unbind can detach
 * their listeners, and unbind clears every reference it set.
 */
package com.ixletra.qrcode.pdf.scanner.ui;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  /**
   * Held only so that unbind can remove the click listener set on each view.
   */
  private View aboutView;

  private View sizeView;

  private View marginView;

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups fail with an exception naming the field when the id is missing or
    // belongs to another view type.
    target.mSize = Utils.findRequiredViewAsType(source, R.id.size, "field 'mSize'", TextView.class);
    target.mMarginse = Utils.findRequiredViewAsType(source, R.id.marginse, "field 'mMarginse'", TextView.class);
    target.mSmartCropSwitch = Utils.findRequiredViewAsType(source, R.id.smart_crop_switch, "field 'mSmartCropSwitch'", SwitchCompat.class);
    target.notificationBarSwitch = Utils.findRequiredViewAsType(source, R.id.notification_bar_switch, "field 'notificationBarSwitch'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.settings_about, "method 'forwardAboutPage'");
    aboutView = view;
    // Debouncing drops repeat clicks that arrive in quick succession, so a double tap opens one
    // page or dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forwardAboutPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_size, "method 'forwardSizePage'");
    sizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forwardSizePage();
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_marginse, "method 'forwardMarginPage'");
    marginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forwardMarginPage();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSize = null;
    target.mMarginse = null;
    target.mSmartCropSwitch = null;
    target.notificationBarSwitch = null;

    aboutView.setOnClickListener(null);
    aboutView = null;
    sizeView.setOnClickListener(null);
    sizeView = null;
    marginView.setOnClickListener(null);
    marginView = null;
  }
}
