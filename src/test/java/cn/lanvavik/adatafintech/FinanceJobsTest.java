/*
 * Instrumented UI tests for the finance screens: the finance tab, category news lists, article
 * detail, author pages, author papers and reported companies. Each test logs in with a seeded
 * phone number, navigates through NavigatorKt or by clicking, and takes the new screen with open.
 * Screens load asynchronously, so every check on loaded data first waits with waitFor on a
 * condition and only then asserts. The expected counts, names and follow states all come from the
 * seed data, so a change to that seed changes these numbers.
 */
package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

import cn.lanvavik.adatafintech.data.dto.AuthCom;
import cn.lanvavik.adatafintech.data.dto.Category;
import cn.lanvavik.adatafintech.data.dto.ModuleCategory;
import cn.lanvavik.adatafintech.data.dto.News;
import cn.lanvavik.adatafintech.data.model.FinanceModel;
import cn.lanvavik.adatafintech.ui.finance.author.AuthorPageActivity;
import cn.lanvavik.adatafintech.ui.finance.author.AuthorPageFragment;
import cn.lanvavik.adatafintech.ui.finance.author.article.PaperActivity;
import cn.lanvavik.adatafintech.ui.finance.author.company.NewsComActivity;
import cn.lanvavik.adatafintech.ui.finance.author.company.NewsComFragment;
import cn.lanvavik.adatafintech.ui.finance.news.article.NewsArticleFragment;
import cn.lanvavik.adatafintech.ui.finance.news.video.NewsVideoFragment;
import cn.lanvavik.adatafintech.ui.NavigatorKt;
import cn.lanvavik.adatafintech.ui.finance.detail.NewsDetailActivity;
import cn.lanvavik.adatafintech.ui.finance.news.NewsActivity;
import cn.lanvavik.adatafintech.ui.main.MainActivity;
import cn.lanvavik.adatafintech.ui.main.finance.FinanceFragment;

/**
 * The two accounts start in different states toward author 10004: after login with 13800000001 the
 * author page shows 已订阅, and after login with 13800000003 the detail header shows 订阅. The tests
 * that toggle subscriptions use the second account, so each toggle starts from the unsubscribed
 * state.
 */
public class FinanceJobsTest extends AppTestCase {

    @Test
    public void financeTabShowsBannersHeadlinesAndCategories() {
        MainActivity main = startLoggedIn("13800000001");
        FinanceFragment finance = main.getFinanceFragment();
        // 10 articles and the 6 videos that have started, fewer than a page: load-more is off.
        waitFor("banners and headlines", () -> finance.getAdapterBanner().getCount() == 3
                && finance.getLatestNewsAdapter().getList().size() == 16
                && finance.getHotNewsAdapter().getList().size() == 16);
        // The item count equals the list size, so no extra row is added below the 16 items.
        assertEquals(16, finance.getLatestNewsAdapter().getItemCount());

        ViewGroup strip = main.findViewById(R.id.main_finance_layout_navigation);
        // Each strip cell holds its label as its second child; the first cell reads 财经头条 only
        // after the categories have loaded.
        waitFor("category strip", () -> "财经头条".equals(((TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(1)).getText().toString()));
        // A list shorter than the strip fills only the cells it has.
        finance.refreshModules(FinanceModel.INSTANCE.listNewsCategory().toBlocking().first().subList(0, 3));
        // After the refresh, the second cell shows the second of those three categories.
        assertEquals("解读新三板", ((TextView) ((ViewGroup) strip.getChildAt(1)).getChildAt(1)).getText().toString());
        strip.getChildAt(0).performClick();
        NewsActivity news = open(NewsActivity.class);
        assertEquals("财经头条", text(news, R.id.titleText));
    }

    @Test
    public void newsByCategoryShowsSubTabsThenVideoColumns() {
        MainActivity main = startLoggedIn("13800000001");
        NavigatorKt.gotoFinanceNewsList(main, new Category("1", "财经头条"));
        NewsActivity news = open(NewsActivity.class);
        // Fragments are keyed by category name, and the top-level category 财经头条 gets an article
        // fragment.
        NewsArticleFragment articles = (NewsArticleFragment) news.getFragments().get("财经头条");
        // Two child categories (宏观, 公司) give two pages; 宏观 holds articles 3 and 7.
        waitFor("first sub-tab articles", () -> articles.getViews().size() == 2
                && articles.getViews().get(0).getFirst().getList().size() == 2);
        assertEquals("宏观", articles.getBottomViews().get(0).getText().toString());

        // Calling the adapter's listener directly gives the same switch as tapping the item: a new
        // title and a video fragment stored under the new name.
        news.getAdapter().getListener().onItemClick(new ModuleCategory("3", "直播新三板", 0, null));
        assertEquals("直播新三板", text(news, R.id.titleText));
        NewsVideoFragment videos = (NewsVideoFragment) news.getFragments().get("直播新三板");
        // Column videos 4, 5 and 6.
        waitFor("column videos", () -> videos.getColumnAdapter().getItemCount() >= 3);
    }

    @Test
    public void subCategoryOfAnArticleTakesAPull() {
        // An article's category, as the author page opens it: a child of 财经头条, so no page of its own.
        NavigatorKt.gotoFinanceNewsList(startLoggedIn("13800000001"), new Category("11", "宏观"));
        NewsActivity news = open(NewsActivity.class);
        PtrFrameLayout ptr = news.findViewById(R.id.refreshLayout);
        pullToRefresh(ptr);
        // A content top of 0 means the header has collapsed back after the pull was let go, even
        // though this category has no page.
        waitFor("the pull let go", () -> ptr.getContentView().getTop() == 0);
        assertFalse(ptr.isRefreshing());
    }

    /**
     * Opens article 3 by author 10004 under 财经头条 and returns only once the header name has loaded,
     * so callers can click header buttons without racing that load.
     */
    private static NewsDetailActivity detail(String phone) {
        NavigatorKt.gotoNewsDetail(startLoggedIn(phone), "财经头条", "3", "10004");
        NewsDetailActivity detail = open(NewsDetailActivity.class);
        waitFor("author header", () -> "赵六".equals(text(detail, R.id.nameTV)));
        return detail;
    }

    @Test
    public void authorPageShowsProfileAndArticles() {
        NewsDetailActivity detail = detail("13800000001");
        click(detail, R.id.avatarIV);
        AuthorPageActivity page = open(AuthorPageActivity.class);
        AuthorPageFragment author = page.getFragment();
        waitFor("author page", () -> "赵六".equals(text(page, R.id.nameTV)) && author.getList().size() == 10);
        // These counts match the ones shown in the detail header for the same author.
        assertEquals("10", text(page, R.id.allCount));
        assertEquals("3", text(page, R.id.comCount));
        // 10001 subscribes to 10004 in the seed.
        assertEquals("已订阅", text(page, R.id.followBtn));
    }

    @Test
    public void authorPapersLatestThenHot() {
        NewsDetailActivity detail = detail("13800000001");
        click(detail, R.id.allPaperBtn);
        PaperActivity papers = open(PaperActivity.class);
        // The adapter is checked for null first, because the condition may run before the fragment
        // has created it.
        waitFor("latest papers", () -> papers.getPaperLastFragment().getAdapter() != null
                && papers.getPaperLastFragment().getAdapter().getItemCount() == 10);
        click(papers, R.id.hotBtn);
        // The hot fragment can be null until the hot button has been handled, so the condition
        // guards against that.
        waitFor("hot papers", () -> papers.getPaperHotFragment() != null && papers.getPaperHotFragment().getList().size() == 10);
        // Hot order: most viewed first.
        java.util.List<News> hot = papers.getPaperHotFragment().getList();
        // Only the first and last items are compared, so the order in between is not checked.
        assertTrue(hot.get(0).getViewCount() >= hot.get(9).getViewCount());
    }

    @Test
    public void reportedCompaniesFollowAndUnfollow() {
        NewsDetailActivity detail = detail("13800000003");
        click(detail, R.id.comBtn);
        NewsComActivity coms = open(NewsComActivity.class);
        NewsComFragment fragment = coms.getFragment();
        waitFor("reported companies", () -> fragment.getList().size() == 3);
        assertEquals("报道公司", text(coms, R.id.titleText));

        AuthCom first = fragment.getList().get(0);
        assertFalse(first.isMeFollowing());
        // The callbacks are invoked directly instead of tapping row views. The waits watch the
        // same AuthCom instance, so they pass only if the fragment updates that object in place.
        fragment.getAdapter().getOnFollowItemClick().invoke(first);
        waitFor("followed", first::isMeFollowing);
        fragment.getAdapter().getOnRemoveItemClick().invoke(first);
        waitFor("unfollowed", () -> !first.isMeFollowing());
    }

    @Test
    public void newsDetailShowsAuthorHeaderAndSubscribes() {
        MainActivity main = startLoggedIn("13800000003");
        NavigatorKt.gotoNewsDetail(main, "财经头条", "3", "10004");
        NewsDetailActivity detail = open(NewsDetailActivity.class);
        waitFor("author header", () -> "赵六".equals(text(detail, R.id.nameTV)));
        assertEquals("10", text(detail, R.id.allPaperCount));
        assertEquals("3", text(detail, R.id.comCount));
        // Three of the author's ten papers are laid out in the header.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.lastPaperLayout)).getChildCount());
        assertEquals("订阅", text(detail, R.id.followBtn));

        click(detail, R.id.followBtn);
        // The button's selected state follows the subscription, and its label switches between 订阅
        // and 已订阅 along with it.
        waitFor("subscribed", () -> detail.findViewById(R.id.followBtn).isSelected());
        assertEquals("已订阅", text(detail, R.id.followBtn));
        click(detail, R.id.followBtn);
        waitFor("unsubscribed", () -> !detail.findViewById(R.id.followBtn).isSelected());
        assertEquals("订阅", text(detail, R.id.followBtn));
    }
}
