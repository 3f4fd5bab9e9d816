package com.ixletra.qrcode.pdf.scanner.preview;

import com.ixletra.qrcode.pdf.scanner.base.BaseView;

/**
 * Contract between the preview screen (View2) and PreviewPresenter.
 */
public interface PreviewContract {

  interface Presenter {
  }

  interface View2 extends BaseView<Presenter> {

  }
}
