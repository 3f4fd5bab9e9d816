package com.ixletra.qrcode.pdf.scanner.OCR;

import android.app.Activity;
import android.view.Gravity;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.camera.CameraActivity;
import com.ixletra.qrcode.pdf.scanner.util.ToastParams;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;
import com.ixletra.qrcode.pdf.scanner.view.AppDialog;

import java.util.List;

/**
 * Recognises the text of one page and shows it in an AppDialog. Both provider flags go through
 * TencentOcrUtil, the only OCR client there is.
 */
public class OcrEngine
{
    public static final int DEFAULT_MODE = 0;
    public static final int SOURCE_CAMERA = 1;
    private static final int SOURCE_EDITOR = 2;

    // Which screen started the latest recognition; TencentOcrUtil reads it for its time-out event.
    private static int source = SOURCE_EDITOR;

    private Activity mActivity;
    // Path of the latest request; results for any other key are dropped.
    private String mPath;
    private AppDialog mDialog;

    public OcrEngine(Activity activity, int mode, boolean googleProvider)
    {
        mActivity = activity;
    }

    public static int getSource()
    {
        return source;
    }

    /**
     * Both providers recognise through TencentOcrUtil, so the flag changes nothing.
     */
    public void setGoogleProvider(boolean googleProvider)
    {
    }

    public void recognize(String imagePath)
    {
        source = mActivity instanceof CameraActivity ? SOURCE_CAMERA : SOURCE_EDITOR;
        mPath = imagePath;
        TencentOcrUtil.recognize(imagePath, new TencentOcrUtil.OcrCallback()
        {
            @Override
            public void onComplete(String path, List<TencentOcrResult> result)
            {
                // "" is the time-out, which TencentOcrUtil has already shown.
                if (!path.equals(mPath))
                    return;
                if (result == null)
                {
                    ToastUtil.showToast(mActivity, R.string.ocr_no_result, new ToastParams.Builder()
                            .setGravity(Gravity.CENTER)
                            .build());
                    return;
                }
                showText(result);
            }
        });
    }

    private void showText(List<TencentOcrResult> results)
    {
        StringBuilder text = new StringBuilder();
        for (TencentOcrResult result : results)
        {
            if (text.length() > 0)
                text.append('\n');
            text.append(result.text);
        }
        if (mDialog != null)
            mDialog.dismiss();
        mDialog = new AppDialog(mActivity);
        mDialog.setMessage(text.toString());
        mDialog.setPositiveText(android.R.string.ok);
        mDialog.setNegativeText(R.string.cancel);
        mDialog.show();
    }

    public void release()
    {
        TencentOcrUtil.cancel();
        mPath = null;
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
