package com.ixletra.qrcode.pdf.scanner.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * The permission request page that PermissionUtil.requestPermissions starts (action
 * "com.ixletra.qrcode.pdf.scanner.action.PAGE_REQUEST_PERMISSIONS", extra "permissions"). It shows
 * nothing itself (a translucent theme), asks for the permissions, hands the answer to
 * PermissionUtil.dispatchPermissionResult and closes.
 */
public class PermissionActivity extends Activity
{
    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.dispatchPermissionResult(this, permissions, grantResults);
        finish();
    }
}
