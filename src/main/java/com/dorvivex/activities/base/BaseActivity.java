/*
 * Gives every screen a shared frame. onCreate installs the base layout with a title bar and a
 * content frame, registers the activity with AppManager and caches the title, operation button and
 * frame. Subclasses then call setContentView, which inflates their layout into the frame and runs
 * ButterKnife injection, so injected fields can be used only after that call. The bar helpers
 * change the title and buttons, and onDestroy reports the activity back to AppManager.
 */
package com.dorvivex.activities.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvivex.AppManager;
import com.dorvivex.HyApplication;
import com.dorvivex.R;

public class BaseActivity extends Activity {

    public HyApplication mApplication;
    private TextView titleTv;
    private Button operationBtn;
    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass version is called because this class's own setContentView inflates into
        // contentFrame, which is still null at this point.
        super.setContentView(R.layout.activity_base);
        AppManager.getInstance().add(this);
        mApplication = (HyApplication) getApplication();
        titleTv = (TextView) findViewById(R.id.title_tv);
        operationBtn = (Button) findViewById(R.id.operation_btn);
        contentFrame = (FrameLayout) findViewById(R.id.content_fl);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setImmerseLayout(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            view.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    private int getStatusBarHeight() {

        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // getIdentifier returns 0 when the framework dimen is missing, so the height falls back to
        // 0.
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @OnClick(R.id.back_btn)
    protected void back(View v) {
        finish();
    }

    @OnClick(R.id.left_operation_btn)
    protected void leftOperationExecute(View v) {

    }

    @OnClick(R.id.operation_btn)
    protected void operationExecute(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().finish(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, this.contentFrame);
        // Injection must follow inflation, or the subclass's view ids would not be found yet.
        ButterKnife.inject(this);
    }

    public void setContentView(int layoutResID, boolean hide) {
        getLayoutInflater().inflate(layoutResID, this.contentFrame);
        ButterKnife.inject(this);
        if (hide) {
            // Hides the whole title bar, buttons included.
            findViewById(R.id.action_bar).setVisibility(View.GONE);
        }
    }

    public void setBarTitle(String title) {
        titleTv.setText(title);
    }

    public void setLeftOperation(String title) {
        // Swaps the back button for the left operation button with the given text.
        findViewById(R.id.back_btn).setVisibility(View.GONE);
        ((Button) findViewById(R.id.left_operation_btn)).setText(title);
        findViewById(R.id.left_operation_btn).setVisibility(View.VISIBLE);
    }

    public void setBarOperation(String name) {
       this.operationBtn.setText(name);
    }
}
