/*
 * Dialog shown after a five-star rating that offers to open this app's store listing. build
 * inflates and sizes it, and it must run before show or dismiss act. The rate button opens the
 * listing and closes the dialog, and the cancel button closes it and logs the cancel.
 */
package com.ixletra.qrcode.pdf.scanner.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.util.AppUtils;
import com.ixletra.qrcode.pdf.scanner.util.DisplayUtil;

public class GooglePlayDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private TextView rateText;

    public GooglePlayDialog(Context context) {
        this.context = context;
    }

    public GooglePlayDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.open_googleplay_dialog, null, false);
        // Header keeps a 270:158 ratio to the dialog width
        view.findViewById(R.id.ll_content).getLayoutParams().height = (158 * (DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(80F))) / 270;
        rateText = view.findViewById(R.id.tv_feedback);
        rateText.setOnClickListener(this);
        view.findViewById(R.id.googleplay_cancel).setOnClickListener(this);
        dialog = new Dialog(context, R.style.CongratulationDialogStyle);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(80F);
        dialog.getWindow().setAttributes(lp);
        return this;
    }

    public void show() {
        // Only a built, hidden dialog is shown, so the show event is logged once per display.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            Analytics.getInstance().track("guide_5star_show");
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.googleplay_cancel:
                dismiss();
                Analytics.getInstance().track("guide_5star_cancel");
                break;
            // This layout reuses the tv_feedback id for its rate button.
            case R.id.tv_feedback:

                // The listing address is built from the running package name, so it follows
                // whatever package this code ships in.
                AppUtils.openStoreListing(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName(), true);
                dismiss();
                break;
        }

    }
}
