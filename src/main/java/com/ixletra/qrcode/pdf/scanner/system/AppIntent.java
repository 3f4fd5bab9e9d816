/*
 * An Intent whose component constructor falls back to the application instance as its context when
 * the given context is null.
 */
package com.ixletra.qrcode.pdf.scanner.system;

import android.content.Context;
import android.content.Intent;

import com.ixletra.qrcode.pdf.scanner.MainApplication;

public class AppIntent extends Intent {

  public AppIntent() {
    super();
  }

  public AppIntent(Context packageContext, Class<?> cls) {
    super(packageContext == null ? MainApplication.getInstance() : packageContext, cls);
  }
}
