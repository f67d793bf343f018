/*
 * Drives password reset, opened from the login screen, against the cloud server. The first test
 * goes through the screen's input checks, sends a code to an existing account and lets the
 * incoming SMS fill it in. It then resets the password and shows that login fails with the old
 * password and succeeds with the new one. The second test shows that backing out after a code was
 * sent closes the connection the screen opened.
 */
package com.dorvivex;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dorvivex.activities.LoginActivity;
import com.dorvivex.activities.PasswordResetActivity;
import com.dorvivex.activities.RouterListActivity;

import com.dorvivex.service.CloudClientService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Password reset from the login screen with the SMS code; then only the new password logs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void theCodeFromTheSmsSetsANewPasswordThatAloneLogsIn() throws Exception {
        AppHost.introSeen();
        host.startCloud();
        // The SMS text must carry the sender tag this screen's receiver checks for, or the code is
        // not filled in.
        host.temp.setSmsSignature(RegisterTest.smsTag("PasswordResetActivity"));
        host.cloud.addAccount("13800000006", "oldpass6");
        host.launch();
        host.tap(host.until(RouterListActivity.class, 20000), R.id.user_iv);
        LoginActivity login = host.until(LoginActivity.class, 5000);
        host.tap(login, R.id.find_btn);
        PasswordResetActivity reset = host.until(PasswordResetActivity.class, 5000);
        Button codeBtn = reset.findViewById(R.id.get_code_btn);

        fill(reset, "", "", "");
        host.tap(reset, R.id.get_code_btn, "手机号码为空");
        host.tap(reset, R.id.confirm_btn, "密码不能为空");
        fill(reset, "138", "newpass6", "");
        host.tap(reset, R.id.get_code_btn, "手机号码格式错误");
        host.tap(reset, R.id.confirm_btn, "验证码不能为空");
        fill(reset, "13800000007", "newpass6", "123456");
        // Before any code request, confirm asks to get a code first.
        host.tap(reset, R.id.confirm_btn, "请先获取验证码");
        // No account was added for 13800000007, so sending fails; confirm then gives a different
        // message.
        host.tap(reset, R.id.get_code_btn, "发送失败");
        host.tap(reset, R.id.confirm_btn, "请获取验证码");

        fill(reset, "13800000006", "newpass6", "");
        host.tap(reset, R.id.get_code_btn, "发送成功");
        assertFalse(codeBtn.isEnabled());
        // Delivering the text the server last sent fills code_et with that message's code.
        AppHost.receiveSms("10690000", host.temp.lastSms().text);
        assertEquals(host.temp.lastSms().code, ((EditText) reset.findViewById(R.id.code_et)).getText().toString());
        // The launch's cloud reconnect tries end first, so none logs in with the account stored here.
        host.untilCloudReconnectEnds();
        host.tap(reset, R.id.confirm_btn, "重置密码成功");
        assertTrue(reset.isFinishing());

        AppHost.returnResult(reset, login);
        assertEquals("13800000006", ((EditText) login.findViewById(R.id.username_et)).getText().toString());
        assertEquals("newpass6", ((EditText) login.findViewById(R.id.content_et)).getText().toString());
        ((EditText) login.findViewById(R.id.content_et)).setText("oldpass6");
        // Each login attempt waits until CloudClientService reports it is waiting.
        host.until(() -> AppHost.serviceWaiting(CloudClientService.class), 10000);
        host.tap(login, R.id.logout_btn, "登陆失败，请检查用户名或密码");
        ((EditText) login.findViewById(R.id.content_et)).setText("newpass6");
        host.until(() -> AppHost.serviceWaiting(CloudClientService.class), 10000);
        host.tap(login, R.id.logout_btn);
        host.until(login::isFinishing, 15000);
        assertTrue(AppHost.app().isCloudNormal());
    }

    @Test
    public void leavingTheScreenEndsItsLink() throws Exception {
        host.startCloud();
        host.temp.setSmsSignature(RegisterTest.smsTag("PasswordResetActivity"));
        host.cloud.addAccount("13800000008", "oldpass8");
        LoginActivity login = host.open(new Intent(AppHost.app(), LoginActivity.class));
        host.tap(login, R.id.find_btn);
        PasswordResetActivity reset = host.until(PasswordResetActivity.class, 5000);
        fill(reset, "13800000008", "", "");
        host.tap(reset, R.id.get_code_btn, "发送成功");
        // Sending the code leaves exactly one open connection, which must drop to zero once the
        // screen is finished and destroyed.
        assertEquals(1, host.temp.connections());
        host.tap(reset, R.id.back_btn);
        host.destroyFinished();
        host.until(() -> host.temp.connections() == 0, 5000);
    }

    private static void fill(Activity screen, String phone, String pwd, String code) {
        ((EditText) screen.findViewById(R.id.phone_num_et)).setText(phone);
        ((EditText) screen.findViewById(R.id.content_et)).setText(pwd);
        ((EditText) screen.findViewById(R.id.code_et)).setText(code);
    }
}
