/*
 * Connects AppDialog to its layout. It fills the text and edit fields, and for each button it
 * stores the view in its field and attaches a debounced click listener that calls clickNegative or
 * clickPositive. unbind clears those fields, detaches both listeners and throws if called a second
 * time.
 */
package com.ixletra.qrcode.pdf.scanner.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixletra.qrcode.pdf.scanner.R;

public class AppDialog_ViewBinding implements Unbinder {
  private AppDialog target;

  /**
   * Button views are held so that unbind can remove their listeners.
   */
  private View negativeView;

  private View positiveView;

  public AppDialog_ViewBinding(final AppDialog target, View source) {
    this.target = target;

    View view;
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.dialog_normal_text, "field 'mTextView'", TextView.class);
    target.mEditView = Utils.findRequiredViewAsType(source, R.id.dialog_normal_edit, "field 'mEditView'", EditText.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a TextView and fails, naming the field, if it is not.
    view = Utils.findRequiredView(source, R.id.dialog_normal_negative, "field 'mNegativeView' and method 'clickNegative'");
    target.mNegativeView = Utils.castView(view, R.id.dialog_normal_negative, "field 'mNegativeView'", TextView.class);
    negativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNegative();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_normal_positive, "field 'mPositiveView' and method 'clickPositive'");
    target.mPositiveView = Utils.castView(view, R.id.dialog_normal_positive, "field 'mPositiveView'", TextView.class);
    positiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPositive();
      }
    });
  }

  @Override
  public void unbind() {
    AppDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
    target.mEditView = null;
    target.mNegativeView = null;
    target.mPositiveView = null;

    negativeView.setOnClickListener(null);
    negativeView = null;
    positiveView.setOnClickListener(null);
    positiveView = null;
  }
}
