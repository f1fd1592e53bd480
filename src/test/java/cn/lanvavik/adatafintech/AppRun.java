package cn.lanvavik.adatafintech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.lanvavik.adatafintech.ui.launch.LaunchActivity;
import cn.lanvavik.adatafintech.ui.mine.account.AccountActivity;

/**
 * Not a test: starts the app from LaunchActivity under Robolectric against the server stand-in
 * named by the -D flags it prints (the http and https proxies, trust store and broker), and prints
 * each screen it reaches with its visible texts. With -Dlogin=phone:password it logs in on the
 * account screen. The README gives the command; the default test run leaves it out.
 */
public class AppRun extends AppTestCase {

    @Test
    public void run() {
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        print(screen);
        for (int i = 0; i < 5; i++) {
            final Intent[] started = new Intent[1];
            try {
                waitFor("the next screen", () ->
                        (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            } catch (AssertionError noMore) {
                return;
            }
            screen = Robolectric.buildActivity(activityClass(started[0]), started[0]).setup().get();
            print(screen);
            String login = System.getProperty("login");
            if (screen instanceof AccountActivity && login != null) {
                View form = ((AccountActivity) screen).getLoginFragment().getView();
                screen.findViewById(R.id.loginBtn).performClick();
                ((TextView) form.findViewById(R.id.accountET)).setText(login.substring(0, login.indexOf(':')));
                ((TextView) form.findViewById(R.id.pwdET)).setText(login.substring(login.indexOf(':') + 1));
                form.findViewById(R.id.doneBtn).performClick();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity screen) {
        waitFor("the screen's data", () -> true);
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
