/*
 * Hosts CropperFragment in cropper_content and sets up the top bar: back finishes, and confirm
 * asks the fragment to crop. The fragment calls onCropped with the cropped page, which is sent
 * together with from_main to FilterActivity for a result.
 */
package com.ixletra.qrcode.pdf.scanner.cropper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.base.BaseActivity;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.ui.FilterActivity;

/**
 * Crop screen for a camera shot (extras "doc", "single_mode", "from_main"). Confirm crops the page
 * to its crop file and opens the filter screen; when that saves the page, RESULT_OK goes back to
 * the camera.
 */
public class CropperActivity extends BaseActivity
{
    private static final int REQUEST_FILTER = 1;

    private CropperFragment cropperFragment;
    private boolean fromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);

        // Used only to pass on to FilterActivity in onCropped.
        fromMain = getIntent().getBooleanExtra("from_main", false);

        cropperFragment = (CropperFragment) getSupportFragmentManager().findFragmentById(R.id.cropper_content);
        // After a recreation the fragment manager restores the fragment, so a second one is not
        // added; the extras become its arguments only on first creation.
        if (cropperFragment == null)
        {
            cropperFragment = new CropperFragment();
            cropperFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cropper_content, cropperFragment)
                    .commit();
        }

        // The icons are set after setContentView, because the bar is found in this layout.
        setLeftIcon(R.drawable.abc_ic_back_black, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        setRightIcon(R.drawable.selector_ic_ok, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cropperFragment.confirmCrop();
            }
        });
        // An empty title clears the bar's title text.
        setTitle("");
    }

    /**
     * The page is cropped (doc.cropPath is set): the filter screen saves it.
     */
    void onCropped(Doc doc)
    {
        Intent intent = new Intent(this, FilterActivity.class);
        intent.putExtra("doc", doc);
        intent.putExtra("from_main", fromMain);
        startActivityForResult(intent, REQUEST_FILTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancel from the filter screen, keeps this screen open so
        // the user can crop again.
        if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
}
