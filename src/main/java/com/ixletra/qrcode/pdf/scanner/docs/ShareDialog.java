/*
 * Drives the share flow for a set of scanned images: createPdf compresses them into quality jobs,
 * then a dialog lets the user pick PDF or pictures and one of three qualities. Each group works
 * like a radio group, because the checkboxes ignore touches and change only through onClick.
 * Confirming either queues the chosen PdfJob on PdfManager behind a cancellable loading dialog, or
 * shares that job's image paths directly. On dismissal the listener learns whether the user
 * confirmed. Options exist only after createPdf's job callback, which is also what shows the
 * dialog.
 */
package com.ixletra.qrcode.pdf.scanner.docs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.analytics.AnalyticsEvent;
import com.ixletra.qrcode.pdf.scanner.pdf.PdfCallbacks;
import com.ixletra.qrcode.pdf.scanner.pdf.PdfCompressor;
import com.ixletra.qrcode.pdf.scanner.pdf.PdfJob;
import com.ixletra.qrcode.pdf.scanner.pdf.PdfManager;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;
import com.ixletra.qrcode.pdf.scanner.view.LoadingDialog;

import java.io.File;
import java.util.List;

public class ShareDialog implements View.OnClickListener {
    private Dialog dialog;
    private View rootView;
    TextView pdfSizeView;
    TextView picSizeView;
    CheckBox pdfCheckbox;
    CheckBox picCheckbox;
    CheckBox highCheckbox;
    CheckBox midCheckbox;
    CheckBox lowCheckbox;
    LinearLayout pdfOption;
    LinearLayout highOption;
    private Context context;
    private DismissListener dismissListener;
    /**
     * Quality jobs from the compressor, read as high, mid and low at indices 0, 1 and 2; set by
     * showOptions.
     */
    private List<PdfJob> options;
    private PdfJob selectedOption;
    private LoadingDialog progressDialog;
    /**
     * True only after the share button is pressed; reset by each createPdf and read by onDismiss.
     */
    private boolean completed;

    public ShareDialog(Context context, DismissListener listener) {
        this.context = context;
        dismissListener = listener;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_share, null, false);
        dialog = new Dialog(context, R.style.SettingDialogTheme);
        dialog.setContentView(rootView);
        dialog.setOnDismissListener(di -> onDismiss(di));
        pdfSizeView = rootView.findViewById(R.id.share_pdf_size);
        picSizeView = rootView.findViewById(R.id.share_pic_size);
        pdfCheckbox = rootView.findViewById(R.id.share_pdf_checkbox);
        picCheckbox = rootView.findViewById(R.id.share_pic_checkbox);
        highCheckbox = rootView.findViewById(R.id.share_high_checkbox);
        midCheckbox = rootView.findViewById(R.id.share_mid_checkbox);
        lowCheckbox = rootView.findViewById(R.id.share_low_checkbox);
        // Checkboxes ignore touches, so only the row handlers below change them and each group
        // keeps exactly one box checked.
        pdfCheckbox.setClickable(false);
        picCheckbox.setClickable(false);
        highCheckbox.setClickable(false);
        midCheckbox.setClickable(false);
        lowCheckbox.setClickable(false);
        pdfOption = rootView.findViewById(R.id.share_pdf);
        highOption = rootView.findViewById(R.id.share_high);
        pdfOption.setOnClickListener(this);
        rootView.findViewById(R.id.share_pic).setOnClickListener(this);
        highOption.setOnClickListener(this);
        rootView.findViewById(R.id.share_mid).setOnClickListener(this);
        rootView.findViewById(R.id.share_low).setOnClickListener(this);
        rootView.findViewById(R.id.share_complete).setOnClickListener(this);
        progressDialog = new LoadingDialog(context, true);
    }

    private void onDismiss(DialogInterface di) {
        if (dismissListener != null) {
            dismissListener.dismiss(completed);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_pic:
                // Tapping a row that is already chosen returns early and changes nothing.
                if (picCheckbox.isChecked()) {
                    return;
                }
                pdfCheckbox.setChecked(false);
                picCheckbox.setChecked(true);
                break;
            case R.id.share_pdf:
                if (pdfCheckbox.isChecked()) {
                    return;
                }
                pdfCheckbox.setChecked(true);
                picCheckbox.setChecked(false);
                break;
            case R.id.share_high:
                if (highCheckbox.isChecked()) {
                    return;
                }
                // Choosing a quality updates selectedOption and the size labels before the
                // checkmarks.
                selectedOption = options.get(0);
                showSize(options.get(0));
                highCheckbox.setChecked(true);
                midCheckbox.setChecked(false);
                lowCheckbox.setChecked(false);
                break;
            case R.id.share_mid:
                if (midCheckbox.isChecked()) {
                    return;
                }
                selectedOption = options.get(1);
                showSize(options.get(1));
                midCheckbox.setChecked(true);
                highCheckbox.setChecked(false);
                lowCheckbox.setChecked(false);
                break;
            case R.id.share_low:
                if (lowCheckbox.isChecked()) {
                    return;
                }
                selectedOption = options.get(2);
                showSize(options.get(2));
                lowCheckbox.setChecked(true);
                highCheckbox.setChecked(false);
                midCheckbox.setChecked(false);
                break;
            case R.id.share_complete:
                // Set before cancel(), because cancel() triggers onDismiss, which must report
                // completion.
                completed = true;
                Analytics.getInstance().track("doc_share_share",
                        new AnalyticsEvent("doc_share_share", selectedOption.sizeTag));
                AppPrefs.getInstance().putBoolean("is_shared", true);
                dialog.cancel();
                if (pdfCheckbox.isChecked()) {
                    // While the job runs the loading dialog stays up; cancelling it clears
                    // PdfManager's job queue.
                    progressDialog.showLoading(0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            PdfManager.clearJobs();
                        }
                    });
                    PdfManager.addJob(selectedOption);
                } else {
                    // Picture mode skips PDF generation and shares the selected job's image paths.
                    PdfManager.sharePdfImages(context, selectedOption.imagePaths);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the generated quality options, preselecting PDF and the highest quality.
     */
    private void showOptions(List<PdfJob> jobs) {
        // The row handlers are reused to preselect. If the high box is still checked from an
        // earlier run, onClick returns early, so the explicit assignment below is needed to point
        // selectedOption into the new job list.
        options = jobs;
        onClick(pdfOption);
        onClick(highOption);
        selectedOption = options.get(0);
        showSize(options.get(0));
    }

    private void showSize(PdfJob option) {
        if (option == null) {
            return;
        }
        // Both labels show the same sourceSize of the chosen job.
        pdfSizeView.setText(option.sourceSize);
        picSizeView.setText(option.sourceSize);
    }

    public void createPdf(List<String> imagePaths, String docName) {
        completed = false;
        progressDialog.showLoading(0, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PdfCompressor.cancel();
            }
        });
        // Names are cut to 30 characters before ".pdf" is added; a 40-character name keeps its
        // first 30.
        if (docName.length() > 30) {
            docName = docName.substring(0, 30);
        }
        // The first callback receives the quality jobs and opens the dialog. The second receives a
        // finished file: it is shared only if it exists, and a failure shows a toast instead.
        PdfCompressor.compress(imagePaths, docName + ".pdf", new PdfCallbacks.ListCallback() {
            @Override
            public void onJobsCreated(List<PdfJob> jobs) {
                progressDialog.dismissLoading();
                showOptions(jobs);
                dialog.show();
            }
        }, new PdfCallbacks.ResultCallback() {
            @Override
            public void onFinished(boolean success, String filePath) {
                progressDialog.dismissLoading();
                if (success) {
                    File pdf = new File(filePath);
                    if (pdf.exists()) {
                        PdfManager.sharePdf(context, filePath);
                    }
                } else {
                    ToastUtil.showToast(MainApplication.getInstance(), R.string.pdf_create_error);
                }
            }
        });
    }

    public interface DismissListener {
        void dismiss(boolean completed);
    }
}
