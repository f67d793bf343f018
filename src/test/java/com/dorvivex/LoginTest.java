package com.dorvivex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvivex.activities.AccountActivity;
import com.dorvivex.activities.LoginActivity;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.utils.common.DataUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.dorvivex.service.CloudClientService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Cloud login from the router list, the account's QR code and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void loginShowsTheAccountsQrCodeAndLogoutEndsTheCloudLink() throws Exception {
        AppHost.introSeen();
        host.startCloud();
        CloudStandIn.Account account = host.cloud.addAccount("13800000002", "secret2");
        host.launch();
        RouterListActivity list = host.until(RouterListActivity.class, 20000);
        host.tap(list, R.id.user_iv);
        LoginActivity login = host.until(LoginActivity.class, 5000);
        // With the router list open, back only closes the login screen.
        host.tap(login, R.id.back_btn);
        assertTrue(login.isFinishing());
        assertFalse(list.isFinishing());

        host.tap(list, R.id.user_iv);
        login = host.until(LoginActivity.class, 5000);
        assertEquals("", ((EditText) login.findViewById(R.id.username_et)).getText().toString());
        login(login, "", "", "用户名不能为空");
        login(login, "13800000002", "", "密码不能为空");
        login(login, "12800000002", "secret2", "用户名为您的手机号码");
        login(login, "13800000002", "wrong", "登陆失败，请检查用户名或密码");
        assertNull(DataUtils.getUsername(AppHost.app()));
        login(login, "13800000002", "secret2", null);
        RouterListActivity loggedIn = host.until(RouterListActivity.class, 15000);
        assertTrue(login.isFinishing());
        assertEquals("13800000002", DataUtils.getUsername(AppHost.app()));
        assertEquals("secret2", DataUtils.getPassword(AppHost.app()));

        // The account screen's QR code holds the user id the cloud gave at login.
        host.tap(loggedIn, R.id.user_iv);
        AccountActivity accountScreen = host.until(AccountActivity.class, 5000);
        Bitmap qr = ((BitmapDrawable) ((ImageView) accountScreen.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(account.userId, new QRCodeReader().decode(image).getText());

        // Logout ends the cloud link without a reconnect and opens login with the saved account.
        host.tap(accountScreen, R.id.logout_btn);
        login = host.until(LoginActivity.class, 5000);
        host.until(() -> !AppHost.app().isCloudNormal() && host.cloud.connections() == 0, 10000);
        host.run(3000);
        assertEquals(0, host.cloud.connections());
        assertEquals("13800000002", ((EditText) login.findViewById(R.id.username_et)).getText().toString());
        assertEquals("secret2", ((EditText) login.findViewById(R.id.content_et)).getText().toString());

        // With the cloud out of reach, the login attempt ends in the connection error.
        host.cloud.stop();
        login(login, "13800000002", "secret2", "连接失败，请检查网络连接");

        // With login alone in its task, back exits the app.
        host.tap(login, R.id.back_btn);
        assertTrue(login.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Fills in the form and taps login; waits for the toast, if one is expected. */
    private void login(Activity login, String user, String pwd, String toast) {
        ((EditText) login.findViewById(R.id.username_et)).setText(user);
        ((EditText) login.findViewById(R.id.content_et)).setText(pwd);
        host.until(() -> AppHost.serviceWaiting(CloudClientService.class), 10000);
        ShadowToast.reset();
        host.tap(login, R.id.logout_btn);
        if (toast != null) host.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 15000);
    }
}
