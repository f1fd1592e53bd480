/*
 * Robolectric tests of the start and login flow, using AppTestCase helpers that open screens and
 * wait for toasts or conditions. Two tests run LaunchActivity, reach the account screen and drive
 * its views by id. The third checks that finishing the launch screen early starts no further
 * screen.
 */
package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.lanvavik.adatafintech.ui.launch.LaunchActivity;
import cn.lanvavik.adatafintech.ui.main.MainActivity;
import cn.lanvavik.adatafintech.ui.mine.account.AccountActivity;

public class AccountJobsTest extends AppTestCase {

    /**
     * Shared setup: runs the launch screen, then takes the account screen it is expected to open.
     */
    private static AccountActivity start() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return open(AccountActivity.class);
    }

    private static View loginForm(AccountActivity account) {
        // The login form appears only after the login button is tapped; the form's view comes from
        // the login fragment.
        account.findViewById(R.id.loginBtn).performClick();
        return account.getLoginFragment().getView();
    }

    @Test
    public void startWithoutTokenOpensAccount() {
        AccountActivity account = start();
        // The account screen must open with the register button selected.
        assertTrue(account.findViewById(R.id.registerBtn).isSelected());
    }

    @Test
    public void loginChecksInputThenOpensMain() {
        AccountActivity account = start();
        View form = loginForm(account);

        // An empty form must be refused with the account error.
        form.findViewById(R.id.doneBtn).performClick();
        waitForToast(account.getString(R.string.error_account));

        ((TextView) form.findViewById(R.id.accountET)).setText("13800000001");
        ((TextView) form.findViewById(R.id.pwdET)).setText("wrong-password");
        form.findViewById(R.id.doneBtn).performClick();
        // Any toast other than the account error counts as the refusal, so the test does not
        // depend on the exact rejection text.
        waitFor("a refusal", () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
                && !account.getString(R.string.error_account).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        ((TextView) form.findViewById(R.id.pwdET)).setText("pass1234");
        form.findViewById(R.id.doneBtn).performClick();
        // With the correct password, login must lead to the main screen.
        open(MainActivity.class);
    }

    @Test
    public void leavingTheStartScreenDuringItsPauseOpensNothing() throws Exception {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        // Waits until the launch screen has an end time, then finishes and destroys it before its
        // pause runs out.
        waitFor("the token check", () -> launch.get().getEndTime() != 0L);
        launch.get().finish();
        launch.pause().stop().destroy();
        // Real time passes and the main looper is drained, so any start that was still pending
        // would have run before the assertion.
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
