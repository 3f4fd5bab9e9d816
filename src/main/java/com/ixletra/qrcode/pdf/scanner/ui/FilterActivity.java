/*
 * Runs a single-page filter screen. It takes a Doc from the intent and attaches a FilterFragment
 * unless one is already in the container. The done button records the chosen filter name and asks
 * the fragment to save; the back icon records an event and closes. The submitted flag limits
 * saving to one call per activity instance.
 */
package com.ixletra.qrcode.pdf.scanner.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.analytics.AnalyticsEvent;
import com.ixletra.qrcode.pdf.scanner.base.BaseActivity;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.filter.FilterFragment;
import com.ixletra.qrcode.pdf.scanner.filter.FilterItem;
import com.ixletra.qrcode.pdf.scanner.util.Logger;

/**
 * 滤镜页面
 *
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {

  private int btnDoneId;
  private Doc doc;
  private FilterFragment filterFragment;

  boolean submitted = false;
  private boolean fromMain;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_filter);
    ButterKnife.bind(this);

    doc = getIntent().getParcelableExtra("doc");
    fromMain = getIntent().getBooleanExtra("from_main", false);

    // A missing document ends the screen before any fragment or button is set up.
    if (doc == null) {
      finish();
      return;
    }

    filterFragment =
        (FilterFragment) getSupportFragmentManager().findFragmentById(R.id.filter_content);
    // A fragment already restored into the container by the fragment manager is reused, so a
    // second one is not stacked on top.
    if (filterFragment == null) {
      filterFragment = FilterFragment.newInstance(doc, fromMain);
      getSupportFragmentManager().beginTransaction()
              .add(R.id.filter_content, filterFragment)
              .commit();
    }

    setLeftButton(R.drawable.abc_ic_back_black, this);
    // The returned id is what onClick compares against to detect the done button.
    btnDoneId = addRightButton(R.drawable.selector_ic_ok, this);
    setTitle("");
  }

  @Override public void onClick(View v) {

    if (v.getId() == btnDoneId) {

      Logger.logDebug(TAG, "btnDoneId");

      // Once set, submitted is never cleared, so repeated taps neither track nor save again.
      if (filterFragment != null && !submitted) {
        FilterItem entity = filterFragment.getCurrentFilter();
        Analytics.getInstance().track("cemera_single_filtersure",
                new AnalyticsEvent("cemera_single_filtersure",
                        entity.name.toLowerCase()));
        submitted = true;
        filterFragment.saveFilter();
      }
    } else if (v.getId() == R.id.iv_back) {

      Analytics.getInstance().track("cemera_single_filterback");
      finish();
    }
  }
}
