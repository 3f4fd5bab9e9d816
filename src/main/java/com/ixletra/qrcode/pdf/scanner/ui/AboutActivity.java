/*
 * Shows the About screen, with a back icon that finishes the activity and a title at text size 26.
 * The version line is built by inserting the literal "1.0.0" into the R.string.version format.
 */
package com.ixletra.qrcode.pdf.scanner.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.base.BaseActivity;

public class AboutActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    setNavigationIcon(R.drawable.abc_ic_back_black, this::onBackClicked);

    setTitle(getResources().getString(R.string.about));
    setTitleTextSize(26);
    setBackVisible(true);

    TextView version = findViewById(R.id.version);
    // The shown version comes only from this literal, so it has to be edited here by hand when the
    // version changes.
    version.setText(String
        .format(getResources().getString(R.string.version), "1.0.0"));
  }

  private void onBackClicked(View view) {
    finish();
  }
}
