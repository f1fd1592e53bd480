/*
 * Robolectric tests of the account screens beyond plain login. They cover registering with an SMS
 * code, resetting a password, a replaced token, logout, the update check, the first profile form
 * and the agreement page. Views are driven by id, and each step waits for an expected toast,
 * dialog or started screen. Valid SMS codes are read back with FintechServer.lastSmsCode. Forms
 * are checked field by field: each missing or wrong input is tried in turn and its toast awaited
 * before the valid value goes in.
 */
package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lanvavik.adatafintech.data.model.UserModel;
import cn.lanvavik.adatafintech.ui.launch.LaunchActivity;
import cn.lanvavik.adatafintech.ui.main.MainActivity;
import cn.lanvavik.adatafintech.ui.mine.account.AccountActivity;
import cn.lanvavik.adatafintech.ui.mine.account.forget.ForgetPwdActivity;
import cn.lanvavik.adatafintech.ui.mine.account.protocol.ProActivity;
import cn.lanvavik.adatafintech.ui.mine.auth.AuthAddActivity;
import cn.lanvavik.adatafintech.ui.mine.profile.set.ProfileSetFirstActivity;
import cn.lanvavik.adatafintech.ui.mine.set.SetActivity;
import fintechserver.FintechServer;

public class AccountMoreJobsTest extends AppTestCase {

    /**
     * Each account test starts from the account screen that the launch screen leads to.
     */
    private static AccountActivity start() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return open(AccountActivity.class);
    }

    private static void set(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    private static void tap(View form, int id) {
        form.findViewById(id).performClick();
    }

    @Test
    public void registerChecksInputAsksCodeThenOpensFirstProfile() {
        AccountActivity account = start();
        View form = account.getRegisterFragment().getView();
        String phone = "13911110001";

        // The checks come in a fixed order: empty phone, then the too-short "12345", then a
        // missing code, each with its own toast; "secret99" passes the password check.
        tap(form, R.id.doneBtn);
        waitForToast(account.getString(R.string.error_account));
        set(form, R.id.accountET, phone);
        set(form, R.id.pwdET, "12345");
        tap(form, R.id.doneBtn);
        waitForToast(account.getString(R.string.error_pwd));
        set(form, R.id.pwdET, "secret99");
        tap(form, R.id.doneBtn);
        waitForToast(account.getString(R.string.error_code));

        View codeBtn = form.findViewById(R.id.codeBtn);
        assertTrue(codeBtn.isEnabled());
        // After a successful request the button is disabled and its label becomes the request text
        // followed by "(", which the countdown completes.
        codeBtn.performClick();
        waitForToast(account.getString(R.string.succ_sms_code));
        waitFor("the countdown", () -> !codeBtn.isEnabled());
        assertTrue(((TextView) codeBtn).getText().toString().startsWith(account.getString(R.string.register_request_code) + "("));

        set(form, R.id.codeET, "wrong");
        // A wrong code is refused by the server; the real code for this phone is then read back
        // from the server.
        tap(form, R.id.doneBtn);
        waitForToast("验证码错误");

        set(form, R.id.codeET, FintechServer.lastSmsCode(phone));
        tap(form, R.id.doneBtn);
        waitForToast("注册成功");
        // Registration must open the first profile step and finish the account screen.
        open(ProfileSetFirstActivity.class);
        assertTrue(account.isFinishing());
    }

    @Test
    public void registerCodeForTakenPhoneShowsTipAndResetsButton() {
        AccountActivity account = start();
        View form = account.getRegisterFragment().getView();
        set(form, R.id.accountET, "1380000000");
        // A 10-digit number keeps the code button disabled.
        assertFalse(form.findViewById(R.id.codeBtn).isEnabled());

        set(form, R.id.accountET, "13800000001");
        TextView codeBtn = form.findViewById(R.id.codeBtn);
        // 13800000001 is already registered, so the request is refused and the button returns to
        // enabled with its plain label.
        codeBtn.performClick();
        waitForToast("手机已注册");
        assertTrue(codeBtn.isEnabled());
        assertEquals(account.getString(R.string.register_request_code), codeBtn.getText().toString());
    }

    @Test
    public void forgotPasswordChecksInputThenLogsIn() {
        AccountActivity account = start();
        account.findViewById(R.id.loginBtn).performClick();
        View login = account.getLoginFragment().getView();
        String phone = "13800000004";
        set(login, R.id.accountET, phone);
        // The phone typed on the login form must be carried into the reset screen.
        tap(login, R.id.resetBtn);

        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        assertEquals("找回密码", text(forget, R.id.titleText));
        assertEquals(phone, text(forget, R.id.accountET));

        // The errors appear in this order: missing code, then password "123", then the missing
        // repeat, then the mismatched repeat.
        click(forget, R.id.doneBtn);
        waitForToast(forget.getString(R.string.error_code));
        click(forget, R.id.codeBtn);
        waitForToast(forget.getString(R.string.succ_sms_code));
        type(forget, R.id.codeET, FintechServer.lastSmsCode(phone));
        type(forget, R.id.pwdET, "123");
        click(forget, R.id.doneBtn);
        waitForToast(forget.getString(R.string.error_pwd));
        type(forget, R.id.pwdET, "pass1234");
        click(forget, R.id.doneBtn);
        waitForToast(forget.getString(R.string.error_repwd));
        type(forget, R.id.repwdET, "pass12345");
        click(forget, R.id.doneBtn);
        waitForToast(forget.getString(R.string.error_equal));

        // Once both passwords match, the wrong code is sent and refused with the server's
        // invalid-code toast.
        type(forget, R.id.codeET, "000000x");
        type(forget, R.id.repwdET, "pass1234");
        click(forget, R.id.doneBtn);
        waitForToast("无效验证码");

        type(forget, R.id.codeET, FintechServer.lastSmsCode(phone));
        // The valid code resets the password and logs in: main opens, the reset screen closes and
        // a token is stored.
        click(forget, R.id.doneBtn);
        open(MainActivity.class);
        assertTrue(forget.isFinishing());
        assertFalse(UserModel.INSTANCE.getToken().isEmpty());
    }

    @Test
    public void forgotPasswordCodeForUnknownPhoneShowsTip() {
        AccountActivity account = start();
        account.findViewById(R.id.loginBtn).performClick();
        tap(account.getLoginFragment().getView(), R.id.resetBtn);
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        // With the phone field empty, the code button stays disabled.
        assertFalse(forget.findViewById(R.id.codeBtn).isEnabled());

        type(forget, R.id.accountET, "13922220000");
        click(forget, R.id.codeBtn);
        // Any toast other than the success text counts as the refusal; the button must then be
        // usable again with its plain label.
        waitFor("a refusal", () -> ShadowToast.getTextOfLatestToast() != null
                && !forget.getString(R.string.succ_sms_code).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(forget.findViewById(R.id.codeBtn).isEnabled());
        assertEquals(forget.getString(R.string.register_request_code), text(forget, R.id.codeBtn));
    }

    /** Logging in elsewhere replaces the token; the next API answer (40044) shows the dialog. */
    @Test
    public void tokenReplacedShowsDialogLeadingToAccount() throws Exception {
        MainActivity main = startLoggedIn("13800000003");
        loginElsewhere("13800000003");

        // Opening the mine tab triggers the next request after the token was replaced.
        main.getBottomTabFragment().setSelected(MainActivity.TAB_MINE);
        waitFor("the token dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("登陆失效,请重新登陆", message.getText().toString());

        // The negative button returns to the account screen and finishes main.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        open(AccountActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsLogoutReturnsToAccountAndClosesMain() {
        MainActivity main = startLoggedIn("13800000002");
        main.getBottomTabFragment().setSelected(MainActivity.TAB_MINE);
        click(main, R.id.setBtn);
        SetActivity set = open(SetActivity.class);
        assertEquals("设置", text(set, R.id.titleText));

        // Logout must open the account screen, finish both settings and main, and clear the token.
        click(set, R.id.logoutBtn);
        open(AccountActivity.class);
        assertTrue(set.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(UserModel.INSTANCE.getToken().isEmpty());
    }

    @Test
    public void settingsUpdateCheckComparesWithTheLatestVersion() {
        MainActivity main = startLoggedIn("13800000002");
        main.getBottomTabFragment().setSelected(MainActivity.TAB_MINE);
        click(main, R.id.setBtn);
        SetActivity set = open(SetActivity.class);
        click(set, R.id.updateBtn);
        waitForToast("已经是最新版本了");

        // Raising the latest version to 2 makes the same check offer an update. The finally block
        // restores 1 and 1.0 so later tests see no update.
        com.google.gson.JsonObject latest = server.latestVersion();
        latest.addProperty("versionCode", 2);
        latest.addProperty("versionName", "1.1");
        try {
            click(set, R.id.updateBtn);
            waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
            // The positive button must start a VIEW intent for the record's downloadUrl.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent download = startedIntent("the download");
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(latest.get("downloadUrl").getAsString(), download.getDataString());
        } finally {
            latest.addProperty("versionCode", 1);
            latest.addProperty("versionName", "1.0");
        }
    }

    @Test
    public void firstProfileChecksFieldsThenOpensMainAndAuthentication() {
        String phone = "13911110002";
        // Registers a fresh account straight through UserModel, blocking on each call, so the
        // profile form can be tested without the register screen.
        UserModel.INSTANCE.getSmsCode("+86" + phone, "register").toBlocking().first();
        UserModel.INSTANCE.register(phone, "secret99", FintechServer.lastSmsCode(phone)).toBlocking().first();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The first profile step is opened through the navigator from the main screen.
        cn.lanvavik.adatafintech.ui.NavigatorKt.gotoProfileSetFirst(open(MainActivity.class));
        ProfileSetFirstActivity first = open(ProfileSetFirstActivity.class);

        click(first, R.id.doneBtn);
        waitForToast("真实姓名不为空");
        type(first, R.id.nameET, "张三");
        click(first, R.id.doneBtn);
        waitForToast("公司名称不为空");
        type(first, R.id.companyET, "某某科技");
        click(first, R.id.doneBtn);
        waitForToast("公司职位不为空");
        type(first, R.id.positionET, "经理");
        click(first, R.id.avatarLayout);
        pickPhoto();
        waitFor("the avatar shown", () -> first.findViewById(R.id.avatarIV).getVisibility() == View.VISIBLE);
        // Inside offline(...) the save must fail with the avatar-upload toast, and afterwards the
        // wait dialog must not be showing; the next tap, outside it, goes through.
        offline(() -> {
            click(first, R.id.doneBtn);
            waitForToast("上传头像失败");
        });
        assertFalse(first.getFragment().getWaitDialog().isShowing());
        click(first, R.id.doneBtn);

        // Saving opens authentication on top of main, with a skip action and no back button, and
        // the real name can be read back from the user info.
        AuthAddActivity auth = open(AuthAddActivity.class);
        open(MainActivity.class);
        assertEquals("跳过", text(auth, R.id.actionBtn));
        assertEquals(View.GONE, auth.findViewById(R.id.returnButton).getVisibility());
        assertEquals("张三", UserModel.INSTANCE.userInfo("", "User").toBlocking().first().getRealname());
    }

    @Test
    public void agreementOpensFromRegister() {
        AccountActivity account = start();
        tap(account.getRegisterFragment().getView(), R.id.protocolBtn);
        ProActivity pro = open(ProActivity.class);
        assertEquals("服务协议", text(pro, R.id.titleText));
        assertNotNull(pro.findViewById(R.id.returnButton));
    }

    /** Another client logs in with the same account straight against the server. */
    private static void loginElsewhere(String phone) throws Exception {
        // Signs in as the same phone with password pass1234, posting the form fields
        // user[username] and user[password] percent-encoded, and requires a 200 answer.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.fintech-app.example/api/v1/sessions").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("user%5Busername%5D=" + URLEncoder.encode(phone, "UTF-8") + "&user%5Bpassword%5D=pass1234")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The body is closed without being read.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
