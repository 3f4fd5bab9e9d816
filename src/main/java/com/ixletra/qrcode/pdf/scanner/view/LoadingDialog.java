package com.ixletra.qrcode.pdf.scanner.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.R;

/**
 * A spinner shown while work runs. Only a cancelable dialog can be closed with the back key.
 */
public class LoadingDialog extends Dialog {

    private TextView mMessageView;

    public LoadingDialog(Context context) {
        this(context, false);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.LeDialog);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        mMessageView.setVisibility(View.GONE);
        layout.addView(mMessageView);
        setContentView(layout);
    }

    /**
     * msg is a string resource shown under the spinner; 0 shows the spinner alone. The listener
     * runs when the user cancels the dialog.
     */
    public void showLoading(int msg, DialogInterface.OnCancelListener listener) {
        if (msg != 0) {
            mMessageView.setText(msg);
            mMessageView.setVisibility(View.VISIBLE);
        } else {
            mMessageView.setVisibility(View.GONE);
        }
        setOnCancelListener(listener);
        show();
    }

    public void dismissLoading() {
        dismiss();
    }
}
