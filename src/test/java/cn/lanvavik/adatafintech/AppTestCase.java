package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.services.FileDownloadService;

import cn.finalteam.galleryfinal.GalleryPickActivity;
import cn.lanvavik.adatafintech.data.DataLayer;
import cn.lanvavik.adatafintech.data.model.UserModel;
import cn.lanvavik.adatafintech.ui.launch.LaunchActivity;
import cn.lanvavik.adatafintech.ui.main.MainActivity;
import cn.nekocode.kotgo.component.rx.RxLifecycle;
import fintechserver.FintechServer;

/**
 * Runs the real App against the server stand-in, started once in-process; the app reaches it
 * through the proxy and push settings the stand-in hands out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static FintechServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A run given -Dhttp.proxyHost (AppRun) uses the server stand-in already running there.
        if (server == null && System.getProperty("http.proxyHost") == null) {
            server = FintechServer.start(0, 0);
            System.getProperties().putAll(server.clientProperties());
        }
        System.setProperty("http.agent", "adatafintech-test");
    }

    private static IBinder downloadService;

    /**
     * Robolectric connects a bound service with no binder: FileDownloader gets its real service's.
     * The service is made once, as FileDownloader keeps its connection in statics across tests.
     */
    @Before
    public void connectDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
        if (downloadService == null) {
            Intent intent = new Intent(app, service);
            downloadService = Robolectric.buildService(service, intent).create().get().onBind(intent);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), downloadService);
    }

    private final List<Activity> screens = new ArrayList<>();

    /**
     * Robolectric leaves a test's screens alive, and RxBus is static: ending their lifecycles after
     * each test keeps them from answering the next test's events (token expiry, push).
     */
    @Before
    public void trackScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { screens.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    @After
    public void endScreens() {
        for (Activity screen : screens) {
            if (screen instanceof RxLifecycle.Impl) ((RxLifecycle.Impl) screen).getLifecycle().destroy();
        }
        opened.clear();
        online();
    }

    /** The app keeps the token and user in UserModel's memory; each test starts logged out. */
    @Before
    public void loggedOut() {
        UserModel.INSTANCE.removeAccountMsg();
        UserModel.INSTANCE.setUser(null);
    }

    /** Calls the server's API directly, as another client would. */
    protected static JsonObject api(String method, String path, String token, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Token token=\"" + token + "\"");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(o.toString(), 0, o.get("code").getAsInt());
            return o;
        }
    }

    /** Logs a seeded user in through the API, as their own client would, and returns the token. */
    protected static String tokenOf(String phone) throws Exception {
        return api("POST", "sessions", null, "user[username]", phone, "user[password]", "pass1234")
                .getAsJsonObject("data").get("token").getAsString();
    }

    /** The stand-in's companies by id, for a test to change a stock's figures (and put them back). */
    @SuppressWarnings("unchecked")
    protected static Map<String, JsonObject> companies() throws Exception {
        java.lang.reflect.Field field = FintechServer.class.getDeclaredField("companies");
        field.setAccessible(true);
        return (Map<String, JsonObject>) field.get(server);
    }

    /** Registers a new user through the app's model (so no seeded user changes); the model keeps the login. */
    protected static void newUser(String phone) {
        UserModel.INSTANCE.getSmsCode("+86" + phone, "register").toBlocking().first();
        UserModel.INSTANCE.register(phone, "pass1234", FintechServer.lastSmsCode(phone)).toBlocking().first();
    }

    /** Logs in through the app's own model, then starts the app. */
    protected static MainActivity startLoggedIn(String phone) {
        UserModel.INSTANCE.login(phone, "pass1234").toBlocking().first();
        return startApp();
    }

    /** Starts the app for the logged-in user, which opens MainActivity. */
    protected static MainActivity startApp() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return open(MainActivity.class);
    }

    /** Logs in through the app's model, then opens the 我 tab as mineTab() does. */
    protected static View mineTab(String phone) {
        UserModel.INSTANCE.login(phone, "pass1234").toBlocking().first();
        return mineTab();
    }

    /** Starts the app for the logged-in user and returns the 我 tab's view once it shows the user. */
    protected static View mineTab() {
        MainActivity main = startApp();
        main.getBottomTabFragment().setSelected(MainActivity.TAB_MINE);
        View mine = main.getMineFragment().getView();
        waitFor("my name", () -> ((TextView) mine.findViewById(R.id.nameTV)).getText().length() > 0);
        return mine;
    }

    /** Lets io threads work and runs what they post to the main looper, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            // Runs due tasks one by one with the clock stepping on: pull-to-refresh re-posts its
            // scroll step without delay, so idling the looper at one instant never ends.
            SystemClock.sleep(16);
            for (int i = 0; i < 1000 && !main.isIdle(); i++) main.runOneTask();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Screens brought up by open(), for tests that leave them as a user would. */
    protected static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Waits for the next screen the app starts and brings it up as the app would. */
    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, started(screen));
    }

    /**
     * Waits until the main looper and the API calls are quiet, then brings up the screen. A
     * pull-to-refresh scroll re-posts itself until the clock moves, and setup's idling holds the
     * clock still; so should setup still be busy after 300 ms, the clock moves on in 16 ms frames
     * as on a device until it is done.
     */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        okhttp3.Dispatcher calls = DataLayer.INSTANCE.getOkHttpClient().dispatcher();
        int[] quiet = {0};
        waitFor("the app to settle", () -> (quiet[0] = shadowOf(Looper.getMainLooper()).isIdle()
                && calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet[0] + 1 : 0) > 2);
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        long start = System.currentTimeMillis();
        Thread frames = new Thread(() -> {
            while (!done.get()) {
                if (System.currentTimeMillis() - start > 300) SystemClock.sleep(16);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        frames.setDaemon(true);
        frames.start();
        ActivityController<T> c;
        try {
            c = Robolectric.buildActivity(screen, intent).setup();
        } finally {
            done.set(true);
            try {
                frames.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        opened.add(c);
        return c.get();
    }

    /** The next intent the app started an activity with. */
    protected static Intent startedIntent(String what) {
        Intent[] i = new Intent[1];
        waitFor(what, () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    /** The screen the app started, without bringing it up. */
    protected static Intent started(Class<?> screen) {
        Intent i = startedIntent(screen.getSimpleName() + " to start");
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    protected static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.recyclerView);
    }

    /** Text of view id in the row at position, once the list has laid it out. */
    protected static String rowText(RecyclerView list, int position, int id) {
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Takes "从相册获取" in the photo dialog the screen just showed, then answers the system picker
     * that GalleryFinal's picker screen asks with a small photo.
     */
    protected static void pickPhoto() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        GalleryPickActivity pick = open(GalleryPickActivity.class);
        ShadowActivity.IntentForResult asked = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        // Taken off the app's started screens too, so a screen the app starts later comes next.
        assertEquals(Intent.ACTION_PICK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(pick).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String serverPort, serverHttpsPort;

    /** Cuts the app off the server, as a dropped network would: its requests are refused until online(). */
    protected static void offline() {
        serverPort = System.getProperty("http.proxyPort");
        serverHttpsPort = System.getProperty("https.proxyPort");
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
        // A call still in flight would hand its open connection back to the pool afterwards.
        okhttp3.ConnectionPool pool = DataLayer.INSTANCE.getOkHttpClient().connectionPool();
        waitFor("open connections closed", () -> {
            pool.evictAll();
            return pool.connectionCount() == 0;
        });
    }

    protected static void online() {
        if (serverPort != null) System.setProperty("http.proxyPort", serverPort);
        if (serverHttpsPort != null) System.setProperty("https.proxyPort", serverHttpsPort);
        serverPort = null;
        serverHttpsPort = null;
    }

    /** Once the refresh header is back, drags the list down well past the header and lets go, as a finger does. */
    protected static void pullToRefresh(in.srain.cube.views.ptr.PtrFrameLayout ptr) {
        waitFor("refresh header back", () -> !ptr.isRefreshing() && ptr.getContentView().getTop() == 0);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int y = 80; y <= 650; y += 30) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 650, 0));
    }

    /** Once a screen's first refresh has begun (it starts 100 to 200 ms in), waits for its header to close. */
    protected static void waitForRefreshEnd(in.srain.cube.views.ptr.PtrFrameLayout ptr) {
        long start = SystemClock.uptimeMillis();
        waitFor("the refresh header closed", () -> SystemClock.uptimeMillis() > start + 1000 && !ptr.isRefreshing());
    }

    /** Runs the step with the server out of reach, as with no network, then reaches it again. */
    protected static void offline(Runnable step) {
        offline();
        try {
            step.run();
        } finally {
            online();
        }
    }
}
