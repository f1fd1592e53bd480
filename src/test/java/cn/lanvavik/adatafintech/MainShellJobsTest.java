/*
 * Drives the main screen's shell from a logged-in start: the bottom tab bar, which chooses the
 * visible fragment, and the drawer, which opens a news category. It also covers back presses while
 * the optional-stock list is in edit mode, and a repeated tap on the current tab scrolling it to
 * the top. The bar's view tree is read by child position.
 */
package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import cn.lanvavik.adatafintech.ui.finance.news.NewsActivity;
import cn.lanvavik.adatafintech.ui.main.MainActivity;

public class MainShellJobsTest extends AppTestCase {

    /**
     * Each tab is a group whose first child is a LinearLayout holding the label as its second
     * child. For example, p = 0 gives the first tab's label.
     */
    private static String tabLabel(MainActivity main, int p) {
        ViewGroup bar = (ViewGroup) main.getBottomTabFragment().getView();
        LinearLayout content = (LinearLayout) ((ViewGroup) bar.getChildAt(p)).getChildAt(0);
        return ((TextView) content.getChildAt(1)).getText().toString();
    }

    @Test
    public void tabsSwitchScreensAndDrawerOpensNewsCategory() {
        MainActivity main = startLoggedIn("13800000001");
        String[] labels = {"财经", "数据", "自选股", "广场", "我"};
        for (int i = 0; i < labels.length; i++) assertEquals(labels[i], tabLabel(main, i));
        assertFalse(main.getFinanceFragment().isHidden());
        assertTrue(main.getDataFragment().isHidden());

        main.getBottomTabFragment().setSelected(MainActivity.TAB_DATA);
        waitFor("the data tab", () -> !main.getDataFragment().isHidden());
        assertTrue(main.getFinanceFragment().isHidden());
        // After the data tab is selected, its view is expected at bar index 1.
        assertTrue(((ViewGroup) main.getBottomTabFragment().getView()).getChildAt(1).isSelected());

        main.getBottomTabFragment().setSelected(MainActivity.TAB_MINE);
        waitFor("the 我 tab", () -> !main.getMineFragment().isHidden());
        waitFor("the user's name", () -> !text(main, R.id.nameTV).isEmpty());
        assertTrue(main.getDataFragment().isHidden());

        ViewGroup drawer = main.findViewById(R.id.view_main_drawer_left_layout_navigation);
        // The drawer's category rows are filled asynchronously, and a non-null tag on the first
        // row shows they have been bound.
        waitFor("the drawer categories", () -> drawer.getChildAt(0).getTag() != null);
        String first = ((TextView) ((ViewGroup) drawer.getChildAt(0)).getChildAt(1)).getText().toString();
        assertFalse(first.isEmpty());
        drawer.getChildAt(0).performClick();
        open(NewsActivity.class);
    }

    @Test
    public void backLeavesOptionalStockEditModeBeforeClosing() {
        MainActivity main = startLoggedIn("13800000001");
        main.getBottomTabFragment().setSelected(MainActivity.TAB_OPTIONAL_STOCK);
        TextView edit = main.getOptionalStockFragment().getView().findViewById(R.id.editBtn);
        // Edit mode is entered only after the list has loaded, and exactly two stocks are
        // expected.
        waitFor("the stocks", () -> main.getOptionalStockFragment().getList().size() == 2);
        edit.performClick();
        assertEquals("完成", edit.getText().toString());

        // The first back press only leaves edit mode, restoring the button label and keeping the
        // activity alive. The second press finishes it.
        main.onBackPressed();
        assertEquals("编辑", edit.getText().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Sends a down event and then an up event at the same time and point inside the view. This
     * makes a tap through the touch path rather than through performClick.
     */
    private static void press(android.view.View tab) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0);
        tab.dispatchTouchEvent(down);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 10, 10, 0);
        tab.dispatchTouchEvent(up);
    }

    @Test
    public void doubleTapOnTheCurrentTabScrollsItToTop() {
        MainActivity main = startLoggedIn("13800000001");
        cn.lanvavik.adatafintech.widget.scrollable.ScrollableLayout scroll =
                main.getFinanceFragment().getView().findViewById(R.id.scrollLayout);
        // The scroll is retried on each check because scrollY stays 0 until the header can scroll.
        waitFor("the header laid out", () -> {
            scroll.scrollTo(0, 100);
            return scroll.getScrollY() > 0;
        });
        android.view.View financeTab = ((ViewGroup) main.getBottomTabFragment().getView()).getChildAt(MainActivity.TAB_FINANCE);
        press(financeTab);
        // One tap on the already selected tab leaves the position alone, and only the second tap
        // resets it to 0.
        assertTrue(scroll.getScrollY() > 0);
        press(financeTab);
        assertEquals(0, scroll.getScrollY());
    }
}
