/*
 * Declares empty presenter and view interfaces for the cropper screen contract.
 */
package com.ixletra.qrcode.pdf.scanner.contract;

import com.ixletra.qrcode.pdf.scanner.base.BaseView;

public interface CropperContract {

    interface Presenter {

    }

    interface View2 extends BaseView<Presenter> {

    }

}
