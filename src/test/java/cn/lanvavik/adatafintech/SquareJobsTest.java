/*
 * Checks the square section. SquareJsApi.jump is called directly with page commands to open the
 * company, investor, friend and connection screens, and each test then reads that screen's
 * fragments and lists. The investor follow tests call the adapters' item-click callbacks with an
 * action code (1 follows and 2 unfollows, as used here) and wait on the flags of the same User
 * objects. The contact tests install PhoneBook as the contacts provider and answer the permission
 * request screen by hand. The RxPermissions singleton is cleared before each test so it binds to
 * that test's application.
 */
package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.lanvavik.adatafintech.data.dto.User;
import cn.lanvavik.adatafintech.ui.NavigatorKt;
import cn.lanvavik.adatafintech.ui.square.company.CompanyListFragment;
import cn.lanvavik.adatafintech.ui.square.connection.ConnectionFragment;
import cn.lanvavik.adatafintech.ui.square.friend.contacts.ContactsActivity;
import cn.lanvavik.adatafintech.ui.main.MainActivity;
import cn.lanvavik.adatafintech.ui.main.square.SquareJsApi;
import cn.lanvavik.adatafintech.ui.square.company.CompanyListActivity;
import cn.lanvavik.adatafintech.ui.square.connection.ConnectionActivity;
import cn.lanvavik.adatafintech.ui.square.friend.FriendActivity;
import cn.lanvavik.adatafintech.ui.square.investor.FindInvestorActivity;
import cn.lanvavik.adatafintech.ui.square.investor.all.InvestorAllFragment;
import cn.lanvavik.adatafintech.ui.square.investor.follow.InvestorFollowFragment;
import cn.lanvavik.adatafintech.ui.square.investor.search.SearchInvestorActivity;
import com.tbruyelle.rxpermissions.PermissionRequestActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

public class SquareJobsTest extends AppTestCase {

    private static String started() {
        // Returns the class name from the component of the intent the last command launched, so
        // each jump can be checked before the next one.
        return startedIntent("a screen to start").getComponent().getClassName();
    }

    @Test
    public void squarePageCommandsOpenSquareScreens() {
        MainActivity main = startLoggedIn("13800000001");
        // The bridge is built on the main screen and called as the square page would call it; each
        // command name opens one screen.
        SquareJsApi bridge = new SquareJsApi(main);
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
        new SquareJsApi(startLoggedIn("13800000003")).jump("invest");
        FindInvestorActivity find = open(FindInvestorActivity.class);
        InvestorAllFragment all = find.getInvestorAllFragment();
        // The all tab lists two investors.
        waitFor("all investors", () -> all.getList().size() == 2);
        // The followed tab's first load lands before the follow, whose event then adds the row.
        InvestorFollowFragment followedFirst = find.getInvestorFollowFragment();
        // A page counter above 1 is taken as the sign that the followed tab's first page is in.
        waitFor("the followed tab loaded", () -> followedFirst.getPage() > 1);

        User lisi = null;
        // The user with id 10002 is found by id because the list order is not asserted.
        for (User u : all.getList()) if ("10002".equals(u.getId())) lisi = u;
        assertEquals(false, lisi.isMeFollow());
        // Action 1 follows the given user and updates that same object's isMeFollow flag, which
        // the wait reads.
        all.getAdapter().getOnItemClick().invoke(1, lisi);
        // A final copy is needed for the method reference and the lambdas that follow.
        User target = lisi;
        waitFor("followed", target::isMeFollow);

        // The followed tab then holds just the investor who was followed.
        click(find, R.id.followBtn);
        InvestorFollowFragment followed = find.getInvestorFollowFragment();
        waitFor("followed investors", () -> followed.getList().size() == 1);
        assertEquals("10002", followed.getList().get(0).getId());

        all.getAdapter().getOnItemClick().invoke(2, target);
        waitFor("unfollowed", () -> !target.isMeFollow());
    }

    @Test
    public void searchInvestorsByName() {
        new SquareJsApi(startLoggedIn("13800000001")).jump("invest");
        FindInvestorActivity find = open(FindInvestorActivity.class);
        click(find, R.id.actionBtn);
        SearchInvestorActivity search = open(SearchInvestorActivity.class);
        type(search, R.id.inputET, "王五");
        RecyclerView rv = search.findViewById(R.id.recyclerView);
        waitFor("search result", () -> rv.getAdapter().getItemCount() == 1);

        // A later search that fails ends its spinner and leaves the earlier result on screen.
        offline();
        long typed = android.os.SystemClock.uptimeMillis();
        type(search, R.id.inputET, "李四");
        // The wait needs more than a second of uptime past the typing, the spinner gone and the
        // list visible, so the failed request has had time to end.
        waitFor("the failed search", () -> android.os.SystemClock.uptimeMillis() > typed + 1000
                && search.findViewById(R.id.progress).getVisibility() == android.view.View.GONE && rv.getVisibility() == android.view.View.VISIBLE);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void followedInvestorsTakeTwoQuickUnfollows() {
        new SquareJsApi(startLoggedIn("13800000001")).jump("invest");
        FindInvestorActivity find = open(FindInvestorActivity.class);
        InvestorAllFragment all = find.getInvestorAllFragment();
        InvestorFollowFragment followed = find.getInvestorFollowFragment();
        waitFor("both tabs", () -> all.getList().size() == 2 && followed.getPage() > 1);
        User lisi = null, wangwu = null;
        // Any user other than 10002 becomes wangwu; with exactly two investors that is the other
        // one.
        for (User u : all.getList()) if ("10002".equals(u.getId())) lisi = u; else wangwu = u;
        all.getAdapter().getOnItemClick().invoke(1, wangwu);
        User w = wangwu;
        waitFor("王五 followed", w::isMeFollow);
        // 10001 follows 李四 in the seed; both unfollows are sent before either reply.
        waitFor("two followed investors", () -> followed.getList().size() == 2);
        // Rows 0 and 1 are both read before either reply, and the wait then needs the list empty
        // and the other investor's flag cleared.
        followed.getAdapter().getOnItemClick().invoke(2, followed.getList().get(0));
        followed.getAdapter().getOnItemClick().invoke(2, followed.getList().get(1));
        waitFor("both unfollowed", () -> followed.getList().isEmpty() && !w.isMeFollow());
        User l = lisi;
        assertEquals(false, l.isMeFollow());
        // Following 10002 again after the paired unfollows must still succeed.
        all.getAdapter().getOnItemClick().invoke(1, l);
        waitFor("李四 followed again", l::isMeFollow);
    }

    @Test
    public void companiesBySectionShowSectionsAndPages() {
        new SquareJsApi(startLoggedIn("13800000001")).jump("findCompany");
        CompanyListActivity list = open(CompanyListActivity.class);
        CompanyListFragment fragment = list.getFragment();
        // "全部公司" before the four sections; its first page holds all 8 companies.
        waitFor("sections and first page", () -> fragment.getCategories().size() == 5 && fragment.getViews().size() == 5
                && fragment.getViews().get(0).getFirst().getItemCount() >= 8);
        // The navigation bar starts and ends with a blank cell.
        assertEquals("全部公司", fragment.getNaviTvs().get(1).getText().toString());
        // Navigation cell n+1 shows category n, so tapping cell 2 selects page 1.
        assertEquals("天使轮", fragment.getNaviTvs().get(2).getText().toString());

        // 天使轮 holds 小鹿文化 and 安和康养; its page refreshes once the first refresh has settled.
        in.srain.cube.views.ptr.PtrFrameLayout ptr = list.findViewById(R.id.refreshLayout);
        // A content top of 0 means the refresh header has fully collapsed before the tap.
        waitFor("refresh header back", () -> !ptr.isRefreshing() && ptr.getContentView().getTop() == 0);
        fragment.getNaviTvs().get(2).performClick();
        waitFor("天使轮 companies", () -> fragment.getViews().get(1).getFirst().getItemCount() == 2);
    }

    @Test
    public void connectionsListFriendsOfFriends() {
        new SquareJsApi(startLoggedIn("13800000001")).jump("people");
        ConnectionActivity people = open(ConnectionActivity.class);
        ConnectionFragment fragment = people.getFragment();
        // 10001 follows 10002, who follows 10004.
        waitFor("connections", () -> fragment.getList().size() == 1);
        assertEquals("10004", fragment.getList().get(0).getId());
        // The row names the user the connection runs through and how many such users there are.
        assertEquals("@李四等1人关注了TA", rowText(list(fragment.getView()), 0, R.id.fanTV));
    }

    @Test
    public void inviteRefusesRegisteredPhone() {
        NavigatorKt.gotoContacts(startLoggedIn("13800000001"));
        ContactsActivity contacts = open(ContactsActivity.class);
        // The presenter is called directly with a registered number, which is refused with a
        // toast.
        contacts.getFragment().getContactsPresenter().inviteFriend("13800000002");
        waitForToast("邀请的朋友已存在系统内!");
    }

    /** The phone's address book: two registered users and two who are not. */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are whatever the query asks for. The Phone.NUMBER column gets
            // the entry's number and every other column its name, so any projection is answered.
            MatrixCursor rows = new MatrixCursor(projection);
            // The numbers come in different forms: spaced, dashed, with a country prefix, and
            // plain digits.
            String[][] book = {{"王五", "138 0000 0003"}, {"周九", "139-1234-5678"}, {"李四", "+8613800000002"}, {"张伟", "13955556666"}};
            for (String[] entry : book) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? entry[1] : entry[0];
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** RxPermissions keeps the first Application it saw; each test has its own, as a new process would. */
    @Before
    public void freshPermissions() throws Exception {
        // Reflection clears the static instance field so that the next RxPermissions use builds a
        // new one for this test's application.
        java.lang.reflect.Field instance = RxPermissions.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The user allows reading contacts in the permission screen the app opened. */
    private static void allowContacts() {
        answerContacts(true);
    }

    /** The user answers the permission screen the app opened to read contacts. */
    private static void answerContacts(boolean allow) {
        // PhoneBook is registered under the contacts authority before the answer, so any
        // address-book read after a grant reaches it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        PermissionRequestActivity ask = open(PermissionRequestActivity.class);
        // The permission screen must have been started with the permission-request action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, startedIntent("the permission request").getAction());
        // On allow, the permission is also granted in the shadow application, so later permission
        // checks pass.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The answer goes straight to the request screen's callback, with a grant or deny result
        // to match.
        ask.onRequestPermissionsResult(42, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void contactsRefusedThenPulledAgain() {
        NavigatorKt.gotoContacts(startLoggedIn("13800000001"));
        ContactsActivity contacts = open(ContactsActivity.class);
        answerContacts(false);
        waitForToast("无法获取权限,请到安全中心赋予应用获取通信录信息权限");
        in.srain.cube.views.ptr.PtrFrameLayout ptr = contacts.findViewById(R.id.refreshLayout);
        // The empty list still takes a pull, which asks again.
        pullToRefresh(ptr);
        // The second request is allowed, and the list then shows all four entries.
        allowContacts();
        RecyclerView list = list(contacts.findViewById(android.R.id.content));
        waitFor("the address book", () -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void discoverFriendsFromTheAddressBook() throws Exception {
        // Before the app starts, the account with the second number uploads an address entry for
        // the logged-in number, which puts an entry in the friend screen's mutual section.
        api("POST", "contacts/friends-list", tokenOf("13800000002"), "address[]", "张三:13800000001");
        new SquareJsApi(startLoggedIn("13800000001")).jump("friend");
        FriendActivity friends = open(FriendActivity.class);
        allowContacts();
        RecyclerView list = list(friends.findViewById(android.R.id.content));
        // Five rows: row 0 with the invite button, a "双向互存" header at row 1 followed by its
        // contact, then a "单向持有" header at row 3 followed by its contact.
        waitFor("both kinds of friends", () -> list.getAdapter().getItemCount() == 5);
        assertEquals("双向互存", rowText(list, 1, R.id.nTV));
        assertEquals("李四", rowText(list, 2, R.id.nameTV));
        assertEquals("单向持有", rowText(list, 3, R.id.nTV));
        assertEquals("王五", rowText(list, 4, R.id.nameTV));
        int wang = 4;
        // The follow view is fetched once and kept, and each wait reads its label after a tap.
        android.widget.TextView follow = (android.widget.TextView) list.findViewHolderForAdapterPosition(wang).itemView.findViewById(R.id.followBtn);
        assertEquals("+ 关注", follow.getText().toString());
        follow.performClick();
        waitFor("王五 followed", () -> "已关注".equals(follow.getText().toString()));
        follow.performClick();
        waitFor("王五 unfollowed", () -> "+ 关注".equals(follow.getText().toString()));

        // The invite button on row 0 opens the contacts screen.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.inviteBtn).performClick();
        started(ContactsActivity.class);
    }

    @Test
    public void inviteAnUnregisteredContactBySms() {
        NavigatorKt.gotoContacts(startLoggedIn("13800000001"));
        ContactsActivity contacts = open(ContactsActivity.class);
        allowContacts();
        RecyclerView list = list(contacts.findViewById(android.R.id.content));
        waitFor("the address book", () -> list.getAdapter().getItemCount() == 4);
        // Sorted by pinyin, each first letter heads its group with the group's first contact.
        assertEquals("L 李四 已入驻", rowText(list, 0, R.id.tabTV) + " " + rowText(list, 0, R.id.nTV) + " " + rowText(list, 0, R.id.iBtn));
        assertEquals("W 王五", rowText(list, 1, R.id.tabTV) + " " + rowText(list, 1, R.id.nTV));
        assertEquals("Z 张伟 邀请", rowText(list, 2, R.id.tabTV) + " " + rowText(list, 2, R.id.nTV) + " " + rowText(list, 2, R.id.iBtn));
        assertEquals("周九 邀请", rowText(list, 3, R.id.nameTV) + " " + rowText(list, 3, R.id.inviteBtn));

        // The unregistered contact on row 3 offers invite; its popup's SMS item sits at child 1 of
        // the item layout.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.inviteBtn).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup items = (android.view.ViewGroup) popup.getContentView().findViewById(R.id.popup_operation_layout_items);
        items.getChildAt(1).performClick(); // after the divider line
        Intent sms = startedIntent("the SMS screen");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to the contact's number with its dashes removed ("139-1234-5678" becomes
        // "13912345678"), and its body contains "张三".
        assertEquals("smsto:13912345678", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("张三"));
    }
}
