/*
 * Lets the user pick images from device albums. onCreate reads whether the screen was opened from
 * the main screen, taking the Doc in the "doc" extra otherwise. It then builds the AlbumFragment
 * at once if read-storage is granted, or requests read and write storage and builds it in the
 * permission callback. Album names arrive through the public onAlbumNamesLoaded and fill the top
 * bar spinner, and picking an entry switches the shown album. The OK button passes the selection,
 * the doc and the crop flag to AlbumSelector.confirm while a loading dialog shows, and onStop
 * dismisses that dialog.
 */
package com.ixletra.qrcode.pdf.scanner.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.album.AlbumFragment;
import com.ixletra.qrcode.pdf.scanner.album.AlbumItem;
import com.ixletra.qrcode.pdf.scanner.album.AlbumSelector;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.analytics.AnalyticsEvent;
import com.ixletra.qrcode.pdf.scanner.base.BaseActivity;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;
import com.ixletra.qrcode.pdf.scanner.view.LoadingDialog;
import com.ixletra.qrcode.pdf.scanner.view.TopBar;

import java.util.List;

public class AlbumSelectActivity extends BaseActivity implements View.OnClickListener,
    TopBar.OnSpinnerSelectListener {

  /**
   * This flag is flipped on every checkbox change instead of being copied from the checked state.
   * It therefore matches the checkbox only while both start false and each change fires once.
   */
  private boolean cropSelected = false;
  @BindView(R.id.album_select_crop) CheckBox checkBox;
  @BindView(R.id.titlebar) TopBar topBar;
  /**
   * Holds the id returned by topBar.addRightButton; onClick needs it to recognise the OK button.
   */
  private int okButtonId;
  private AlbumFragment albumFragment;
  private String[] albumNames;
  private AlbumSelector albumSelector;
  private boolean fromMain;
  private Doc doc;
  private LoadingDialog loadingDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_album_select);
    ButterKnife.bind(this);
    // The "orgin_from_main" key, spelled as is, must match the sender and is passed on to the
    // fragment. When it is true, doc stays null.
    fromMain = getIntent().getBooleanExtra("orgin_from_main", false);
    if (!fromMain) {
      doc = getIntent().getParcelableExtra("doc");
    }

    // Only read access is checked here, so if it is already granted, write access is never
    // requested.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED) {
      initAlbumFragment();
    } else {
      ActivityCompat.requestPermissions(this,
          new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
              Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
    }

    topBar.setLeftIcon(R.drawable.icon_cancel_black, this);
    okButtonId = topBar.addRightButton(R.drawable.selector_ic_ok, this);
    topBar.setOnMenuItemClickListener(this);
    Analytics.getInstance().track("photo_page_show");
  }

  @Override public void onClick(View v) {
    if (v.getId() == okButtonId) {
      confirmSelection();
    } else if (v.getId() == R.id.iv_back) {
      Analytics.getInstance().track("photo_page_close");
      this.finish();
    }
  }

  /**
   * Indexes albumNames and uses albumFragment, so onAlbumNamesLoaded and initAlbumFragment must
   * both have run before any spinner entry is picked.
   */
  @Override public void onSpinnerItemSelected(int position) {
    topBar.setTitle(albumNames[position]);
    albumFragment.showAlbumAt(position);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 1 must match the request made in onCreate. Any denied permission, including write,
    // shows a toast and closes the screen, and so does an empty result array (an interrupted
    // request).
    if (requestCode == 1) {
      // An empty result array is treated as a denial.
      if (grantResults.length == 0) {
        ToastUtil.showToast(this, R.string.permission_deny);
        finish();
        return;
      }
      for (int grantResult : grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
          ToastUtil.showToast(this, R.string.permission_deny);
          finish();
          return;
        }
      }
      initAlbumFragment();
    }
  }

  private void initAlbumFragment() {
    // A fragment already in the container is reused, so a second copy is not added on top of it.
    albumFragment = (AlbumFragment) getSupportFragmentManager().findFragmentById(R.id.album_content);
    if (albumFragment == null) {
      albumFragment = new AlbumFragment();
      Bundle bundle = new Bundle();
      bundle.putBoolean("orgin_from_main", fromMain);
      albumFragment.setArguments(bundle);
      getSupportFragmentManager().beginTransaction()
          .add(R.id.album_content, albumFragment)
          .commit();
    }
    // confirmSelection relies on this selector. Until this method runs, for example while the
    // permission request is pending, albumSelector is null.
    albumSelector = new AlbumSelector(albumFragment);
  }

  public void onAlbumNamesLoaded(String[] albumNames) {
    // The array must hold at least one name; an empty array throws at index 0.
    topBar.setTitle(albumNames[0]);
    topBar.setSpinner(albumNames);
    this.albumNames = albumNames;
  }

  /**
   * Example: checking the box sets the flag to true, and unchecking it again sets it back to
   * false.
   */
  @OnCheckedChanged(R.id.album_select_crop) void cropSelect() {
    cropSelected = !cropSelected;
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Any loading dialog shown by confirmSelection is dismissed whenever the activity stops.
    hideLoading();
  }

  /**
   * The "photo_page_sure" event carries the selection count; for example, 3 picked images send 3.
   * An empty or null selection sends 0, shows a toast and returns without showing the loading
   * dialog or confirming.
   */
  private void confirmSelection() {
    List<AlbumItem> selected = albumSelector.getSelectedItems();
    if (selected == null || selected.size() == 0) {
      Analytics.getInstance().track("photo_page_sure", new AnalyticsEvent(
          "photo_page_sure", 0));
      ToastUtil.showToast(this, R.string.no_img_selected);
      return;
    }
    Analytics.getInstance().track("photo_page_sure", new AnalyticsEvent(
        "photo_page_sure", selected.size()));
    showLoading();
    albumSelector.confirm(selected, doc, cropSelected);
  }

  private void showLoading() {
    // The dialog is created once on first use and reused afterwards.
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(this);
    }
    loadingDialog.show();
  }

  private void hideLoading() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }
}
