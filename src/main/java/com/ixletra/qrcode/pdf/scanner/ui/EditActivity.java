/*
 * Runs the edit screen for one page. It reads a PreviewWrapper from the launching intent and opens
 * on a cropper tab. It can switch to a filter tab on demand, and at the end it saves the final
 * bitmap as a JPEG and returns the file's path as the result. The two bottom icons drive the tab
 * switches. Going to the filter tab first crops the original image asynchronously and hands the
 * filter fragment a rotated copy. Going back to the crop tab renders the filtered bitmap on an IO
 * thread and gives it to the cropper. Tab fragments are looked up by tag each time. The fields
 * rotation, changed, trimAll and cropping carry state between clicks, async callbacks and the save
 * path.
 */
package com.ixletra.qrcode.pdf.scanner.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.analytics.Analytics;
import com.ixletra.qrcode.pdf.scanner.analytics.AnalyticsEvent;
import com.ixletra.qrcode.pdf.scanner.base.BaseActivity;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.contract.CropperContract;
import com.ixletra.qrcode.pdf.scanner.cropper.CropperFragment;
import com.ixletra.qrcode.pdf.scanner.filter.FilterFragment;
import com.ixletra.qrcode.pdf.scanner.filter.FilterItem;
import com.ixletra.qrcode.pdf.scanner.preview.PreviewWrapper;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.util.ImageUtil;
import com.ixletra.qrcode.pdf.scanner.util.Logger;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;
import com.ixletra.qrcode.pdf.scanner.view.AppDialog;
import com.ixletra.qrcode.pdf.scanner.view.LoadingDialog;
import com.ixletra.qrcode.pdf.scanner.view.TopBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import me.pqpo.smartcropperlib.SmartCropper;

/**
 *
 * 编辑界面 (包括:裁剪和滤镜功能)
 */
public class EditActivity extends BaseActivity implements View.OnClickListener,
    CropperContract.View2 {

  @BindView(R.id.filter_view) ImageView mFilterView;

  @BindView(R.id.crop_view) ImageView mCropView;
  @BindView(R.id.titlebar) TopBar mTopBar;
  /**
   * Fragment tags walked by switchTab, resetAll, applyFilter and setRotation; switchTab builds a
   * new fragment only for "crop" and "filter".
   */
  String[] tabs = { "edit", "crop", "filter" };
  /**
   * Degrees last reported by the cropper's rotate callback and zeroed by resetAll. They are
   * applied to the cropped bitmap on save and to the copy handed to the filter tab.
   */
  int rotation
      = 0;
  /**
   * Tag of the visible tab; empty until onCreate switches to "crop", and set inside switchTab
   * before its transaction commits.
   */
  String currentTab = "";
  private Doc doc;
  /**
   * Toggled only by tapping the crop icon while the crop tab is already visible, and passed to
   * CropperFragment.setTrimAll.
   */
  boolean trimAll = false;
  private PreviewWrapper previewWrapper;
  private CropperContract.Presenter presenter;
  private LoadingDialog loadingDialog;
  private Fragment currentFragment;
  /**
   * Marks edits that the cropper and filter state alone do not show; set by a reset and by
   * returning to the crop tab, and checked first by hasUnsavedChanges.
   */
  boolean changed = false;
  /**
   * Set by any tap on the filter button; crop-mode toggles reach the cropper whatever its value.
   */
  boolean filterPicked = false;
  /**
   * While true, onClick ignores all taps; the origin-crop callback clears it, whether or not the
   * crop succeeded.
   */
  boolean cropping = false;
  /**
   * Taken from the cropper in confirmEdit so that trackSave can report whether the crop was
   * changed.
   */
  private boolean trimmed;

  @Override public void setPresenter(CropperContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_edit);

    ButterKnife.bind(this);

    // Without a wrapper whose document has an origin path there is nothing to edit, so the screen
    // closes before any click or tab wiring.
    if (!loadPreview()) {
      finish();
      return;
    }

    bindClicks();
    // Starts on the crop tab; the filter fragment is created only after the filter icon's crop
    // finishes.
    showDefaultTab();
    initTopBar();
  }

  private void initTopBar() {

    //返回键
    mTopBar.setLeftIcon(R.drawable.abc_ic_back_black, new View.OnClickListener() {
      @Override public void onClick(View v) {

        Logger.logDebug(TAG, "on back ");

        Analytics.getInstance().track("editor_edit_back");

        // Edits prompt for confirmation; with none the activity closes without setting a result.
        if (hasUnsavedChanges()) {

          confirmExit();
        } else {

          finish();
        }
      }
    });

    //重置
    View v = LayoutInflater.from(this).inflate(R.layout.reset_layout, null);
    v.findViewById(R.id.reset_text).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        Analytics.getInstance().track("editor_edit_reset");
        changed = true;
        resetAll();
      }
    });

    // A tap anywhere on the right view also resets, but without the analytics event or the
    // explicit changed flag.
    mTopBar.setRightView(v, new View.OnClickListener() {
      @Override public void onClick(View v) {

        resetAll();
      }
    });

    //确定
    mTopBar.setRightIcon(R.drawable.selector_ic_ok, new View.OnClickListener() {
      @Override public void onClick(View v) {

        confirmEdit();
      }
    });
  }

  /**
   * The positive button saves through confirmEdit, which closes the screen only if it gets a
   * bitmap. The negative button dismisses and closes without saving. The string passed to
   * onConfirm is ignored.
   */
  private void confirmExit() {
    AppDialog dialog = new AppDialog(this);
    dialog.setMessage(R.string.confirm_quit);
    dialog.setPositiveText(R.string.save);
    dialog.setNegativeText(R.string.cancel);
    dialog.setListener(new AppDialog.DialogCallback() {
      @Override public void onCancel() {
        dialog.dismiss();
        finish();
      }

      @Override public void onConfirm(String pwd) {
        confirmEdit();
      }
    });
    dialog.show();
  }

  /**
   * Zeroes rotation and passes the original image path to each tab fragment that implements
   * EditListener, via onTabChanged. If the origin path is empty it shows a toast and returns at
   * the first such fragment, so that fragment and any later ones are left unchanged.
   */
  private void resetAll() {
    rotation = 0;
    changed = true;
    Logger.logDebug(TAG, "resetAllView");

    for (String tab : tabs) {
      Fragment f = getSupportFragmentManager().findFragmentByTag(tab);
      if (f instanceof EditListener) {

        if (TextUtils.isEmpty(previewWrapper.doc.originPath)) {
          ToastUtil.showToast(this, R.string.reset_fail);
          return;
        }

        previewWrapper.setRotation(0);
        ((EditListener) f).onTabChanged(previewWrapper.doc.originPath);
      }
    }
  }

  private void showDefaultTab() {
    switchTab("crop");
  }

  /**
   * Stores the choice on the shared wrapper, then tells every listening tab fragment; a null
   * choice changes nothing.
   */
  private void applyFilter(FilterItem entity) {

    if (entity == null) {
      return;
    }

    previewWrapper.filter = entity;

    for (String tab : tabs) {
      Fragment f = getSupportFragmentManager().findFragmentByTag(tab);
      if (f instanceof EditListener) {
        ((EditListener) f).onFilterChanged(entity);
      }
    }
  }

  /**
   * Stores the angle here and on the wrapper, then calls onPreviewChanged only on a fragment
   * tagged "filter"; the cropper that reported the rotation is not called back.
   */
  private void setRotation(int rotation) {
    this.rotation = rotation;
    previewWrapper.setRotation(this.rotation);
    for (String tab : tabs) {
      if (!tab.equals("filter")) {
        continue;
      }
      Fragment f = getSupportFragmentManager().findFragmentByTag(tab);
      if (f instanceof EditListener) {
        previewWrapper.setRotation(rotation);
        ((EditListener) f).onPreviewChanged(previewWrapper);
      }
    }
  }

  /**
   * False when the intent carries no wrapper or the wrapper's document has an empty origin path.
   */
  private boolean loadPreview() {

    previewWrapper = getIntent().getParcelableExtra("preview_wrapper");

    return previewWrapper != null && !TextUtils.isEmpty(previewWrapper.doc.originPath);
  }

  /**
   * All known tab fragments pass through hide first, then the requested one is added or passed to
   * show, all in one transaction.
   */
  void switchTab(String tab) {

    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

    for (String t : tabs) {
      currentFragment = getSupportFragmentManager().findFragmentByTag(t);
      if (currentFragment != null) {
        ft.hide(currentFragment);
      }
    }

    // Set before the commit so that onClick's checks of currentTab see the new tab at once.
    currentTab = tab;

    // After this, currentFragment holds the requested tab's fragment, which the filter branch of
    // onClick casts right after calling switchTab("filter").
    currentFragment = getSupportFragmentManager().findFragmentByTag(tab);

    Bundle args = new Bundle();

    // Only a first visit builds a fragment: the crop fragment gets its rotate listener and
    // arguments here, and the filter fragment is built with this activity's wrapper and selection
    // callback.
    if (currentFragment == null) {

      switch (tab) {
        case "filter":

          currentFragment = FilterFragment.newInstance(previewWrapper, new FilterFragment.FilterSelectionListener() {
                @Override
                public void onFilterChanged(FilterItem item) {
                  applyFilter(item);
                }
              });
          break;
        case "crop":

          currentFragment = new CropperFragment();
          ((CropperFragment) currentFragment).setCropListener(new CropperFragment.CropListener() {
                @Override
                public void onRotate(int rotation) {
                  setRotation(rotation);
                }
              });

          args.putParcelable("doc", doc);
          args.putBoolean("ORIGIN_FROM", true);
          args.putBoolean("single_mode", false);
          args.putParcelable("preview_wrapper", previewWrapper);

          currentFragment.setArguments(args);
          break;
        default:
          break;
      }

      ft.add(R.id.edit_fra_layout, currentFragment, tab);
    } else {
      ft.show(currentFragment);
    }

    // Lets the switch go through even after state has been saved, as can happen when called from
    // the asynchronous crop callback.
    ft.commitAllowingStateLoss();
  }

  private void bindClicks() {
    mFilterView.setOnClickListener(this);
    mCropView.setOnClickListener(this);
  }

  @Override public void onClick(View v) {

    if (cropping) {
      Logger.logDebug(TAG, "isCropping");
      return;
    }

    switch (v.getId()) {
      case R.id.filter_view:

        filterPicked = true;

        Logger.logDebug(TAG, "onClick filter_view");

        // Already on the filter tab: the flag is set, but no crop or analytics event runs.
        if (currentTab.equals("filter")) {
          return;
        }

        Analytics.getInstance().track("editor_filter_click");

        mFilterView.setImageResource(R.drawable.icon_filter_on);
        mCropView.setImageResource(R.drawable.icon_trim);

        // With no crop fragment nothing switches, so the filter tab is reached only through a
        // finished crop.
        final Fragment cropFragment = findFragment("crop");
        if (cropFragment != null) {

          // Set before the asynchronous crop so further taps are dropped until it reports.
          cropping = true;

          Logger.logDebug(TAG, "cropOriginPic");

          ((CropperFragment) cropFragment).mCropView.setCanDrawPL(false);
          ((CropperFragment) cropFragment)
              .cropOrigin(new SmartCropper.CropCallback() {
                    @Override
                    public void onCropFinished(Bitmap originBitmap, boolean success) {

                      ((CropperFragment) cropFragment).mCropView.setImageBitmap(originBitmap);
                      cropping = false;

                      if (success) {

                        switchTab("filter");

                        // The filter tab gets the cropped original turned by the last reported
                        // rotation, so it shows the orientation chosen in the cropper.
                        Bitmap rotateBitmap = ImageUtil.rotateBitmap(Bitmap.createBitmap(originBitmap),
                            rotation);
                        ((FilterFragment) currentFragment).onCropBack(rotateBitmap, previewWrapper);
                      }
                    }
                  });
        }
        break;
      case R.id.crop_view:

        mFilterView.setImageResource(R.drawable.icon_filter);

        // A tap on the crop icon while already on crop toggles trim-all instead of switching; the
        // icon is picked from the value before the toggle.
        if (currentTab.equals("crop")) {

          CropperFragment cropper = (CropperFragment) findFragment("crop");
          if (trimAll) {
            mCropView.setImageResource(R.drawable.icon_trim_all);
          } else {
            mCropView.setImageResource(R.drawable.icon_adsorb);
          }
          trimAll = !trimAll;
          cropper.setTrimAll(trimAll);

          Analytics.getInstance().track("editor_crop_coordinate");
        } else {
          // Coming from another tab, the icon is picked from the current mode, the cropper is
          // shown, and the filtered image is re-rendered for it behind a loading dialog.
          if (trimAll) {
            mCropView.setImageResource(R.drawable.icon_adsorb);
          } else {
            mCropView.setImageResource(R.drawable.icon_trim_all);
          }
          switchTab("crop");
          showLoading();
          applyFilterToCrop();
          CropperFragment cropper = (CropperFragment) findFragment("crop");

          // Turns drawing back on after the filter branch turned it off before cropping.
          cropper.mCropView.setCanDrawPL(true);
          cropper.mCropView.b();
        }
        Logger.logDebug(TAG, "isTrimAll:" + trimAll);
        break;
    }
  }

  /**
   * One dialog per activity, created on first use and shown again after that.
   */
  private void showLoading() {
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

  private void applyFilterToCrop() {

    // Counts as an edit, so leaving afterwards prompts for confirmation.
    changed = true;

    Logger.logDebug(TAG, "cropSetFilter");

    // Render the filtered bitmap off the main thread, then hand it to the cropper
    Observable
        .create((ObservableOnSubscribe<Object>) emitter -> renderBitmap(emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer() {
          @Override
          public void accept(Object o) {
            onRendered((Bitmap) o);
          }

          public void onRendered(Bitmap renderedBitmap) {

            // Both outcomes dismiss the dialog shown by the crop-icon tap; on error the cropper
            // keeps its current bitmap.
            hideLoading();
            Fragment f = findFragment("crop");

            if (f != null) {
              ((CropperFragment) f).updateBitmap(renderedBitmap);
            }
          }
        }, new Consumer() {
          @Override
          public void accept(Object o) {
            onRenderError((Throwable) o);
          }

          public void onRenderError(Throwable e) {

            hideLoading();
          }
        });
  }

  /**
   * Runs on the IO scheduler. It takes the cropper's source bitmap and, when a filter fragment
   * exists, runs it through that fragment's filter. It emits a single bitmap, or an error when
   * there is no crop fragment or no bitmap; it never calls onComplete.
   */
  private void renderBitmap(ObservableEmitter e) {

    long startTime = System.currentTimeMillis();

    Fragment filterFragment = findFragment("filter");
    Fragment cropFragment = findFragment("crop");

    Bitmap bitmap = null;
    if (cropFragment != null) {
      bitmap = ((CropperFragment) cropFragment).getSourceBitmap();
    }

    if (filterFragment != null && bitmap != null) {
      bitmap = ((FilterFragment) filterFragment).renderFilteredBitmap(bitmap);
    }

    Logger.logDebug(TAG, "getRenderedBitmap time: " + (System.currentTimeMillis() - startTime));

    if (bitmap == null) {
      e.onError(new Throwable());
    } else {
      e.onNext(bitmap);
    }
  }

  private Fragment findFragment(String tag) {
    return getSupportFragmentManager().findFragmentByTag(tag);
  }

  /**
   * Rebuilds the menu on every prepare so that only the single Save action shows, always in the
   * action bar.
   */
  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    menu.clear();
    menu.add(Menu.FIRST, R.id.menu_edit_ok, Menu.FIRST, getString(R.string.save))
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_edit_ok:
        confirmEdit();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  //确定按钮
  private void confirmEdit() {

    //如果校准fragment不存在,就是滤镜fragment
    final Fragment cropFragment = findFragment("crop");
    // Picks the bitmap source by which tab is visible. A visible cropper gives the cropped bitmap,
    // turned by rotation when that is non-zero. A hidden cropper defers to the filter fragment's
    // output. A null bitmap is only logged, and the screen stays open.
    if (cropFragment != null) {

      CropperFragment cropper = (CropperFragment) cropFragment;

      // Read before the branch so that trackSave has it on either path.
      trimmed = cropper.isCropChanged();

      if (!cropFragment.isHidden()) {

        Bitmap bitmap = cropper.getCroppedBitmap();

        if (bitmap != null) {
          //旋转
          if (rotation != 0) {
            Logger.logDebug(TAG, "rotate:" + rotation);
            bitmap = ImageUtil.rotateBitmap(bitmap, rotation);
          }
          saveAndFinish(bitmap);
        } else {
          Logger.logDebug(TAG, "bitmap is null ");
        }
      } else {
        //调用fragment形式实现
        Fragment filterFragment = findFragment("filter");
        if (filterFragment != null) {
          Bitmap bitmap =
              ((FilterFragment) filterFragment).getFilteredBitmap();
          if (bitmap != null) {
            saveAndFinish(bitmap);
          } else {
            Logger.logDebug(TAG, "bitmap is null ");
          }
        }
      }
    } else {

      Fragment filterFragment = findFragment("filter");
      if (filterFragment != null) {
        Bitmap bitmap =
            ((FilterFragment) filterFragment).getFilteredBitmap();
        if (bitmap != null) {
          saveAndFinish(bitmap);
        } else {
          Logger.logDebug(TAG, "bitmap is null ");
        }
      }
    }
  }

  /**
   * Tracks the save first. It then writes the bitmap to a JPEG in the camera directory, named with
   * the current millisecond time, and returns its absolute path under "temp_path" with RESULT_OK.
   */
  private void saveAndFinish(Bitmap bitmap) {
    Logger.logDebug(TAG, "save temp");

    if (null == bitmap) {
      Logger.logDebug(TAG, "save failed");
      return;
    }

    trackSave();

    File file = new File(FileUtils.getCameraDir(),
        "Doc_" + System.currentTimeMillis() + ".jpg");

    FileUtils.saveBitmap(file, bitmap);

    Intent data = new Intent();
    Logger.logDebug(TAG, "temp_path:" + file.getAbsolutePath());
    data.putExtra("temp_path", file.getAbsolutePath());
    setResult(Activity.RESULT_OK, data);
    finish();
  }

  /**
   * The event label is the trimmed flag and the lowercased filter name joined by an underscore.
   * For example, a changed crop with a filter named "Gray" gives "1_gray". No filter fragment, or
   * no selection, gives "0_original" or "1_original".
   */
  private void trackSave() {

    int trimmedFlag = trimmed ? 1 : 0;

    String filter = "original";

    Fragment filterFragment = findFragment("filter");
    if (filterFragment != null) {

      FilterItem item = ((FilterFragment) filterFragment).getCurrentFilter();
      if (item != null) {
        filter = item.name.toLowerCase();
      }
    }

    Analytics.getInstance().track("editor_edit_sure",
        new AnalyticsEvent("editor_page_show",
            trimmedFlag + "_" + filter));
  }

  /**
   * Callbacks the activity sends to tab fragments found by tag: a rotation change, a filter
   * choice, and a reset, in which onTabChanged receives the original image path.
   */
  public interface EditListener {

    void onPreviewChanged(PreviewWrapper wrapper);

    void onFilterChanged(FilterItem filter);

    void onTabChanged(String tab);
  }

  /**
   * True on the changed flag, a changed crop, or a selected filter whose type is not 1, checked in
   * that order.
   */
  private boolean hasUnsavedChanges() {

    if (changed) {
      return true;
    }

    Fragment cropFragment = getSupportFragmentManager().findFragmentByTag("crop");
    if (cropFragment != null && ((CropperFragment) cropFragment).isCropChanged()) {
      return true;
    }

    Fragment filterFragment = getSupportFragmentManager().findFragmentByTag("filter");
    if (filterFragment != null) {
      FilterItem item = ((FilterFragment) filterFragment).getCurrentFilter();
      if (item != null && item.type != 1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Back is always consumed here. It prompts when there are unsaved changes and finishes
   * otherwise, matching the top-bar back icon but without its analytics event.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {

    if (keyCode == KeyEvent.KEYCODE_BACK) {

      if (hasUnsavedChanges()) {
        confirmExit();
      } else {
        finish();
      }
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }
}
