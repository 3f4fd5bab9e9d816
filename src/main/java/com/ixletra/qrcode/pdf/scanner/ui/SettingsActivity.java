/*
 * Shows the PDF settings screen: summaries of the stored page size and margin, two switches backed
 * by AppPrefs, and rows that open the about page or a size or margin dialog. refreshSummaries
 * reads every value from PdfManager and AppPrefs, and it runs once at creation and again after
 * each option change, so the screen follows stored state. The dialogs are kept in fields so that
 * onOptionChanged can tell which one is open, log its new value and close it. Most user actions
 * are also reported to Analytics.
 */
package com.ixletra.qrcode.pdf.scanner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.analytics.AnalyticsEvent;
import com.ixletra.qrcode.pdf.scanner.base.BaseActivity;
import com.ixletra.qrcode.pdf.scanner.pdf.PdfManager;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.util.Logger;
import com.ixletra.qrcode.pdf.scanner.view.MarginDialog;
import com.ixletra.qrcode.pdf.scanner.view.PdfOptionDialogs;
import com.ixletra.qrcode.pdf.scanner.view.SizeDialog;

public class SettingsActivity extends BaseActivity implements PdfOptionDialogs.OnOptionChangedListener, MarginDialog.OnMarginChangedListener {

    /**
     * ButterKnife.bind in onCreate fills these; they are null until then, so refreshSummaries must
     * run after binding.
     */
    @BindView(R.id.size) TextView mSize;
    @BindView(R.id.marginse) TextView mMarginse;
    @BindView(R.id.smart_crop_switch) SwitchCompat mSmartCropSwitch;
    @BindView(R.id.notification_bar_switch) SwitchCompat notificationBarSwitch;
    private SizeDialog sizeDialog;
    private MarginDialog marginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        setNavigationIcon(R.drawable.abc_ic_back_black, this::onBackClicked);
        setTitle(R.string.settings);
        setTitleSize(26);
        showNavigation(true);
        refreshSummaries();
        Analytics.getInstance().track("settings_page_show");
    }

    private void onBackClicked(View v) {
        finish();
        Analytics.getInstance().track("settings_page_back");
    }

    private void refreshSummaries() {
        // The resource string is a format pattern, and the label of the page size PdfManager has
        // stored fills its placeholder.
        mSize.setText(String.format(getResources().getString(R.string.pdfsize), PdfManager.loadPageSize().label));
        mMarginse.setText(String.format(getResources().getString(R.string.pdfmarginse), PdfManager.loadMargin().label));
        // Smart crop defaults to on when the key was never written. The value is set before the
        // listener is attached, so loading it writes nothing back to AppPrefs. On later refreshes
        // the previous listener is still attached, but setChecked with a value equal to the
        // switch's state fires no callback.
        mSmartCropSwitch.setChecked(AppPrefs.getInstance().getBoolean("open_smart_crop", true));
        mSmartCropSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.log(SettingsActivity.this.tag, "isChecked:" + isChecked);
                AppPrefs.getInstance().putBoolean("open_smart_crop", isChecked);
            }
        });
        // The notification bar defaults to off, and the same set-then-listen order keeps the first
        // load from showing or hiding the bar.
        notificationBarSwitch.setChecked(AppPrefs.getInstance().getBoolean("notification_bar", false));
        notificationBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.log(SettingsActivity.this.tag, "isChecked:" + isChecked);
                // The bar is shown or hidden before the preference is saved, so the stored flag
                // matches the last request made.
                if (isChecked) {
                    MainApplication.getInstance().showNotificationBar();
                    Analytics.getInstance().track("settings_notification_open");
                } else {
                    MainApplication.getInstance().hideNotificationBar();
                    Analytics.getInstance().track("settings_notification_close");
                }
                AppPrefs.getInstance().putBoolean("notification_bar", isChecked);
            }
        });
    }

    @OnClick void forwardAboutPage() {
        startActivity(new Intent(this, AboutActivity.class));
        Analytics.getInstance().track("settings_page_aboutus");
    }

    @OnClick void forwardSizePage() {
        // Each click builds a new dialog and replaces the reference, which onOptionChanged checks
        // to find the dialog that is open.
        sizeDialog = new SizeDialog(this, R.style.LeDialog);
        sizeDialog.setListener(this);
        sizeDialog.show();
    }

    @OnClick void forwardMarginPage() {
        marginDialog = new MarginDialog(this, R.style.LeDialog);
        marginDialog.setListener(this);
        marginDialog.show();
    }

    @Override
    public void onOptionChanged(int op) {
        // The summaries are read again from storage before the open dialog is closed.
        refreshSummaries();
        // The fields keep dialogs opened earlier, so only the one showing made this change.
        if (sizeDialog != null && sizeDialog.isShowing()) {
            Analytics.getInstance().track("settings_page_size",
                    new AnalyticsEvent("settings_page_size", PdfManager.loadPageSize().label));
            sizeDialog.dismiss();
        }
        if (marginDialog != null && marginDialog.isShowing()) {
            Analytics.getInstance().track("settings_page_margin",
                    new AnalyticsEvent("settings_page_margin", PdfManager.loadMargin().label));
            marginDialog.dismiss();
        }
    }
}
