/*
 * Walks the data screens that hang off the data tab: the data viewer and its plate filters, the
 * five stock sections, the stock selector with its filter, compare and position tabs, the quota
 * setter, the web viewer's JavaScript bridge and module ordering. Tests start logged in on the
 * data tab and reach each screen by clicking, then open() brings it up. Screens started for a
 * result are taken from the starting activity with startedForResult, brought up with that intent,
 * and, once finished, fed back with returnResult, so the caller's onActivityResult runs with the
 * real result code and intent. Tests that change the server's companies restore them in finally.
 */
package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

import cn.lanvavik.adatafintech.data.dto.Category;
import cn.lanvavik.adatafintech.data.dto.Company;
import cn.lanvavik.adatafintech.data.dto.StockList;
import cn.lanvavik.adatafintech.data.model.OptionalStockModel;
import cn.lanvavik.adatafintech.data.model.UserModel;
import cn.lanvavik.adatafintech.ui.NavigatorKt;
import cn.lanvavik.adatafintech.ui.data.dataviewer.DataViewerActivity;
import cn.lanvavik.adatafintech.ui.data.dataviewer.DataViewerFragment;
import cn.lanvavik.adatafintech.ui.data.positionresetter.PositionResetterActivity;
import cn.lanvavik.adatafintech.ui.data.positionsetter.PositionSetterActivity;
import cn.lanvavik.adatafintech.ui.data.quotasetter.QuotaSetterActivity;
import cn.lanvavik.adatafintech.ui.data.quotasetter.QuotaSetterFragment;
import cn.lanvavik.adatafintech.ui.data.quotasetter.QuotaVO;
import cn.lanvavik.adatafintech.ui.data.stockselector.StockSelectorActivity;
import cn.lanvavik.adatafintech.ui.data.stockselector.compare.CompareFragment;
import cn.lanvavik.adatafintech.ui.data.stockselector.filter.FilterFragment;
import cn.lanvavik.adatafintech.ui.data.stockselector.position.PositionFragment;
import cn.lanvavik.adatafintech.ui.data.web.JsApi;
import cn.lanvavik.adatafintech.ui.data.web.WebViewerActivity;
import cn.lanvavik.adatafintech.ui.launch.LaunchActivity;
import cn.lanvavik.adatafintech.ui.main.MainActivity;
import cn.lanvavik.adatafintech.ui.main.data.modulecustom.ModuleCustomActivity;
import cn.lanvavik.adatafintech.ui.main.data.modulecustom.ModuleCustomFragment;
import cn.lanvavik.adatafintech.ui.main.data.modulecustom.ModuleVO;
import cn.lanvavik.adatafintech.ui.main.square.SquareJsApi;
import cn.lanvavik.adatafintech.ui.search.SearchActivity;
import cn.lanvavik.adatafintech.widget.table.TableRowVO;

public class DataScreensJobsTest extends AppTestCase {

    private static MainActivity startOnDataTab(String phone) {
        MainActivity main = startLoggedIn(phone);
        main.getBottomTabFragment().setSelected(MainActivity.TAB_DATA);
        return main;
    }

    private static View dataTab(MainActivity main) {
        return main.getDataFragment().getView();
    }

    /**
     * Asserts instead of waiting; inside waitFor conditions the non-failing hasRow is used first.
     */
    private static View row(RecyclerView list, int p) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
        assertNotNull("no row " + p, holder);
        return holder.itemView;
    }

    /**
     * Only laid-out rows have a holder, so this is false for rows scrolled off screen as well as
     * rows not yet bound.
     */
    private static boolean hasRow(RecyclerView list, int p) {
        return list.findViewHolderForAdapterPosition(p) != null;
    }

    private static ShadowResult startedForResult(Activity from, Class<? extends Activity> screen) {
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] got = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        // Takes the next startActivityForResult off the starting activity's shadow, so each call
        // consumes one started screen; the assertion then checks it is the expected class.
        waitFor(screen.getSimpleName() + " to start", () -> (got[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        assertEquals(screen.getName(), got[0].intent.getComponent().getClassName());
        return new ShadowResult(got[0].intent, got[0].requestCode);
    }

    /**
     * Keeps the request's intent and request code together, so a test can both bring the screen up
     * with open(screen, intent) and hand its result back with the same intent.
     */
    private static final class ShadowResult {
        final Intent intent;
        final int requestCode;

        ShadowResult(Intent intent, int requestCode) {
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** Brings up the started screen, lets the test act on it, and hands its result back to the caller. */
    private static void returnResult(Activity from, ShadowResult started, Activity done) {
        // Delivers only: the test must already have driven the screen to finish(), which the
        // assertion checks, and its stored result code and intent are then passed to the caller's
        // onActivityResult.
        assertTrue(done.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void pickItem(String title) {
        // Reads the latest AlertDialog's list items; with duplicate labels indexOf picks the
        // first.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        List<String> items = new ArrayList<>();
        for (CharSequence c : shadowOf(dialog).getItems()) items.add(c.toString());
        assertTrue(items + " has " + title, items.contains(title));
        shadowOf(dialog).clickOnItem(items.indexOf(title));
    }

    private static String pie(PositionFragment position) {
        // The pie chart's description is its summary text, of the form 已为N家公司分仓X%, which the
        // position tests compare.
        return ((PieChart) position.getView().findViewById(R.id.pieChart)).getDescription();
    }

    /** The page's "App" bridge, as the page's script would call it. */
    private static JsApi bridge(WebViewerActivity web) {
        // Returns whatever object the page's WebView registered under "App", or null when none was
        // added, as the browser-mode check relies on.
        return (JsApi) shadowOf((WebView) web.findViewById(R.id.wv)).getJavascriptInterface("App");
    }

    private static DataViewerFragment openDataViewer(MainActivity main) {
        dataTab(main).findViewById(R.id.btnDataViewer).performClick();
        DataViewerActivity viewer = open(DataViewerActivity.class);
        return viewer.getFragment();
    }

    @Test
    public void dataViewerShowsOnePageUnderTwentyRowsThenFiltersByShenwanPlate() {
        MainActivity main = startOnDataTab("13800000001");
        DataViewerFragment viewer = openDataViewer(main);
        RecyclerView table = viewer.getView().findViewById(R.id.recyclerView);
        waitFor("the neeq list", () -> viewer.getList().size() > 0 && hasRow(table, 1));
        // The six listed stocks fit one 20-row page: no loading footer, no page 2 asked for.
        assertEquals(6, viewer.getList().size());
        // One extra adapter item sits at position 0 ahead of the six stock rows, which is why
        // stock rows start at position 1.
        assertEquals(1 + 6, table.getAdapter().getItemCount());
        assertFalse(viewer.getLoadingMore().getHasMore());
        // The page counter already points at the next page to ask for: one page loaded gives 2.
        assertEquals(2, viewer.getPage());
        assertEquals("星河科技", rowText(table, 1, R.id.titleTV));
        assertEquals("830001", rowText(table, 1, R.id.stockNumberTV));
        // The type selector is hidden on the default list and only shows once a plate menu is
        // chosen.
        assertEquals(View.GONE, viewer.getView().findViewById(R.id.selectTypeBtn).getVisibility());

        waitFor("the plates", () -> viewer.getSws() != null);
        // Waiting for getSws() first matters: the 申万 menu needs the plates loaded to show its
        // default, 信息技术.
        viewer.getView().findViewById(R.id.menu8).performClick();
        View selectBtn = viewer.getView().findViewById(R.id.selectTypeBtn);
        assertEquals(View.VISIBLE, selectBtn.getVisibility());
        assertEquals("申万", ((TextView) viewer.getView().findViewById(R.id.typeTextView)).getText().toString());
        assertEquals("信息技术", ((TextView) viewer.getView().findViewById(R.id.selectedTextView)).getText().toString());
        waitFor("the 信息技术 stocks", () -> viewer.getList().size() == 2 && hasRow(table, 2));
        assertEquals("星河科技", rowText(table, 1, R.id.titleTV));
        assertEquals("蓝鲸数据", rowText(table, 2, R.id.titleTV));

        selectBtn.performClick();
        pickItem("医药生物");
        assertEquals("医药生物", ((TextView) viewer.getView().findViewById(R.id.selectedTextView)).getText().toString());
        // Both plates hold two stocks, so the size alone would pass on the old list; the first
        // row's title tells the new list has come.
        waitFor("the 医药生物 stocks", () -> viewer.getList().size() == 2 && hasRow(table, 1)
                && "云杉医疗".equals(rowText(table, 1, R.id.titleTV)));
        waitFor("the second row", () -> hasRow(table, 2));
        assertEquals("百草堂", rowText(table, 2, R.id.titleTV));
    }

    @Test
    public void dataViewerOpenedOnTheRegionalListLoadsItOnceThePlatesCome() {
        // Opens the viewer straight on the regional plates; its list can only load after the
        // plates arrive, and then defaults to 北京.
        NavigatorKt.gotoDataViewerWith(startOnDataTab("13800000001"), "数据", StockList.TYPE.regional_plates);
        DataViewerFragment viewer = open(DataViewerActivity.class).getFragment();
        RecyclerView table = viewer.getView().findViewById(R.id.recyclerView);
        waitFor("the 北京 stocks", () -> viewer.getList().size() == 2 && hasRow(table, 2));
        assertEquals("北京", ((TextView) viewer.getView().findViewById(R.id.selectedTextView)).getText().toString());
        assertEquals("星河科技", rowText(table, 1, R.id.titleTV));
    }

    @Test
    public void failedLoadsEndTheirLoadingWithAMessage() {
        UserModel.INSTANCE.login("13800000001", "pass1234").toBlocking().first();
        // MainActivity's start intent is taken before going offline, so the main screen comes up
        // with every request refused; online() runs again in the inherited @After.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent started = started(MainActivity.class);
        offline();
        MainActivity main = open(MainActivity.class, started);
        waitFor("the data tab's message", () -> ShadowToast.showedToast("加载失败"));
        main.getBottomTabFragment().setSelected(MainActivity.TAB_DATA);
        dataTab(main).findViewById(R.id.btnSelectStock).performClick();
        StockSelectorActivity selector = open(StockSelectorActivity.class);
        // A failed load must still dismiss each screen's progress dialog, or these waits time out.
        waitFor("the selector's dialog gone", () -> !selector.getFilterFragment().getProgressDialog().isShowing());
        QuotaSetterFragment setter = openQuotaSetter(selector).getFragment();
        waitFor("the quota setter's dialog gone", () -> !setter.getProgressDialog().isShowing());
    }

    @Test
    public void dataTabSectionsEachOpenOnAFiveStockTable() {
        RecyclerView home = dataTab(startOnDataTab("13800000001")).findViewById(R.id.recyclerView);
        // From the last section up, so opening one leaves the sections above it where they are.
        for (int section = 5; section >= 1; section--) {
            int p = section;
            waitFor("section " + p, () -> {
                // RecyclerView only lays out rows near the viewport, so each poll scrolls to the
                // row before checking for it.
                home.scrollToPosition(p);
                return hasRow(home, p);
            });
            row(home, p).findViewById(R.id.sectionView2).performClick();
            waitFor("the five stocks of section " + p, () -> {
                home.scrollToPosition(p + 1);
                // The four-stock test below finds title6 empty, so a filled title6 in the table
                // header marks a full five-stock table.
                return hasRow(home, p + 1) && !((TextView) row(home, p + 1).findViewById(R.id.header)
                        .findViewById(R.id.title6)).getText().toString().isEmpty();
            });
        }
    }

    @Test
    public void dataTabSectionWithFourStocksShowsThoseFour() throws Exception {
        // Without 百草堂's dividend the 分红 section has four stocks.
        JsonElement bonus = companies().get("5").remove("bonus");
        try {
            RecyclerView home = dataTab(startOnDataTab("13800000001")).findViewById(R.id.recyclerView);
            waitFor("section 5", () -> {
                home.scrollToPosition(5);
                return hasRow(home, 5);
            });
            row(home, 5).findViewById(R.id.sectionView2).performClick();
            waitFor("the four stocks", () -> {
                home.scrollToPosition(6);
                return hasRow(home, 6) && "云杉医疗".equals(((TextView) row(home, 6).findViewById(R.id.header)
                        .findViewById(R.id.title5)).getText().toString());
            });
            assertEquals("", ((TextView) row(home, 6).findViewById(R.id.header).findViewById(R.id.title6)).getText().toString());
        } finally {
            companies().get("5").add("bonus", bonus);
        }
    }

    @Test
    public void dataViewerPagesInTheNextRowsAtTheEndOfAFullPage() throws Exception {
        // The seed lists six stocks; fifteen more copies of the first make a second page.
        Map<String, JsonObject> companies = companies();
        List<String> added = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            String id = String.valueOf(100 + i);
            // deepCopy keeps the seeded company unchanged while each copy gets its own id, 100 to
            // 114, and code, 831100 to 831114.
            JsonObject c = companies.get("1").deepCopy();
            c.addProperty("id", id);
            c.addProperty("code", String.valueOf(831100 + i));
            companies.put(id, c);
            added.add(id);
        }
        try {
            DataViewerFragment viewer = openDataViewer(startOnDataTab("13800000001"));
            RecyclerView table = viewer.getView().findViewById(R.id.recyclerView);
            waitFor("the first page", () -> viewer.getList().size() == 20);
            assertTrue(viewer.getLoadingMore().getHasMore());
            // Scrolling far past the end reaches the loading footer, which asks for the next page;
            // after it the counter reads 3 and hasMore is false.
            table.scrollBy(0, 100000);
            waitFor("the second page", () -> viewer.getList().size() == 21);
            assertFalse(viewer.getLoadingMore().getHasMore());
            assertEquals(3, viewer.getPage());
        } finally {
            // Removes only the ids added above, so the seeded six are left as they were.
            added.forEach(companies::remove);
        }
    }

    @Test
    public void dataViewerNotifyTypeFilterNarrowsTheMarketMakingList() {
        MainActivity main = startOnDataTab("13800000001");
        DataViewerFragment viewer = openDataViewer(main);
        RecyclerView table = viewer.getView().findViewById(R.id.recyclerView);
        waitFor("the neeq list", () -> viewer.getList().size() == 6);
        // The market-making menu starts on 全部 and shows five of the six stocks; 挂牌即做市 narrows it
        // to two.
        viewer.getView().findViewById(R.id.menu3).performClick();
        assertEquals("全部", ((TextView) viewer.getView().findViewById(R.id.selectedTextView)).getText().toString());
        waitFor("the market-making stocks", () -> viewer.getList().size() == 5);

        viewer.getView().findViewById(R.id.selectTypeBtn).performClick();
        pickItem("挂牌即做市");
        waitFor("the 挂牌即做市 stocks", () -> viewer.getList().size() == 2 && hasRow(table, 2));
        assertEquals("云杉医疗", rowText(table, 1, R.id.titleTV));
        assertEquals("极光智造", rowText(table, 2, R.id.titleTV));
    }

    @Test
    public void webViewerCompanyPageStarsTheStockAndJumpsToNews() {
        // The second seeded user, whose info the bridge returns as 李四.
        MainActivity main = startOnDataTab("13800000002");
        DataViewerFragment viewer = openDataViewer(main);
        RecyclerView table = viewer.getView().findViewById(R.id.recyclerView);
        waitFor("the neeq list", () -> viewer.getList().size() == 6 && hasRow(table, 1));
        row(table, 1).findViewById(R.id.stock1).performClick();
        WebViewerActivity web = open(WebViewerActivity.class);
        assertEquals("星河科技", text(web, R.id.titleText));
        assertEquals("830001", text(web, R.id.subTitleText));
        WebView wv = web.findViewById(R.id.wv);
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("/listed.html?id=1&code=830001"));
        // The page may not read other files or origins through its file URL.
        assertFalse(wv.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(wv.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(View.VISIBLE, web.findViewById(R.id.shareBtn).getVisibility());
        // The star stays hidden until the page reports the stock's state through setIsStarred.
        assertEquals(View.INVISIBLE, web.findViewById(R.id.starBtn).getVisibility());

        JsApi app = bridge(web);
        assertNotNull(app);
        waitFor("the user info", () -> app.getUserInfo().contains("李四"));
        app.setIsStarred(false);
        View star = web.findViewById(R.id.starBtn);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        // Starring calls the server; the optional-stock tab, which lives in the still-running main
        // screen, then holds the stock.
        waitForToast("添加到自选股成功");
        assertTrue(star.isSelected());
        waitFor("the stock in the optional list", () -> main.getOptionalStockFragment().getList().size() == 1);
        assertEquals("1", OptionalStockModel.INSTANCE.list().toBlocking().first().get(0).getCompany_id());

        web.findViewById(R.id.shareBtn).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent carrying the page's address in
        // EXTRA_TEXT.
        Intent chooser = startedIntent("the share sheet");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/listed.html?id=1&code=830001"));

        // The "news,1" argument opens the news page for company 1, titled 新闻 with the company's
        // name in the subtitle.
        app.jump("news,1");
        WebViewerActivity news = open(WebViewerActivity.class);
        assertEquals("新闻", text(news, R.id.titleText));
        assertEquals("星河科技相关新闻", text(news, R.id.subTitleText));
        assertTrue(shadowOf((WebView) news.findViewById(R.id.wv)).getLastLoadedUrl().contains("/news.html?id=1"));

        // An outside address opens in browser mode, without the App bridge.
        app.jump("http://www.fintech-app.example/about.html");
        WebViewerActivity outside = open(WebViewerActivity.class);
        assertEquals("浏览器模式", text(outside, R.id.titleText));
        assertNull(bridge(outside));
    }

    @Test
    public void webViewerPostPicksACompanyTopicSendsRefreshesTheSquareAndForwards() {
        MainActivity main = startLoggedIn("13800000001");
        // SquareJsApi is built on the main screen, as the square page's bridge would be, and its
        // jump opens the post page.
        new SquareJsApi(main).jump("vcfanAdd");
        WebViewerActivity post = open(WebViewerActivity.class);
        assertEquals("发动态", text(post, R.id.titleText));
        assertEquals("发送", text(post, R.id.sendBtn));
        assertEquals(View.VISIBLE, post.findViewById(R.id.sendBtn).getVisibility());
        WebView wv = post.findViewById(R.id.wv);
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("/vcfan_add.html"));
        JsApi app = bridge(post);

        app.jump("search");
        // The page's "search" jump starts SearchActivity for a result under
        // REQUEST_SEARCH_COMPANY, which routes the pick back to this page.
        ShadowResult pick = startedForResult(post, SearchActivity.class);
        assertEquals(WebViewerActivity.REQUEST_SEARCH_COMPANY, pick.requestCode);
        SearchActivity search = open(SearchActivity.class, pick.intent);
        type(search, R.id.searchEditText, "星河");
        RecyclerView results = search.findViewById(R.id.recyclerView);
        waitFor("the company row", () -> results.findViewById(R.id.companyTitle) != null);
        // Clicks the whole row that holds the title rather than the title view itself.
        results.findContainingItemView(results.findViewById(R.id.companyTitle)).performClick();
        returnResult(post, pick, search);
        // The picked company is handed to the page as a javascript: URL calling getCompanyTopic
        // with the company as an escaped JSON string.
        assertEquals("javascript:window.getCompanyTopic(\"{\\\"id\\\":\\\"1\\\", \\\"name\\\":\\\"星河科技\\\", "
                + "\\\"pinyin\\\":\\\"xhkj\\\", \\\"code\\\":\\\"830001\\\"}\")", shadowOf(wv).getLastLoadedUrl());

        click(post, R.id.sendBtn);
        // Send passes an empty argument to addTwitterByAjax; the forward page below passes
        // "forward" instead.
        assertEquals("javascript:window.addTwitterByAjax(\"\")", shadowOf(wv).getLastLoadedUrl());
        WebView square = main.getSquareFragment().getView().findViewById(R.id.wv);
        int reloads = shadowOf(square).getReloadInvocations();
        // refreshSquare reaches across screens: it reloads the square tab's WebView in the main
        // screen exactly once.
        app.refreshSquare();
        waitFor("the square reloaded", () -> shadowOf(square).getReloadInvocations() == reloads + 1);

        new SquareJsApi(main).jump("vcfanText,1");
        WebViewerActivity body = open(WebViewerActivity.class);
        assertEquals("正文", text(body, R.id.titleText));
        bridge(body).jump("vcfanForward,1");
        WebViewerActivity forward = open(WebViewerActivity.class);
        assertEquals("转发", text(forward, R.id.sendBtn));
        click(forward, R.id.sendBtn);
        assertEquals("javascript:window.addTwitterByAjax(\"forward\")", shadowOf((WebView) forward.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void stockSelectorQuickQuotaThenCompareAndAddCompany() {
        StockSelectorActivity selector = openStockSelector();
        FilterFragment filter = selector.getFilterFragment();
        LinearLayout quick = filter.getView().findViewById(R.id.linearLayout);
        // The three quick quotas are found by title, not by position.
        waitFor("the quick quotas", () -> quick.getChildCount() == 3);
        View lowPe = null;
        for (int i = 0; i < quick.getChildCount(); i++) {
            View v = quick.getChildAt(i);
            if ("低市盈率".equals(((TextView) v.findViewById(R.id.quota_title)).getText().toString())) lowPe = v;
        }
        assertNotNull(lowPe);
        assertEquals("市盈率低于20倍", ((TextView) lowPe.findViewById(R.id.quota_number)).getText().toString());
        View compareBtn = filter.getView().findViewById(R.id.btnStartCompare);
        // Compare stays off until at least one row is checked.
        assertFalse(compareBtn.isEnabled());

        lowPe.performClick();
        RecyclerView table = filter.getView().findViewById(R.id.recyclerView);
        // Table rows start at position 1, below a header row.
        waitFor("the low-PE stocks", () -> filter.getList().size() == 3 && hasRow(table, 3));
        assertEquals("星河科技", rowText(table, 1, R.id.titleTV2));
        row(table, 1).findViewById(R.id.checkBox).performClick();
        assertTrue(compareBtn.isEnabled());
        // The query run again brings unchecked rows, and the compare button goes off with them.
        lowPe.performClick();
        // The rerun query returns fresh, unchecked rows, so the button turns off again until rows
        // are checked anew.
        waitFor("the low-PE stocks again", () -> filter.getList().size() == 3 && hasRow(table, 3));
        assertFalse(compareBtn.isEnabled());
        row(table, 1).findViewById(R.id.checkBox).performClick();
        row(table, 2).findViewById(R.id.checkBox).performClick();
        compareBtn.performClick();

        CompareFragment compare = selector.getCompareFragment();
        waitFor("the compare tab", compare::isVisible);
        assertTrue(selector.findViewById(R.id.tab2).isSelected());
        assertEquals(2, compare.getList().size());
        waitFor("the average lines", () -> compare.getYValss().size() == 2);
        assertEquals(2, ((LineChart) compare.getView().findViewById(R.id.lineChart)).getData().getDataSets().size());

        Company unlisted = new Company("7", "小鹿文化", "", "", new Category("", ""));
        compare.getView().findViewById(R.id.btnAddMore).performClick();
        ShadowResult search = startedForResult(selector, SearchActivity.class);
        // Adding from the compare tab uses request code 101; the position tab's add below uses
        // 102.
        assertEquals(101, search.requestCode);
        shadowOf(selector).receiveResult(search.intent, 100, new Intent().putExtra("com", unlisted));
        // A company with an empty code is refused with a toast and nothing is added; a listed one
        // goes to the front of the compare list.
        assertEquals("该公司尚未挂牌", ShadowToast.getTextOfLatestToast());
        shadowOf(selector).receiveResult(search.intent, 100, new Intent().putExtra("com",
                new Company("6", "极光智造", "", "830006", new Category("", ""))));
        waitFor("the added stock", () -> compare.getList().size() == 3);
        assertEquals("极光智造", compare.getList().get(0).getTitle());
    }

    private static StockSelectorActivity openStockSelector() {
        dataTab(startOnDataTab("13800000001")).findViewById(R.id.btnSelectStock).performClick();
        return open(StockSelectorActivity.class);
    }

    /**
     * Picks 低市盈率, checks its first two stocks and goes through compare to the position tab, so the
     * position list holds those two stocks.
     */
    private static PositionFragment openPositionTab(StockSelectorActivity selector) {
        FilterFragment filter = selector.getFilterFragment();
        LinearLayout quick = filter.getView().findViewById(R.id.linearLayout);
        waitFor("the quick quotas", () -> quick.getChildCount() == 3);
        quick.getChildAt(quick.getChildCount() - 1).performClick(); // 低市盈率, added last-first
        RecyclerView table = filter.getView().findViewById(R.id.recyclerView);
        waitFor("the low-PE stocks", () -> filter.getList().size() == 3 && hasRow(table, 2));
        row(table, 1).findViewById(R.id.checkBox).performClick();
        row(table, 2).findViewById(R.id.checkBox).performClick();
        filter.getView().findViewById(R.id.btnStartCompare).performClick();
        CompareFragment compare = selector.getCompareFragment();
        waitFor("the average lines", () -> compare.getYValss().size() == 2);
        compare.getView().findViewById(R.id.btnStartSuggest).performClick();
        PositionFragment position = selector.getPositionFragment();
        waitFor("the position tab", position::isVisible);
        return position;
    }

    @Test
    public void positionSetThenResetRoundTripUpdatesThePie() {
        StockSelectorActivity selector = openStockSelector();
        PositionFragment position = openPositionTab(selector);
        RecyclerView table = position.getView().findViewById(R.id.recyclerView);
        waitFor("the position rows", () -> hasRow(table, 2));
        assertEquals("星河科技", rowText(table, 1, R.id.title));
        // No position set yet: zero companies and 0.00%.
        assertEquals("已为0家公司分仓0.00%", pie(position));

        row(table, 1).findViewById(R.id.btn).performClick();
        ShadowResult started = startedForResult(selector, PositionSetterActivity.class);
        // The setter is started with request code 2, the resetter with 1; the selector tells the
        // two results apart by these.
        assertEquals(2, started.requestCode);
        PositionSetterActivity setter = open(PositionSetterActivity.class, started.intent);
        assertEquals("星河科技", text(setter, R.id.stockName));
        assertEquals("最多100.00%", text(setter, R.id.maxText));
        click(setter, R.id.doneBtn);
        // With the three fields empty, done only shows a toast and the screen stays open.
        assertEquals("请输入止盈点、止损点和盈利概率", ShadowToast.getTextOfLatestToast());
        assertFalse(setter.isFinishing());
        type(setter, R.id.zydEditText, "20");
        type(setter, R.id.zsdEditText, "10");
        type(setter, R.id.ylglEditText, "60");
        // The expected yield and the suggested position are recomputed as the fields are typed,
        // before done is pressed.
        assertEquals("8.00%", text(setter, R.id.yqsyText));
        assertEquals("4.00%", text(setter, R.id.suggestText));
        ((SeekBar) setter.findViewById(R.id.seekBar)).setProgress(3000);
        // Seek bar progress counts hundredths of a percent: 3000 reads 30.00%, and 7000 below is
        // 70%.
        assertEquals("30.00%", text(setter, R.id.selectText));
        click(setter, R.id.doneBtn);
        returnResult(selector, started, setter);
        assertEquals("已为1家公司分仓30.00%", pie(position));
        TableRowVO first = position.getList().get(0);
        assertEquals(TableRowVO.LIST, first.getType());
        // Cell 0 of the row holds the suggested position and cell 3 the winning probability.
        assertEquals("4.00%", first.getCells().get(0));
        assertEquals("60.00%", first.getCells().get(3));

        position.getView().findViewById(R.id.btnResetter).performClick();
        started = startedForResult(selector, PositionResetterActivity.class);
        assertEquals(1, started.requestCode);
        PositionResetterActivity resetter = open(PositionResetterActivity.class, started.intent);
        ViewGroup bars = resetter.findViewById(R.id.linearLayout);
        assertEquals(2, bars.getChildCount());
        assertEquals("30.00%", text(resetter, R.id.totalProgress));
        SeekBar second = bars.getChildAt(1).findViewById(R.id.seekBar1);
        second.setProgress(9000);
        // The total is capped at 100%: the second stock gets only the 70% left.
        assertEquals(7000, second.getProgress());
        assertEquals("100.00%", text(resetter, R.id.totalProgress));
        click(resetter, R.id.doneBtn);
        returnResult(selector, started, resetter);
        assertEquals("已为2家公司分仓100.00%", pie(position));

        View addMore = position.getView().findViewById(R.id.btnAddMore);
        assertEquals(View.VISIBLE, addMore.getVisibility());
        addMore.performClick();
        ShadowResult search = startedForResult(selector, SearchActivity.class);
        assertEquals(102, search.requestCode);
        shadowOf(selector).receiveResult(search.intent, 100, new Intent().putExtra("com",
                new Company("6", "极光智造", "", "830006", new Category("", ""))));
        // The added company is placed first, ahead of the two already in the list.
        assertEquals(3, position.getList().size());
        assertEquals("极光智造", position.getList().get(0).getTitle());
    }

    private static QuotaSetterActivity openQuotaSetter(StockSelectorActivity selector) {
        selector.getFilterFragment().getView().findViewById(R.id.btnQuotaSetter).performClick();
        return open(QuotaSetterActivity.class);
    }

    @Test
    public void quotaSetterChoosesARangeAndFillsTheFilterTable() {
        StockSelectorActivity selector = openStockSelector();
        FilterFragment filter = selector.getFilterFragment();
        QuotaSetterActivity setterActivity = openQuotaSetter(selector);
        QuotaSetterFragment setter = setterActivity.getFragment();
        RecyclerView left = setter.getView().findViewById(R.id.recyclerView);
        RecyclerView right = setter.getView().findViewById(R.id.recyclerView2);
        // The left list shows the quota groups, with group rows starting at position 1.
        waitFor("the quota groups", () -> setter.getSections().size() == 4 && hasRow(left, 1));
        assertEquals("估值指标", rowText(left, 1, R.id.title));
        assertFalse(setter.getView().findViewById(R.id.doneBtn).isEnabled());

        row(left, 1).findViewById(R.id.title).performClick();
        // Picking a group swaps the right list to the full quota adapter; its row 1 is that
        // group's first quota.
        waitFor("the quotas", () -> right.getAdapter() == setter.getAllQuotaAdapter() && hasRow(right, 1));
        assertEquals("市盈率", rowText(right, 1, R.id.titleTextView).trim());
        row(right, 1).performClick();
        // Opening a quota inserts its range row just below it; btnDone turns on once the range
        // data has loaded.
        waitFor("the PE range", () -> hasRow(right, 2) && row(right, 2).findViewById(R.id.btnDone).isEnabled());
        row(right, 2).findViewById(R.id.btnDone).performClick();
        waitFor("the chosen quota", () -> "6".equals(text(setterActivity, R.id.filteredNumText)));
        assertTrue(setter.getView().findViewById(R.id.doneBtn).isEnabled());
        // After a quota is chosen, its header row shows the range and the number of matching
        // companies, here six.
        waitFor("the header tags", () -> "6家".equals(rowText(right, 1, R.id.tag2)));
        assertEquals("12.40 ~ 32.60", rowText(right, 1, R.id.tag1));

        click(setterActivity, R.id.doneBtn);
        assertTrue(setterActivity.isFinishing());
        RecyclerView table = filter.getView().findViewById(R.id.recyclerView);
        // Done finishes the setter and hands the chosen quota to the filter table, which lists the
        // six companies with 市盈率 as its first column.
        waitFor("the selected stocks", () -> filter.getList().size() == 6 && hasRow(table, 1));
        assertEquals(View.VISIBLE, table.getVisibility());
        assertEquals("市盈率", filter.getHeaders().get(0));
    }

    /** Opens the quota's row in the right list and waits for its data; returns the header's position. */
    private static int expandQuota(QuotaSetterFragment setter, RecyclerView right, String name) {
        // Positions come from the fragment's quota list, not from the views, so they hold even for
        // rows not yet laid out.
        int header = quotaRow(setter, name);
        right.scrollToPosition(header);
        waitFor(name, () -> hasRow(right, header));
        row(right, header).performClick();
        // Opening it closes the open one, which moves it up a row when that one was above it.
        waitFor(name + " data", () -> {
            int child = quotaRow(setter, name) + 1;
            right.scrollToPosition(child);
            return hasRow(right, child) && row(right, child).findViewById(R.id.btnDone).isEnabled();
        });
        // Looked up again, because closing the previously open quota may have moved this one up a
        // row.
        return quotaRow(setter, name);
    }

    private static int quotaRow(QuotaSetterFragment setter, String name) {
        // Returns the first quota whose data equals the name, and fails the test when there is
        // none.
        for (int i = 0; i < setter.getQuotas().size(); i++) if (name.equals(setter.getQuotas().get(i).getData())) return i;
        throw new AssertionError("no quota " + name);
    }

    @Test
    public void quotaSetterTakesAnOptionAndADateRange() {
        QuotaSetterActivity setterActivity = openQuotaSetter(openStockSelector());
        QuotaSetterFragment setter = setterActivity.getFragment();
        RecyclerView left = setter.getView().findViewById(R.id.recyclerView);
        RecyclerView right = setter.getView().findViewById(R.id.recyclerView2);
        waitFor("the quota groups", () -> setter.getSections().size() == 4 && hasRow(left, 3));
        row(left, 3).findViewById(R.id.title).performClick();
        waitFor("the quotas", () -> right.getAdapter() == setter.getAllQuotaAdapter());

        int industry = expandQuota(setter, right, "所属行业");
        // The option row shows the current choice on its last line, here the default 信息技术.
        assertEquals("当前选择\n\n信息技术", rowText(right, industry + 1, R.id.startTime));
        row(right, industry + 1).findViewById(R.id.startTime).performClick();
        pickItem("医药生物");
        waitFor("the chosen option", () -> rowText(right, industry + 1, R.id.startTime).endsWith("医药生物"));
        row(right, industry + 1).findViewById(R.id.btnDone).performClick();
        waitFor("the 医药生物 companies", () -> "2".equals(text(setterActivity, R.id.filteredNumText)));

        int close = expandQuota(setter, right, "收盘价");
        QuotaVO closes = setter.getQuotas().get(close + 1);
        assertEquals("2017-03-10", closes.getSelectedStartTime());
        assertEquals(3.3f, closes.getMin(), 0.001f);
        row(right, close + 1).findViewById(R.id.startTime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March.
        picker.updateDate(2017, 2, 8);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The quota is fetched again for 8 to 10 March: the range is over the mean closes.
        waitFor("the mean closes", () -> closes.getMin() != null && Math.abs(closes.getMin() - 3.26f) < 0.001f);
        assertEquals(21.45f, closes.getMax(), 0.001f);
        assertEquals("2017-03-08", closes.getSelectedStartTime());
        waitFor("the start date shown", () -> rowText(right, close + 1, R.id.startTime).endsWith("2017-03-08"));
        row(right, close + 1).findViewById(R.id.btnDone).performClick();
        // Section 0's name carries the count of chosen quotas after the bar.
        waitFor("two quotas chosen", () -> "已选指标|2".equals(setter.getSections().get(0).getName()));
        assertEquals("2", text(setterActivity, R.id.filteredNumText));

        // 百草堂 has no 行业市盈率: 医药生物 has no range then, and both its companies stay.
        int industryPe = expandQuota(setter, right, "行业市盈率");
        row(right, industryPe + 1).findViewById(R.id.startTime).performClick();
        pickItem("医药生物");
        waitFor("the chosen option", () -> rowText(right, industryPe + 1, R.id.startTime).endsWith("医药生物"));
        row(right, industryPe + 1).findViewById(R.id.btnDone).performClick();
        waitFor("three quotas chosen", () -> "已选指标|3".equals(setter.getSections().get(0).getName()));
        assertEquals("2", text(setterActivity, R.id.filteredNumText));
    }

    @Test
    public void moduleCustomDragsARowIntoTheUnchosenGroup() {
        MainActivity main = startOnDataTab("13800000001");
        RecyclerView home = dataTab(main).findViewById(R.id.recyclerView);
        // Row 6 is the custom row, below the index card and the five sections.
        home.scrollToPosition(6); // index, five sections, then the custom row
        waitFor("the custom row", () -> hasRow(home, 6));
        row(home, 6).findViewById(R.id.customTitle).performClick();
        ModuleCustomActivity custom = open(ModuleCustomActivity.class);
        ModuleCustomFragment fragment = custom.getFragment();
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        waitFor("the module rows", () -> hasRow(list, 6));
        // Positions 0 and 4 are the chosen and unchosen group headers, with the chosen modules
        // between them.
        assertEquals("已选择模块", rowText(list, 0, R.id.titleText));
        assertEquals("新三板分红", rowText(list, 3, R.id.titleTextView));
        assertEquals("未选择模块", rowText(list, 4, R.id.titleText));

        View dragged = row(list, 3);
        int h = dragged.getHeight();
        assertTrue(h > 0);
        // The touch lands near the row's right edge, halfway down its height.
        float x = dragged.getWidth() - 5, y = dragged.getTop() + h / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            // Six moves of a quarter row each carry the finger one and a half rows down, past the
            // 未选择模块 header.
            float dy = y + i * h / 4f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, dy, 0));
            // Waiting for a layout after each move lets the list redraw the swapped rows before
            // the next move is read.
            waitFor("a layout", () -> !list.isLayoutRequested());
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 1.5f * h, 0));
        waitFor("the moved row", () -> "新三板分红".equals(fragment.getList().get(4).getTitle()));
        // After the drop the header sits at 3 and the dragged module at 4, so the module now
        // belongs to the unchosen group.
        assertEquals("未选择模块", fragment.getList().get(3).getTitle());
        assertEquals(ModuleVO.HEADER, fragment.getList().get(3).getType());
        waitFor("the rows redrawn", () -> hasRow(list, 4) && "新三板分红".equals(rowText(list, 4, R.id.titleTextView)));
    }
}
