package com.ixletra.qrcode.pdf.scanner.camera;

import android.view.View;

import com.ixletra.qrcode.pdf.scanner.base.BaseFragment;

/**
 * Camera2 variant of the camera screen. Nothing creates it; it holds only the view its binding
 * sets.
 */
public class Camera2Fragment extends BaseFragment {

    View mBgView;
}
