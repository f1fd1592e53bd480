package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.lanvavik.adatafintech.data.dto.User;
import cn.lanvavik.adatafintech.data.model.UserModel;
import cn.lanvavik.adatafintech.ui.NavigatorKt;
import cn.lanvavik.adatafintech.ui.launch.LaunchActivity;
import cn.lanvavik.adatafintech.ui.square.company.CompanyListFragment;
import cn.lanvavik.adatafintech.ui.square.connection.ConnectionFragment;
import cn.lanvavik.adatafintech.ui.square.friend.contacts.ContactsActivity;
import cn.lanvavik.adatafintech.ui.main.MainActivity;
import cn.lanvavik.adatafintech.ui.main.square.JsApi2;
import cn.lanvavik.adatafintech.ui.square.company.CompanyListActivity;
import cn.lanvavik.adatafintech.ui.square.connection.ConnectionActivity;
import cn.lanvavik.adatafintech.ui.square.friend.FriendActivity;
import cn.lanvavik.adatafintech.ui.square.investor.FindInvestorActivity;
import cn.lanvavik.adatafintech.ui.square.investor.all.InvestorAllFragment;
import cn.lanvavik.adatafintech.ui.square.investor.follow.InvestorFollowFragment;
import cn.lanvavik.adatafintech.ui.square.investor.search.SearchInvestorActivity;

public class SquareJobsTest extends AppTestCase {

    private static String started() {
        Intent[] i = new Intent[1];
        waitFor("a screen to start", () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0].getComponent().getClassName();
    }

    @Test
    public void squarePageCommandsOpenSquareScreens() {
        MainActivity main = startLoggedIn("13800000001");
        JsApi2 bridge = new JsApi2(main);
        bridge.jump("findCompany");
        assertEquals(CompanyListActivity.class.getName(), started());
        bridge.jump("invest");
        assertEquals(FindInvestorActivity.class.getName(), started());
        bridge.jump("friend");
        assertEquals(FriendActivity.class.getName(), started());
        bridge.jump("people");
        assertEquals(ConnectionActivity.class.getName(), started());
    }

    @Test
    public void findInvestorsListsAllAndFollowed() {
        new JsApi2(startLoggedIn("13800000003")).jump("invest");
        FindInvestorActivity find = next(FindInvestorActivity.class);
        InvestorAllFragment all = find.getInvestorAllFragment();
        waitFor("all investors", () -> all.getList().size() == 2);

        User lisi = null;
        for (User u : all.getList()) if ("10002".equals(u.getId())) lisi = u;
        assertEquals(false, lisi.isMeFollow());
        all.getAdapter().getOnItemClick().invoke(1, lisi);
        User target = lisi;
        waitFor("followed", target::isMeFollow);

        click(find, R.id.followBtn);
        InvestorFollowFragment followed = find.getInvestorFollowFragment();
        waitFor("followed investors", () -> followed.getList().size() == 1);
        assertEquals("10002", followed.getList().get(0).getId());

        all.getAdapter().getOnItemClick().invoke(2, target);
        waitFor("unfollowed", () -> !target.isMeFollow());
    }

    @Test
    public void searchInvestorsByName() {
        new JsApi2(startLoggedIn("13800000001")).jump("invest");
        FindInvestorActivity find = next(FindInvestorActivity.class);
        click(find, R.id.actionBtn);
        SearchInvestorActivity search = next(SearchInvestorActivity.class);
        type(search, R.id.inputET, "王五");
        RecyclerView rv = search.findViewById(R.id.recyclerView);
        waitFor("search result", () -> rv.getAdapter().getItemCount() == 1);
    }

    @Test
    public void companiesBySectionShowSectionsAndPages() {
        new JsApi2(startLoggedIn("13800000001")).jump("findCompany");
        CompanyListActivity list = next(CompanyListActivity.class);
        CompanyListFragment fragment = list.getFragment();
        // "全部公司" before the four sections; its first page holds all 8 companies.
        waitFor("sections and first page", () -> fragment.getCategories().size() == 5 && fragment.getViews().size() == 5
                && fragment.getViews().get(0).getFirst().getItemCount() >= 8);
        // The navigation bar starts and ends with a blank cell.
        assertEquals("全部公司", fragment.getNaviTvs().get(1).getText().toString());
        assertEquals("天使轮", fragment.getNaviTvs().get(2).getText().toString());

        // 天使轮 holds 小鹿文化 and 安和康养; its page refreshes once the first refresh has settled.
        in.srain.cube.views.ptr.PtrFrameLayout ptr = list.findViewById(R.id.refreshLayout);
        waitFor("refresh header back", () -> !ptr.isRefreshing() && ptr.getContentView().getTop() == 0);
        fragment.getNaviTvs().get(2).performClick();
        waitFor("天使轮 companies", () -> fragment.getViews().get(1).getFirst().getItemCount() == 2);
    }

    @Test
    public void connectionsListFriendsOfFriends() {
        new JsApi2(startLoggedIn("13800000001")).jump("people");
        ConnectionActivity people = next(ConnectionActivity.class);
        ConnectionFragment fragment = people.getFragment();
        // 10001 follows 10002, who follows 10004.
        waitFor("connections", () -> fragment.getList().size() == 1);
        assertEquals("10004", fragment.getList().get(0).getId());
    }

    @Test
    public void inviteRefusesRegisteredPhone() {
        NavigatorKt.gotoContacts(startLoggedIn("13800000001"));
        ContactsActivity contacts = next(ContactsActivity.class);
        contacts.getFragment().getContactsPresenter().inviteFriend("13800000002");
        waitForToast("邀请的朋友已存在系统内!");
    }
}
