/*
 * Checks the signed-in user's own profile edits and the authentication flows, reading saved
 * results back through UserModel and the FintechServer test server. ownHomepage opens the profile
 * from the 我 tab and waits until the address reads "暂无", so tests that use it register a new
 * number first. The company helpers build on each other: newAuthManager opens the manager,
 * newCompanyAuth starts a new company entry, input fills one field through AuthInputActivity, and
 * submitCompanyAuth fills card, name, company and position and then taps submit. A screen opened
 * for a result is completed by passing its result intent to receiveResult on the shadow of the
 * screen that asked, together with the request intent that started it.
 */
package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.lanvavik.adatafintech.data.dto.AuthInvestor;
import cn.lanvavik.adatafintech.data.dto.InvestCom;
import cn.lanvavik.adatafintech.data.model.UserModel;
import cn.lanvavik.adatafintech.ui.mine.auth.AuthManagerActivity;
import cn.lanvavik.adatafintech.ui.mine.auth.company.add.AuthCompanyActivity;
import cn.lanvavik.adatafintech.ui.mine.auth.input.AuthInputActivity;
import cn.lanvavik.adatafintech.ui.mine.auth.investor.area.InvestorAreaActivity;
import cn.lanvavik.adatafintech.ui.mine.auth.investor.case_.InvestorCaseActivity;
import cn.lanvavik.adatafintech.ui.mine.auth.investor.scope.InvestorRangeActivity;
import cn.lanvavik.adatafintech.ui.mine.profile.homepage.UserInfoActivity;
import cn.lanvavik.adatafintech.ui.mine.profile.homepage.address.AddressActivity;
import cn.lanvavik.adatafintech.ui.mine.profile.homepage.phone.ModifyPhoneActivity;
import fintechserver.FintechServer;

public class ProfileAuthJobsTest extends AppTestCase {

    private static UserInfoActivity ownHomepage() {
        mineTab().findViewById(R.id.headerLayout).performClick();
        UserInfoActivity home = open(UserInfoActivity.class);
        waitFor("profile loaded", () -> "暂无".equals(text(home, R.id.addressTV)));
        return home;
    }

    @Test
    public void addressPicksProvinceThenItsCitiesAndSaves() {
        newUser("13922220001");
        UserInfoActivity home = ownHomepage();
        click(home, R.id.addressBtn);
        AddressActivity address = open(AddressActivity.class);

        RecyclerView provinces = (RecyclerView) address.findViewById(R.id.provinceRV);
        RecyclerView cities = (RecyclerView) address.findViewById(R.id.cityRV);
        assertEquals("北京市", rowText(provinces, 0, R.id.nameTV));
        // The city list starts empty and fills only after a province is chosen.
        assertEquals(0, cities.getAdapter().getItemCount());

        // Submitting before any province is chosen gives the "请选择省份" toast and leaves the screen
        // open.
        click(address, R.id.actionBtn);
        waitForToast("请选择省份");

        provinces.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing a province highlights its row; the count check that follows shows a province
        // can end up with no selectable city.
        waitFor("beijing highlighted", () -> provinces.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nameTV).isSelected());
        assertEquals("its 市辖区/县 rows are left out", 0, cities.getAdapter().getItemCount());

        // Province row 2 yields three cities. Picking city row 2 and typing the street gives the
        // combined text "江苏省苏州市长安街1号", which the homepage shows after the save.
        assertEquals("江苏省", rowText(provinces, 2, R.id.nameTV));
        provinces.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("南京市", rowText(cities, 0, R.id.nameTV));
        assertEquals(3, cities.getAdapter().getItemCount());
        assertEquals("苏州市", rowText(cities, 2, R.id.nameTV));
        cities.findViewHolderForAdapterPosition(2).itemView.performClick();
        type(address, R.id.addressET, "长安街1号");
        click(address, R.id.actionBtn);
        waitForToast("修改成功");
        // After the success toast the address screen is finishing, and the homepage that is still
        // open updates its address text without being reopened.
        assertTrue(address.isFinishing());
        waitFor("homepage address", () -> "江苏省苏州市长安街1号".equals(text(home, R.id.addressTV)));
    }

    @Test
    public void changePhoneChecksCodeAndTakesTheNewNumber() {
        newUser("13922220002");
        UserInfoActivity home = ownHomepage();
        click(home, R.id.phoneBtn);
        ModifyPhoneActivity phone = open(ModifyPhoneActivity.class);
        View codeBtn = phone.findViewById(R.id.codeBtn);

        // A seven-digit partial number keeps the code button disabled, while the full eleven-digit
        // number enables it.
        type(phone, R.id.accountET, "1380000");
        waitFor("code button off", () -> !codeBtn.isEnabled());
        type(phone, R.id.accountET, "13800000002");
        waitFor("code button on", codeBtn::isEnabled);
        // A code request for an already registered number is refused with "手机已注册", and the button
        // becomes enabled again instead of counting down.
        codeBtn.performClick();
        waitForToast("手机已注册");
        waitFor("countdown reset", codeBtn::isEnabled);

        type(phone, R.id.accountET, "13922220012");
        // Tapping done with no code typed gives the error_code toast.
        click(phone, R.id.doneBtn);
        waitForToast(phone.getString(R.string.error_code));
        codeBtn.performClick();
        waitForToast(phone.getString(R.string.succ_sms_code));
        // A successful code request starts the countdown, which disables the button.
        assertFalse(codeBtn.isEnabled());
        // lastSmsCode reads the code the test server sent to this number. The wrong code is built
        // to differ from it: "111111" when the real code is "000000", and "000000" otherwise.
        String code = FintechServer.lastSmsCode("13922220012");
        type(phone, R.id.codeET, code.equals("000000") ? "111111" : "000000");
        click(phone, R.id.doneBtn);
        waitForToast("无效验证码");

        type(phone, R.id.codeET, code);
        click(phone, R.id.doneBtn);
        // The real code changes the number, and the open homepage's phone text then contains the
        // new number.
        waitForToast("修改手机号码成功");
        waitFor("homepage phone", () -> text(home, R.id.phoneTV).contains("13922220012"));
        // After the change the fragment shows an AlertDialog, and pressing its positive button
        // closes the phone screen.
        android.support.v7.app.AlertDialog dialog = ((cn.lanvavik.adatafintech.ui.mine.profile.homepage.phone.ModifyPhoneFragment)
                phone.getFragment()).getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("phone screen closed", phone::isFinishing);
    }

    @Test
    public void authManagerListsCompanyAuthenticationsWithStatus() {
        // A blocking login sets the session before the 我 tab is opened; this existing account
        // already has one approved company authentication.
        UserModel.INSTANCE.login("13800000005", "pass1234").toBlocking().first();
        mineTab().findViewById(R.id.authBtn).performClick();
        AuthManagerActivity manager = open(AuthManagerActivity.class);
        assertEquals("认证", text(manager, R.id.titleText));
        // The manager opens on the investor tab.
        assertTrue(manager.findViewById(R.id.investorBtn).isSelected());

        click(manager, R.id.companyBtn);
        assertTrue(manager.findViewById(R.id.companyBtn).isSelected());
        // The company tab's list has exactly one row, shown as approved with its position.
        RecyclerView auths = list(manager.getAuthComListFragment().getView());
        assertEquals("认证通过", rowText(auths, 0, R.id.stateBtn));
        assertEquals("职位:董事会秘书", rowText(auths, 0, R.id.positionTV));
        assertEquals(1, auths.getAdapter().getItemCount());

        // An approved entry opens read-only: the done button shows the approved status and is
        // disabled.
        auths.findViewHolderForAdapterPosition(0).itemView.performClick();
        AuthCompanyActivity company = open(AuthCompanyActivity.class);
        assertEquals("钱七", text(company, R.id.nameTV));
        assertEquals("认证通过", text(company, R.id.doneBtn));
        assertFalse(company.findViewById(R.id.doneBtn).isEnabled());
    }

    @Test
    public void newAuthenticationsNeedACardAndCompanyNameIsSearched() {
        AuthManagerActivity manager = newAuthManager("13922220003");
        // The investor form refuses to submit without a card image, and the new company screen
        // applies the same rule.
        manager.getAuthInvestorFragment().getView().findViewById(R.id.doneBtn).performClick();
        waitForToast("必须上传名片");

        click(manager, R.id.companyBtn);
        View listView = manager.getAuthComListFragment().getView();
        listView.findViewById(R.id.doneBtn).performClick();
        AuthCompanyActivity company = open(AuthCompanyActivity.class);
        click(company, R.id.doneBtn);
        waitForToast("必须上传名片");

        // The request intent is kept so that the input screen's result can later be delivered to
        // the company screen against it.
        click(company, R.id.companyBtn);
        Intent request = started(AuthInputActivity.class);
        AuthInputActivity input = open(AuthInputActivity.class, request);
        assertEquals("输入公司名称", text(input, R.id.titleText));
        // Typing "xhkj" matches one company by its short code, and the hit shows the name followed
        // by that code in brackets.
        type(input, R.id.inputET, "xhkj");
        RecyclerView hits = (RecyclerView) input.findViewById(R.id.recyclerView);
        assertEquals("星河科技股份有限公司 (xhkj)", rowText(hits, 0, R.id.nameTV));
        assertEquals(1, hits.getAdapter().getItemCount());
        // Tapping a hit puts the full company name into the input field.
        hits.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("星河科技股份有限公司", text(input, R.id.inputET));
        click(input, R.id.actionBtn);
        // Confirming finishes with RESULT_OK and an InvestCom under the "result" extra that
        // carries the picked company's id, "1".
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        Intent result = shadowOf(input).getResultIntent();
        InvestCom picked = result.getParcelableExtra("result");
        assertEquals("1", picked.getId());

        // Once the result fills the company field, the done button is enabled.
        shadowOf(company).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("星河科技股份有限公司", text(company, R.id.companyTV));
        assertTrue(company.findViewById(R.id.doneBtn).isEnabled());
    }

    /** A new user opens the auth manager from the 我 tab. */
    private static AuthManagerActivity newAuthManager(String phone) {
        newUser(phone);
        mineTab().findViewById(R.id.authBtn).performClick();
        return open(AuthManagerActivity.class);
    }

    /** A new user opens a new company authentication from the auth manager's company tab. */
    private static AuthCompanyActivity newCompanyAuth(String phone) {
        AuthManagerActivity manager = newAuthManager(phone);
        click(manager, R.id.companyBtn);
        // The new-entry button lives in the company list fragment's view, so the company tab is
        // selected first.
        manager.getAuthComListFragment().getView().findViewById(R.id.doneBtn).performClick();
        AuthCompanyActivity company = open(AuthCompanyActivity.class);
        return company;
    }

    @Test
    public void companyNameNeverPickedOrRetypedAfterThePickComesBackAsNewCompany() {
        AuthCompanyActivity company = newCompanyAuth("13922220004");
        click(company, R.id.companyBtn);
        AuthInputActivity input = open(AuthInputActivity.class, started(AuthInputActivity.class));
        type(input, R.id.inputET, "无名小店");
        RecyclerView hits = (RecyclerView) input.findViewById(R.id.recyclerView);
        // "无名小店" has no hits, so the result is built from the typed text alone: an empty id, the
        // typed name, and "暂无" as the code.
        waitFor("no hits", () -> hits.getAdapter().getItemCount() == 0);
        click(input, R.id.actionBtn);
        InvestCom typed = shadowOf(input).getResultIntent().getParcelableExtra("result");
        assertEquals("", typed.getId());
        assertEquals("无名小店", typed.getName());
        assertEquals("暂无", typed.getCode());

        // Second case: picking a hit and then editing the text drops the pick. The result again
        // has an empty id and carries only the edited text, "星河".
        click(company, R.id.companyBtn);
        AuthInputActivity again = open(AuthInputActivity.class, started(AuthInputActivity.class));
        type(again, R.id.inputET, "xhkj");
        RecyclerView againHits = (RecyclerView) again.findViewById(R.id.recyclerView);
        rowText(againHits, 0, R.id.nameTV);
        againHits.findViewHolderForAdapterPosition(0).itemView.performClick();
        type(again, R.id.inputET, "星河");
        click(again, R.id.actionBtn);
        InvestCom retyped = shadowOf(again).getResultIntent().getParcelableExtra("result");
        assertEquals("", retyped.getId());
        assertEquals("星河", retyped.getName());
    }

    /** Opens the field's input screen, types the text (taking the first company hit if asked) and hands the result back. */
    private static void input(AuthCompanyActivity company, int field, String text, boolean pickFirstHit) {
        click(company, field);
        Intent request = started(AuthInputActivity.class);
        AuthInputActivity input = open(AuthInputActivity.class, request);
        type(input, R.id.inputET, text);
        // With pickFirstHit the first search row is tapped, so the result carries that company's
        // id instead of an empty one.
        if (pickFirstHit) {
            RecyclerView hits = (RecyclerView) input.findViewById(R.id.recyclerView);
            rowText(hits, 0, R.id.nameTV);
            hits.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        click(input, R.id.actionBtn);
        // The result goes back to the company screen against the same request intent that opened
        // the input screen.
        shadowOf(company).receiveResult(request, Activity.RESULT_OK, shadowOf(input).getResultIntent());
    }

    /** A new user fills a company authentication from the auth manager (card, name, company, position) and submits it. */
    private static AuthCompanyActivity submitCompanyAuth(String phone, String companySearch) {
        AuthCompanyActivity company = newCompanyAuth(phone);
        click(company, R.id.authLayout);
        // pickPhoto supplies the card image, and the fields are filled only once authImage shows
        // it.
        pickPhoto();
        waitFor("the card shown", () -> company.findViewById(R.id.authImage).getVisibility() == View.VISIBLE);
        input(company, R.id.nameBtn, "孙八", false);
        input(company, R.id.companyBtn, companySearch, true);
        input(company, R.id.jobBtn, "分析师", false);
        // The helper returns straight after submit, leaving each test to wait for its own outcome:
        // the screen closing or the administrator dialog.
        click(company, R.id.doneBtn);
        return company;
    }

    @Test
    public void companyAuthenticationUploadsTheCardAndAwaitsReview() {
        AuthCompanyActivity company = submitCompanyAuth("13922220005", "xhkj");
        // The saved entry is awaiting review (status "0") and is linked to company "1", the "xhkj"
        // hit; its card field holds an uploads path, so the image went up with the submission.
        waitFor("the screen closed", company::isFinishing);
        java.util.List<cn.lanvavik.adatafintech.data.dto.AuthCom> auths = UserModel.INSTANCE.listAuth().toBlocking().first();
        assertEquals(1, auths.size());
        assertEquals("1", auths.get(0).getCompanyId());
        assertEquals("孙八", auths.get(0).getRealname());
        assertEquals("分析师", auths.get(0).getPosition());
        assertEquals("0", auths.get(0).getStatus());
        assertTrue(auths.get(0).getCard().contains("/uploads/"));
    }

    @Test
    public void companyWithoutAdministratorLetsTheUserBecomeIt() {
        // For the "ysyl" company, submitting leads to an administrator offer, and the done button
        // reads "正在审核" meanwhile.
        AuthCompanyActivity company = submitCompanyAuth("13922220006", "ysyl");
        waitFor("the administrator offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.adminBtn) != null);
        assertEquals("正在审核", text(company, R.id.doneBtn));
        // Accepting the offer closes the screen and marks the saved entry as admin.
        ShadowDialog.getLatestDialog().findViewById(R.id.adminBtn).performClick();
        waitFor("the screen closed", company::isFinishing);
        assertTrue(UserModel.INSTANCE.listAuth().toBlocking().first().get(0).isAdmin());
    }

    @Test
    public void invitingAnAdministratorNeedsAPhoneOrEmail() {
        AuthCompanyActivity company = submitCompanyAuth("13922220007", "tmjx");
        waitFor("the administrator offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.inviteBtn) != null);
        // The invite choice opens a second dialog, which getLatestDialog now returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.inviteBtn).performClick();
        android.app.Dialog invite = ShadowDialog.getLatestDialog();
        View sure = invite.findViewById(R.id.sureBtn);
        TextView field = (TextView) invite.findViewById(R.id.inputET);
        // An empty field gets one toast and the malformed "1234" another; an eleven-digit number
        // is accepted, which closes both the dialog and the company screen.
        sure.performClick();
        waitForToast("请输入电话或者邮箱");
        field.setText("1234");
        sure.performClick();
        waitForToast("手机号码不正确!");
        field.setText("13800000003");
        sure.performClick();
        waitFor("the screen closed", company::isFinishing);
        assertFalse(invite.isShowing());
    }

    @Test
    public void focusAreasLoadByPullingAfterAFailedFirstLoad() {
        AuthManagerActivity manager = newAuthManager("13922220009");
        manager.getAuthInvestorFragment().getView().findViewById(R.id.areaBtn).performClick();
        Intent request = started(InvestorAreaActivity.class);
        // A one-element array lets the lambda passed to offline hand back the opened screen, since
        // locals captured by a lambda must be effectively final.
        InvestorAreaActivity[] areas = new InvestorAreaActivity[1];
        // Opening the screen inside the offline block makes the first load fail with the toast and
        // leaves the list empty.
        offline(() -> {
            areas[0] = open(InvestorAreaActivity.class, request);
            waitForToast("获取失败,请稍后再试!");
        });
        RecyclerView rows = list(areas[0].findViewById(android.R.id.content));
        assertEquals(0, rows.getAdapter().getItemCount());
        // Outside the offline block, a pull reloads the areas and "TMT" becomes the first row.
        pullToRefresh(areas[0].findViewById(R.id.refreshLayout));
        assertEquals("TMT", rowText(rows, 0, R.id.nameTV));
    }

    @Test
    public void investorAuthenticationSendsCardAreasScopeAndCase() {
        AuthManagerActivity manager = newAuthManager("13922220008");
        View form = manager.getAuthInvestorFragment().getView();
        form.findViewById(R.id.authLayout).performClick();
        pickPhoto();
        waitFor("the card shown", () -> form.findViewById(R.id.authImage).getVisibility() == View.VISIBLE);

        form.findViewById(R.id.areaBtn).performClick();
        Intent areaRequest = started(InvestorAreaActivity.class);
        InvestorAreaActivity areas = open(InvestorAreaActivity.class, areaRequest);
        RecyclerView areaRows = list(areas.findViewById(android.R.id.content));
        assertEquals("TMT", rowText(areaRows, 0, R.id.nameTV));
        // Rows 0 and 2 are selected, and the area text joins their names with a "/" after each,
        // giving "TMT/先进制造/".
        areaRows.findViewHolderForAdapterPosition(0).itemView.performClick();
        areaRows.findViewHolderForAdapterPosition(2).itemView.performClick();
        click(areas, R.id.actionBtn);
        shadowOf(manager).receiveResult(areaRequest, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        assertEquals("TMT/先进制造/", ((TextView) form.findViewById(R.id.areaTV)).getText().toString());

        form.findViewById(R.id.scopeBtn).performClick();
        Intent scopeRequest = started(InvestorRangeActivity.class);
        InvestorRangeActivity scope = open(InvestorRangeActivity.class, scopeRequest);
        // The second range button sets the scope, which is sent as "2".
        click(scope, R.id.rangeBtn2);
        shadowOf(manager).receiveResult(scopeRequest, Activity.RESULT_OK, shadowOf(scope).getResultIntent());

        RecyclerView cases = list(form);
        // Row 0 of the form's list holds the button that adds an investment case.
        rowText(cases, 0, R.id.addTV);
        cases.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addBtn).performClick();
        Intent caseRequest = started(InvestorCaseActivity.class);
        InvestorCaseActivity investCase = open(InvestorCaseActivity.class, caseRequest);
        type(investCase, R.id.companyET, "星河科技");
        type(investCase, R.id.scopeET, "300");
        click(investCase, R.id.actionBtn);
        // A case without an investment time is refused, so the time is set with the year and month
        // pickers and confirmed before saving.
        waitForToast("必须选择投资时间");
        click(investCase, R.id.timeBtn);
        ((android.widget.NumberPicker) investCase.findViewById(R.id.yearPicker)).setValue(2019);
        ((android.widget.NumberPicker) investCase.findViewById(R.id.monthPicker)).setValue(3);
        click(investCase, R.id.sureBtn);
        assertEquals("2019年3月", text(investCase, R.id.timeBtn));
        click(investCase, R.id.actionBtn);
        shadowOf(manager).receiveResult(caseRequest, Activity.RESULT_OK, shadowOf(investCase).getResultIntent());

        // Submitting sends card, areas, scope and case together; the stored investor
        // authentication reads them back with status "0".
        form.findViewById(R.id.doneBtn).performClick();
        waitFor("the screen closed", manager::isFinishing);
        AuthInvestor sent = UserModel.INSTANCE.getAuthInvestor().toBlocking().first();
        assertEquals("TMT", sent.getAreas().get(0).getName());
        assertEquals("先进制造", sent.getAreas().get(1).getName());
        assertEquals("2", sent.getScope());
        assertEquals("星河科技", sent.getCase().get(0).getCompany());
        assertEquals("2019年3月", sent.getCase().get(0).getTime());
        assertEquals("300", sent.getCase().get(0).getScope());
        assertEquals("0", sent.getStatus());
    }
}
