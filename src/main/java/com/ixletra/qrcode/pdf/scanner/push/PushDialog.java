/*
 * Wraps an Android Dialog that shows a title, a message, a close icon and a confirm button from
 * the update_dialog layout. The title, message and listener must be set before build, because
 * build copies the text into the views only once. show and dismiss do nothing until build has run.
 * Both buttons dismiss the dialog, and the confirm button notifies the listener first. Every
 * dismissal, however it happens, reaches onDismissed through the dismiss listener. The pinned flag
 * is only stored here, for callers to read.
 */
package com.ixletra.qrcode.pdf.scanner.push;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.util.DisplayUtil;

public class PushDialog implements View.OnClickListener {

    private Context context;
    private ImageView closeButton;
    private TextView titleView;
    private TextView messageView;
    private TextView confirmView;
    private String title;
    private String message;
    private String confirmText;
    private Dialog dialog;
    private DialogCallback listener;
    /**
     * Not read by this class; PushManager uses it to choose between reshowing the dialog and
     * clearing its cached message on dismissal.
     */
    private boolean pinned;

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public PushDialog(Context context) {
        this.context = context;
    }

    public PushDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null, false);
        int screenWidth = DisplayUtil.getScreenWidth(context);
        // Sizes the icon area to a 105:248 ratio of the screen width minus 110dp. For example,
        // with a 1080px screen at density 3, the area is 750px wide and the height is 105*750/248
        // = 317px, using integer division. Multiplying before dividing keeps that precision.
        view.findViewById(R.id.rl_icon).getLayoutParams().height = 105 * (screenWidth - DisplayUtil.dpToPx(110.0F)) / 248;

        closeButton = view.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        titleView = view.findViewById(R.id.tv_title);
        // An empty or null value keeps the text defined in the layout; the same applies to the
        // message and the confirm label.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        messageView = view.findViewById(R.id.tv_msg);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        confirmView = view.findViewById(R.id.tv_firm);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        confirmView.setOnClickListener(this);

        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(view);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The dialog is 250/360 of the screen width; for example, 1080px gives 750px.
        layoutParams.width = screenWidth * 250 / 360;
        dialog.getWindow().setAttributes(layoutParams);

        // Touching outside does not close the dialog, but the back key can still cancel it, and
        // that cancel also runs the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);
        // This runs for every dismissal, including those triggered by the buttons, so onDismissed
        // follows onConfirmClicked.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed(PushDialog.this);
                }
            }
        });
        return this;

    }

    public PushDialog setListener(DialogCallback listener) {
        this.listener = listener;
        return this;
    }

    public PushDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public PushDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show() {
        // Guards against calls before build and against showing a dialog that is already visible;
        // dismiss below mirrors this.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();

        } else if (id == R.id.tv_firm) {
            // The listener runs while the dialog is still showing; dismiss then triggers
            // onDismissed.
            if (listener != null) {
                listener.onConfirmClicked(this, v);
            }
            dismiss();

        }
    }

    public interface DialogCallback {

        /**
         * dialog 消失时的回调
         */
        void onDismissed(PushDialog dialog);

        /**
         * 点击确认的事件
         */
        void onConfirmClicked(PushDialog dialog, View v);

    }
}
