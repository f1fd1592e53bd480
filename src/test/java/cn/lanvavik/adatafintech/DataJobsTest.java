/*
 * Drives the app's data tab, optional-stock tab and search screen end to end on top of
 * AppTestCase. Each test logs a seeded user in through UserModel, selects a bottom tab, then
 * clicks or touches views and polls with waitFor until the server's answers show up in
 * RecyclerView rows. Screens the app starts are brought up with open(), which consumes the next
 * started intent, so each open() must follow the action that started that screen. Server figures
 * that a test changes through companies() are put back in a finally block, because that map is
 * shared by every later test.
 */
package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.lanvavik.adatafintech.data.dto.Category;
import cn.lanvavik.adatafintech.data.dto.Company;
import cn.lanvavik.adatafintech.data.model.UserModel;
import cn.lanvavik.adatafintech.ui.data.dataviewer.DataViewerActivity;
import cn.lanvavik.adatafintech.ui.data.stockselector.StockSelectorActivity;
import cn.lanvavik.adatafintech.ui.data.web.WebViewerActivity;
import cn.lanvavik.adatafintech.ui.main.MainActivity;
import cn.lanvavik.adatafintech.ui.main.optionalstock.OptionalStockFragment;
import cn.lanvavik.adatafintech.ui.search.SearchActivity;

public class DataJobsTest extends AppTestCase {

    /**
     * Same login and app start as the inherited startLoggedIn, then switches to the given
     * MainActivity tab constant, so the tab's fragment view is the one the test reads.
     */
    private static MainActivity startLoggedIn(String phone, int tab) {
        MainActivity main = startLoggedIn(phone);
        main.getBottomTabFragment().setSelected(tab);
        return main;
    }

    /**
     * Does not wait: a row that is not laid out yet fails the assertion at once. Callers therefore
     * check findViewHolderForAdapterPosition first inside a waitFor condition, or have already
     * waited for the row.
     */
    private static View row(RecyclerView list, int p) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
        assertNotNull("no row " + p, holder);
        return holder.itemView;
    }

    /**
     * Sends a lone ACTION_DOWN with no UP; the tests expect this alone to start SearchActivity
     * from the search box.
     */
    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void dataTabShowsIndexAndOpensViewerSelectorWebAndSearch() {
        // The index card can be bound before its figures arrive, so the wait also requires
        // SBZSText1 to be non-empty before the values are compared.
        MainActivity main = startLoggedIn("13800000001", MainActivity.TAB_DATA);
        View tab = main.getDataFragment().getView();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        waitFor("the index card", () -> list.findViewHolderForAdapterPosition(0) != null
                && !((TextView) row(list, 0).findViewById(R.id.SBZSText1)).getText().toString().isEmpty());
        assertEquals("1109.56", ((TextView) row(list, 0).findViewById(R.id.SBZSText1)).getText().toString());
        assertEquals("1219.02", ((TextView) row(list, 0).findViewById(R.id.SBCZText1)).getText().toString());
        assertEquals("新三板一览", ((TextView) row(list, 1).findViewById(R.id.sectionTitle)).getText().toString().trim());

        // Each click is followed by open(), which waits for that click's start intent; if a click
        // started no screen, open() would time out instead of matching a later one.
        row(list, 0).findViewById(R.id.btnSBCZ).performClick();
        open(WebViewerActivity.class);
        tab.findViewById(R.id.btnDataViewer).performClick();
        open(DataViewerActivity.class);
        tab.findViewById(R.id.btnSelectStock).performClick();
        open(StockSelectorActivity.class);
        touch(tab.findViewById(R.id.searchView));
        open(SearchActivity.class);
    }

    @Test
    public void optionalStocksAddThroughSearchPickThenEditAndRemove() throws Exception {
        MainActivity main = startLoggedIn("13800000004", MainActivity.TAB_OPTIONAL_STOCK);
        OptionalStockFragment stocks = main.getOptionalStockFragment();
        RecyclerView list = stocks.getView().findViewById(R.id.recyclerView);
        TextView edit = stocks.getView().findViewById(R.id.editBtn);
        // With no stocks the adapter still holds two items, and row 1 is the entry that adds a
        // stock, so the list counts as empty at size 2.
        waitFor("the empty list", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        edit.performClick();
        waitForToast("暂无自选股可以编辑");

        row(list, 1).performClick();
        // The add row starts SearchActivity for a result; the test answers it directly with result
        // code 100 and a Company under "com", without bringing up the search screen.
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(main).receiveResult(search, 100, new Intent().putExtra("com",
                new Company("1", "星河科技", "", "830001", new Category("", ""))));
        waitFor("the added stock", () -> stocks.getList().size() == 1 && list.findViewHolderForAdapterPosition(0) != null
                && "星河科技".equals(((TextView) row(list, 0).findViewById(R.id.name)).getText().toString()));
        assertEquals("830001", ((TextView) row(list, 0).findViewById(R.id.code)).getText().toString());

        // Its price moves: the list that the next add brings back shows the new price.
        JsonObject star = companies().get("1");
        String price = star.get("closing_price").getAsString();
        star.addProperty("closing_price", "13.00");
        try {
            // Adding the same company again makes the app fetch the list anew, which is how the
            // changed price reaches stocks.getList().
            shadowOf(main).receiveResult(search, 100, new Intent().putExtra("com",
                    new Company("1", "星河科技", "", "830001", new Category("", ""))));
            waitFor("the new price", () -> "13.00".equals(stocks.getList().get(0).getNowPrice()));
        } finally {
            star.addProperty("closing_price", price);
        }

        // In edit mode the button reads 完成; the second click on it, after marking row 0 with
        // btnInEdit, asks for confirmation with 确认修改.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        waitFor("the edit row", () -> list.findViewHolderForAdapterPosition(0) != null
                && row(list, 0).findViewById(R.id.btnInEdit) != null);
        row(list, 0).findViewById(R.id.btnInEdit).performClick();
        edit.performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认修改", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("edit mode left", () -> "编辑".equals(edit.getText().toString()));
        // Checks the server side too: the token must be set before OptionalStockModel.list() can
        // be read, and that list must end up empty.
        waitFor("the server list emptied", () -> UserModel.INSTANCE.getToken().length() > 0
                && cn.lanvavik.adatafintech.data.model.OptionalStockModel.INSTANCE.list().toBlocking().first().isEmpty());
    }

    @Test
    public void searchShowsHotWordsThenCompanyResults() {
        MainActivity main = startLoggedIn("13800000001", MainActivity.TAB_DATA);
        touch(main.getDataFragment().getView().findViewById(R.id.searchView));
        SearchActivity search = open(SearchActivity.class);
        RecyclerView hist = search.findViewById(R.id.histRecyclerView);
        waitFor("the hot words", () -> {
            View hot = hist.findViewById(R.id.hotWordsLayout);
            return hot != null && ((ViewGroup) hot).getChildCount() > 0;
        });
        // The hot words are laid out in rows: child 0 of hotWordsLayout is the first row, and its
        // child 0 is the first word.
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) hist.findViewById(R.id.hotWordsLayout)).getChildAt(0);
        assertEquals("新三板", ((TextView) firstRow.getChildAt(0)).getText().toString());

        type(search, R.id.searchEditText, "星河");
        RecyclerView results = search.findViewById(R.id.recyclerView);
        // Typing alone starts the search; the results list turns visible and fills in steps, so
        // the company row is waited for separately.
        waitFor("the results", () -> results.getVisibility() == View.VISIBLE && results.getAdapter().getItemCount() > 0);
        waitFor("the company row", () -> results.findViewById(R.id.companyTitle) != null);
        assertTrue(((TextView) results.findViewById(R.id.companyTitle)).getText().toString().contains("星河"));
    }

    /** Positions of the result rows that show a company. */
    private static java.util.List<Integer> companyRows(RecyclerView results) {
        // Counts only rows that are laid out and carry a companyTitle; header and 查看全部 rows are
        // skipped, and rows off screen are not counted.
        java.util.List<Integer> rows = new java.util.ArrayList<>();
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = results.findViewHolderForAdapterPosition(i);
            if (h != null && h.itemView.findViewById(R.id.companyTitle) != null) rows.add(i);
        }
        return rows;
    }

    @Test
    public void searchShowsAllOfASectionAndKeepsHistoryUntilCleared() {
        MainActivity main = startLoggedIn("13800000001", MainActivity.TAB_DATA);
        touch(main.getDataFragment().getView().findViewById(R.id.searchView));
        SearchActivity search = open(SearchActivity.class);
        type(search, R.id.searchEditText, "股份");
        RecyclerView results = search.findViewById(R.id.recyclerView);
        // For 股份 the first screen shows two companies of the section plus a visible 查看全部 button.
        waitFor("two companies and 查看全部", () -> companyRows(results).size() == 2 && results.findViewById(R.id.showAllBtn) != null
                && results.findViewById(R.id.showAllBtn).getVisibility() == View.VISIBLE);

        results.findViewById(R.id.showAllBtn).performClick();
        // 查看全部 opens a second SearchActivity whose "word" extra carries the query; that screen
        // lists all six matching companies.
        SearchActivity all = open(SearchActivity.class);
        assertEquals("股份", all.getIntent().getStringExtra("word"));
        RecyclerView allResults = all.findViewById(R.id.recyclerView);
        waitFor("every company", () -> companyRows(allResults).size() == 6);
        allResults.findViewHolderForAdapterPosition(companyRows(allResults).get(0)).itemView.performClick();
        open(WebViewerActivity.class);

        // Back on the first search screen, clearing the text brings the history list back, which
        // now holds the word searched before.
        type(search, R.id.searchEditText, "");
        RecyclerView hist = search.findViewById(R.id.histRecyclerView);
        waitFor("the history", () -> hist.findViewById(R.id.historyText) != null);
        assertEquals("股份", ((TextView) hist.findViewById(R.id.historyText)).getText().toString());
        hist.findViewById(R.id.clearHistoryBtn).performClick();
        waitFor("no history", () -> hist.findViewById(R.id.historyText) == null);
    }
}
