/*
 * First step of the rate flow: a dialog with a five-star bar that routes the user by the chosen
 * rating. Choosing rate-us with one to four stars opens FeedbackDialog and with five opens
 * GooglePlayDialog. Either way the dialog logs the rating, stores a preference flag and closes.
 * build wires the views and must come before show or dismiss, and every dismissal, whatever its
 * cause, logs a close event with the current star count.
 */
package com.ixletra.qrcode.pdf.scanner.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.analytics.AnalyticsEvent;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.util.DisplayUtil;
import com.ixletra.qrcode.pdf.scanner.util.RatingDialogUtil;

public class RatingDialog implements View.OnClickListener{
    private Context context;
    private Dialog dialog;
    private CustomRatingBar ratingBar;
    private TextView textNext;
    private TextView textRateUs;
    /**
     * This listener is passed on to FeedbackDialog only and is never called by this class.
     */
    private RatingDialogUtil.RatingShownListener listener;

    public RatingDialog(Context context, RatingDialogUtil.RatingShownListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public RatingDialog build(){
        View view = LayoutInflater.from(context).inflate(R.layout.rating_dialog, null, false);
        ratingBar = view.findViewById(R.id.ratingbar);
        // Forces five stars regardless of the XML count and rebuilds the bar. The five-star branch
        // in onClick depends on this count.
        ratingBar.setCountNum(5);
        // Header keeps a 270:158 ratio to the dialog width
        view.findViewById(R.id.rl_rating).getLayoutParams().height = (158 * (DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(80F))) / 270;
        view.findViewById(R.id.rating_cancel).setOnClickListener(this);
        textNext = view.findViewById(R.id.tv_next);
        textRateUs = view.findViewById(R.id.tv_rateus);
        textNext.setOnClickListener(this);
        textRateUs.setOnClickListener(this);
        dialog = new Dialog(context, R.style.CongratulationDialogStyle);
        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(80F);
        dialog.getWindow().setAttributes(lp);
        // Runs on every dismissal, including the one after rate-us as well as back presses or
        // outside taps, so the close event carries the star count at that moment.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Analytics.getInstance().track("guide_close", new AnalyticsEvent("rate_close", ratingBar.getCountSelected()));
            }
        });
        return this;
    }

    public void show(){
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
            Analytics.getInstance().track("guide_show");
        }
    }

    public void dismiss(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Cancel and next both just close the dialog, and the close event comes from the
            // dismiss listener.
            case R.id.rating_cancel:
                dismiss();
                break;
            case R.id.tv_next:
                dismiss();
                break;
            case R.id.tv_rateus:
                // With no star chosen, a toast asks for a rating and the dialog stays open.
                if (ratingBar.getCountSelected() == 0) {
                    Toast.makeText(context, R.string.rate_us_above, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ratingBar.getCountSelected() < 5) {
                    // The follow-up dialog is shown before this one is dismissed below.
                    new FeedbackDialog(context, listener).build().show();
                } else {
                    new GooglePlayDialog(context).build().show();
                }
                Analytics.getInstance().track("guide_rate", new AnalyticsEvent("rate_star", ratingBar.getCountSelected()));
                // Records that the user went through rate-us. Zero-star attempts return earlier
                // and never set this flag.
                AppPrefs.getInstance().putBoolean("rating_us", true);
                dismiss();
                break;
        }
    }
}
