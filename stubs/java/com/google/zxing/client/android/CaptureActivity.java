// Stand-in for the ZXing Android client's com.google.zxing.client.android.CaptureActivity, the
// camera QR scanner (no camera here): it finishes at once without a result. A test hands the
// scanned text back in the "SCAN_RESULT" extra, as the host would.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
