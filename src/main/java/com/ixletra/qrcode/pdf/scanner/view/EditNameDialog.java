package com.ixletra.qrcode.pdf.scanner.view;

import android.content.Context;
import android.view.View;

/**
 * AppDialog that shows the edit field instead of the message, so confirm passes what was typed.
 */
public class EditNameDialog extends AppDialog {

    public EditNameDialog(Context context) {
        super(context);
        mTextView.setVisibility(View.GONE);
        mEditView.setVisibility(View.VISIBLE);
    }

    /**
     * Prefills the edit field with the current name, cursor at its end.
     */
    @Override
    public void setMessage(String msg) {
        mEditView.setText(msg);
        mEditView.setSelection(mEditView.getText().length());
    }
}
