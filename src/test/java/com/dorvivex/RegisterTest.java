/*
 * Drives sign-up, opened from the login screen, against the cloud server. The first test goes
 * through the input checks and the send-code outcomes, including a number already registered. It
 * checks the countdown text on the code button and that only an SMS with the service's sender tag
 * fills in the code. It then shows that the new account exists and can log in. The second test
 * leaves the screen after sending a code and reopens it: the countdown continues, while the new
 * screen still treats the code as not yet requested. smsTag takes the sender tag from the
 * activity's source so the sent SMS matches it.
 */
package com.dorvivex;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dorvivex.activities.LoginActivity;
import com.dorvivex.activities.RegisterActivity;
import com.dorvivex.activities.RouterListActivity;

import com.dorvivex.service.CloudClientService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sign-up from the login screen: the SMS code, its countdown and the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void theCodeFromTheSmsSignsUpAnAccountThatLogsIn() throws Exception {
        AppHost.introSeen();
        host.startCloud();
        host.temp.setSmsSignature(smsTag("RegisterActivity"));
        host.cloud.addAccount("13800000003", "secret3");
        host.launch();
        host.tap(host.until(RouterListActivity.class, 20000), R.id.user_iv);
        LoginActivity login = host.until(LoginActivity.class, 5000);
        host.tap(login, R.id.register_btn);
        RegisterActivity register = host.until(RegisterActivity.class, 5000);
        Button codeBtn = register.findViewById(R.id.get_code_btn);

        fill(register, "", "", "");
        host.tap(register, R.id.register_btn, "用户名不能为空");
        host.tap(register, R.id.get_code_btn, "手机号码为空");
        // A seven-digit number fails the format check.
        fill(register, "1380000", "secret4", "123456");
        host.tap(register, R.id.get_code_btn, "手机号码格式错误");
        fill(register, "13800000004", "secret4", "123456");
        host.tap(register, R.id.register_btn, "请先获取验证码");
        fill(register, "13800000003", "secret4", "123456");
        // 13800000003 already has an account, so sending is refused and the button stays enabled.
        host.tap(register, R.id.get_code_btn, "该手机已被注册");
        assertTrue(codeBtn.isEnabled());
        // After a refused send, register asks for a new code rather than a first one.
        host.tap(register, R.id.register_btn, "请重新获取验证码");

        fill(register, "13800000004", "", "");
        host.tap(register, R.id.get_code_btn, "发送成功");
        assertFalse(codeBtn.isEnabled());
        // Either 60 or 59 seconds left is accepted, since one tick may pass between sending and
        // this check.
        assertTrue(codeBtn.getText().toString(), codeBtn.getText().toString().matches("剩余(59|60)秒"));
        host.tap(register, R.id.register_btn, "密码不能为空");
        fill(register, "13800000004", "abcd", "");
        // Four characters is below the 5 to 18 length rule.
        host.tap(register, R.id.register_btn, "密码为5-18个字符");
        fill(register, "13800000004", "secret4", "");
        host.tap(register, R.id.register_btn, "验证码不能为空");

        // Only the service's SMS, with its sender tag, fills in the code.
        AppHost.receiveSms("10690000", "取件码 8866");
        assertEquals("", ((EditText) register.findViewById(R.id.code_et)).getText().toString());
        AppHost.receiveSms("10690000", host.temp.lastSms().text);
        assertEquals(host.temp.lastSms().code, ((EditText) register.findViewById(R.id.code_et)).getText().toString());

        // The launch's cloud reconnect tries end first, so none logs in with the account stored here.
        host.untilCloudReconnectEnds();
        host.tap(register, R.id.register_btn, "注册成功");
        assertTrue(register.isFinishing());
        assertNotNull(host.cloud.account("13800000004"));
        AppHost.returnResult(register, login);
        assertEquals("13800000004", ((EditText) login.findViewById(R.id.username_et)).getText().toString());
        assertEquals("secret4", ((EditText) login.findViewById(R.id.content_et)).getText().toString());
        host.until(() -> AppHost.serviceWaiting(CloudClientService.class), 10000);
        host.tap(login, R.id.logout_btn);
        host.until(login::isFinishing, 15000);
        assertTrue(AppHost.app().isCloudNormal());
    }

    @Test
    public void theCountdownOutlivesTheScreen() throws Exception {
        host.startCloud();
        LoginActivity login = host.open(new Intent(AppHost.app(), LoginActivity.class));
        host.tap(login, R.id.register_btn);
        RegisterActivity register = host.until(RegisterActivity.class, 5000);
        fill(register, "13800000005", "secret5", "");
        host.tap(register, R.id.get_code_btn, "发送成功");
        host.tap(register, R.id.back_btn);
        host.destroyFinished();
        // The connection is closed once the screen is gone, yet the countdown below still runs.
        host.until(() -> host.temp.connections() == 0, 5000);
        host.tap(login, R.id.register_btn);
        register = host.until(RegisterActivity.class, 5000);
        Button codeBtn = register.findViewById(R.id.get_code_btn);
        assertFalse(codeBtn.isEnabled());
        // 50 to 59 seconds left shows the countdown carried on from the first screen rather than
        // restarting at 60.
        assertTrue(codeBtn.getText().toString(), codeBtn.getText().toString().matches("剩余5\\d秒"));
        fill(register, "13800000005", "secret5", "123456");
        // The reopened screen has no code request of its own, so register is refused even while
        // the countdown runs.
        host.tap(register, R.id.register_btn, "请先获取验证码");
    }

    private static void fill(Activity screen, String phone, String pwd, String code) {
        ((EditText) screen.findViewById(R.id.username_et)).setText(phone);
        ((EditText) screen.findViewById(R.id.content_et)).setText(pwd);
        ((EditText) screen.findViewById(R.id.code_et)).setText(code);
    }

    /** The sender tag the screen's SMS receiver looks for, read from the literal in its code. */
    static String smsTag(String screen) throws Exception {
        // The path is relative to the working directory, so this only works when tests run from
        // the module root.
        String code = new String(Files.readAllBytes(Paths.get("src/main/java/com/dorvivex/activities/" + screen + ".java")),
                StandardCharsets.UTF_8);
        // Captures the first quoted literal passed to body.contains; the lazy match stops at the
        // first closing quote and bracket, and the assertion fails if the source has no such call.
        Matcher m = Pattern.compile("body\\.contains\\(\"(.+?)\"\\)").matcher(code);
        assertTrue(m.find());
        return m.group(1);
    }
}
