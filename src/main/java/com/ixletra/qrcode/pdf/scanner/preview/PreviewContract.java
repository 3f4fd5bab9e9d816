package com.ixletra.qrcode.pdf.scanner.preview;

import com.ixletra.qrcode.pdf.scanner.base.BaseView;

/**
 * The names are used as they stand: Presenter extends BaseView and is handed a View2 through
 * setPresenter.
 */
public interface PreviewContract {

  interface Presenter extends BaseView<View2> {
  }

  interface View2 {

  }
}
