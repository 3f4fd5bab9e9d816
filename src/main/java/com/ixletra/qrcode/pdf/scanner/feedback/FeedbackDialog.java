/*
 * Builds and runs the free-text feedback dialog that follows a rating below five. build inflates
 * the layout and sizes the window, and it must run before show or dismiss do anything. Submitting
 * non-blank text logs it as an analytics event and closes the dialog, while the cancel button
 * closes it and logs the close. After either path closes the dialog, the rating-shown listener is
 * notified.
 */
package com.ixletra.qrcode.pdf.scanner.feedback;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.analytics.AnalyticsEvent;
import com.ixletra.qrcode.pdf.scanner.util.DisplayUtil;
import com.ixletra.qrcode.pdf.scanner.util.RatingDialogUtil;

public class FeedbackDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private EditText feedbackInput;
    private TextView feedbackText;
    private RatingDialogUtil.RatingShownListener listener;

    /**
     * The listener may be null, and dismiss checks for that before calling it.
     */
    public FeedbackDialog(Context context, RatingDialogUtil.RatingShownListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public FeedbackDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.feedback_dialog, null, false);
        view.findViewById(R.id.feedback_cancel).setOnClickListener(this);
        // Header keeps a 270:158 ratio to the dialog width
        view.findViewById(R.id.ll_content).getLayoutParams().height = (158 * (DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(80F))) / 270;
        feedbackText = view.findViewById(R.id.tv_feedback);
        feedbackText.setOnClickListener(this);
        feedbackInput = view.findViewById(R.id.et_feedback);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog = new Dialog(context, R.style.CongratulationDialogStyle);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Uses the same width as the header height calculation, so the ratio holds inside the
        // window.
        lp.width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(80F);
        dialog.getWindow().setAttributes(lp);
        return this;
    }

    public void show() {
        // The guards stop repeated calls from showing the dialog twice and logging the show event
        // twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            Analytics.getInstance().track("guide_feedback_show");
        }
    }

    public void dismiss() {
        // The listener fires only when this call actually closes a showing dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (listener != null) {
                listener.onRatingDialogShown();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_cancel:
                dismiss();
                Analytics.getInstance().track("guide_feedback_close");
                break;
            case R.id.tv_feedback:
                // Whitespace-only input counts as empty, so the toast appears and the dialog stays
                // open.
                if (TextUtils.isEmpty(feedbackInput.getText().toString().trim())) {
                    Toast.makeText(context, R.string.write_down_feedback, Toast.LENGTH_SHORT).show();
                    return;

                }
                // The logged text is the raw input, not the trimmed copy used for the emptiness
                // check.
                Analytics.getInstance().track("guide_feedback_feedback", new AnalyticsEvent("rate_mess", feedbackInput.getText().toString()));
                dismiss();
                break;
        }
    }
}
