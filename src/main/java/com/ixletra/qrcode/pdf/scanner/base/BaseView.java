/*
 * Contract for views that receive their presenter through setPresenter.
 */
package com.ixletra.qrcode.pdf.scanner.base;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
