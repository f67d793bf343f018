/*
 * Screen for changing the router admin password. The save action validates the two entries, keeps
 * the accepted text in mPwd and sends a modify request. When the cloud response is accepted, the
 * processor writes mPwd into the current router, stores that router in the database, shows a toast
 * and closes the screen.
 */
package com.dorvivex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;

import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Processor;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.utils.db.DBUtils;

/**
 * 修改管理员密码界面
 */
public class AdminMgrActivity extends EventBaseActivity {

    @InjectView(R.id.content_et)
    EditText mPwdEt;

    @InjectView(R.id.confirm_pwd_et)
    EditText mConfirmPwdEt;

    /** The password the last modify request sent. */
    private String mPwd;

    /**
     * 修改管理员密码 处理类
     */
    private final Processor mModifyProcessor = new CommonProcessor() {
        @Override
        public void onSuccess(String response) {
            // Nothing below runs unless filterCloudResponse accepts the response, so a rejected
            // change leaves the router and the screen as they were.
            if (StringUtils.filterCloudResponse(response)) {
                // The password the request sent, whatever the field holds by now.
                mCurrentRouter.setRootPassword(mPwd);
                // Storing right after setRootPassword keeps the persisted router in step with the
                // in-memory one.
                DBUtils.insertOrUpdateRouter(mCurrentRouter);
                UIHelper.showToast("修改管理员密码成功");
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("管理员密码");
        setBarOperation("保存");

        setContentView(R.layout.activity_admin_modify);

    }

    @Override
    protected void operationExecute(View v) {
        // Checks run in this order: either field empty, then either field shorter than 5, then a
        // mismatch. The first failure shows a toast and focuses that field. For example, 'abc' and
        // 'abcde' stops at the length check on the first field.
        if (mPwdEt.length() == 0) {
            UIHelper.showToast("密码不能为空");
            mPwdEt.requestFocus();
        } else if (mConfirmPwdEt.length() == 0) {
            UIHelper.showToast("密码不能为空");
            mConfirmPwdEt.requestFocus();
        } else if (mPwdEt.length() < 5) {
            UIHelper.showToast("密码过短");
            mPwdEt.requestFocus();
        } else if (mConfirmPwdEt.length() < 5) {
            UIHelper.showToast("密码过短");
            mConfirmPwdEt.requestFocus();
        } else if (!StringUtils.getText(mConfirmPwdEt).equals(StringUtils.getText(mPwdEt))) {
            UIHelper.showToast("两次密码不一致，请重新输入");
            mConfirmPwdEt.requestFocus();
        } else {
            // 修改管理员密码...
            mPwd = StringUtils.getText(mPwdEt);
            RequestUtils.modifyAdminRequest()
                    .addParam("PWD", mPwd)
                    .addProcessor(mModifyProcessor)
                    .execute(mManager);
        }
    }

}
