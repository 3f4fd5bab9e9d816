/*
 * Shows a message dialog with a text line, an edit field and negative and positive buttons, and
 * reports the choice to a DialogCallback. Callers set the texts and the listener before show,
 * which sizes the window each time the dialog appears. The positive button returns the message
 * text when that line is visible and the edit field's text otherwise, so one layout handles both
 * plain prompts and input prompts.
 */
package com.ixletra.qrcode.pdf.scanner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixletra.qrcode.pdf.scanner.R;

public class AppDialog extends Dialog {

    @BindView(R.id.dialog_normal_text) TextView mTextView;
    @BindView(R.id.dialog_normal_edit) EditText mEditView;
    @BindView(R.id.dialog_normal_negative) TextView mNegativeView;
    @BindView(R.id.dialog_normal_positive) TextView mPositiveView;

    /**
     * A value of 0 makes show fall back to the dialog_width dimension.
     */
    private int width;
    private DialogCallback listener;
    /**
     * When true, either button closes the dialog before the listener runs; when false, the dialog
     * stays open and the caller must dismiss it.
     */
    private boolean autoDismiss = true;

    public AppDialog(Context context) {
        this(context, R.style.LeDialog);
    }

    public AppDialog(Context context, int style) {
        super(context, style);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog, null, false));
        // Binding has to follow setContentView, since the fields are looked up in the inflated
        // content.
        ButterKnife.bind(this);
    }

    public void setMessage(int msg) {
        setMessage(getContext().getResources().getString(msg));
    }

    public void setMessage(String msg) {
        mTextView.setText(msg);
    }

    public void setNegativeText(int text) {
        setNegativeText(getContext().getResources().getString(text));
    }

    public void setNegativeText(String text) {
        mNegativeView.setText(text);
    }

    public void setPositiveText(int text) {
        setPositiveText(getContext().getResources().getString(text));
    }

    public void setPositiveText(String text) {
        mPositiveView.setText(text);
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    @OnClick void clickNegative() {
        if (autoDismiss) {
            dismiss();
        }
        if (listener != null) listener.onCancel();
    }

    @OnClick void clickPositive() {
        if (autoDismiss) {
            dismiss();
        }
        if (listener != null) {
            // Visibility picks the source: with the text line hidden, the input typed in the edit
            // field is returned instead.
            String text = mTextView.getVisibility() == View.VISIBLE ? mTextView.getText().toString()
                    : mEditView.getText().toString();
            listener.onConfirm(text);
        }
    }

    public void setAutoDismiss(boolean dismiss) {
        autoDismiss = dismiss;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // The width is fixed and the height wraps the content, and both are applied again on every
        // show.
        if (window != null) {
            int screenWidth = width == 0 ? getContext().getResources().getDimensionPixelSize(R.dimen.dialog_width)
                    : width;
            window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface DialogCallback {
        void onCancel();

        void onConfirm(String text);
    }
}
