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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.lanvavik.adatafintech.data.dto.InvestCom;
import cn.lanvavik.adatafintech.data.model.UserModel;
import cn.lanvavik.adatafintech.ui.launch.LaunchActivity;
import cn.lanvavik.adatafintech.ui.main.MainActivity;
import cn.lanvavik.adatafintech.ui.mine.auth.AuthManagerActivity;
import cn.lanvavik.adatafintech.ui.mine.auth.company.add.AuthCompanyActivity;
import cn.lanvavik.adatafintech.ui.mine.auth.input.AuthInputActivity;
import cn.lanvavik.adatafintech.ui.mine.profile.homepage.UserInfoActivity;
import cn.lanvavik.adatafintech.ui.mine.profile.homepage.address.AddressActivity;
import cn.lanvavik.adatafintech.ui.mine.profile.homepage.phone.ModifyPhoneActivity;
import fintechserver.FintechServer;

public class ProfileAuthJobsTest extends AppTestCase {

    /** Registers a fresh user through the app's model (so no seeded user is changed). */
    private static void newUser(String phone) {
        UserModel.INSTANCE.getSmsCode("+86" + phone, "register").toBlocking().first();
        UserModel.INSTANCE.register(phone, "pass1234", FintechServer.lastSmsCode(phone)).toBlocking().first();
    }

    /** Starts the app for the logged-in user and returns the 我 tab's view once it shows the user. */
    private static View mineTab() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        MainActivity main = open(MainActivity.class);
        main.getBottomTabFragment().setSelected(MainActivity.TAB_MINE);
        View mine = main.getMineFragment().getView();
        waitFor("my name", () -> ((TextView) mine.findViewById(R.id.nameTV)).getText().length() > 0);
        return mine;
    }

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
        assertEquals(0, cities.getAdapter().getItemCount());

        click(address, R.id.actionBtn);
        waitForToast("请选择省份");

        provinces.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("beijing highlighted", () -> provinces.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nameTV).isSelected());
        assertEquals("its 市辖区/县 rows are left out", 0, cities.getAdapter().getItemCount());

        assertEquals("江苏省", rowText(provinces, 2, R.id.nameTV));
        provinces.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("南京市", rowText(cities, 0, R.id.nameTV));
        assertEquals(3, cities.getAdapter().getItemCount());
        assertEquals("苏州市", rowText(cities, 2, R.id.nameTV));
        cities.findViewHolderForAdapterPosition(2).itemView.performClick();
        type(address, R.id.addressET, "长安街1号");
        click(address, R.id.actionBtn);
        waitForToast("修改成功");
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

        type(phone, R.id.accountET, "1380000");
        waitFor("code button off", () -> !codeBtn.isEnabled());
        type(phone, R.id.accountET, "13800000002");
        waitFor("code button on", codeBtn::isEnabled);
        codeBtn.performClick();
        waitForToast("手机已注册");
        waitFor("countdown reset", codeBtn::isEnabled);

        type(phone, R.id.accountET, "13922220012");
        click(phone, R.id.doneBtn);
        waitForToast(phone.getString(R.string.error_code));
        codeBtn.performClick();
        waitForToast(phone.getString(R.string.succ_sms_code));
        assertFalse(codeBtn.isEnabled());
        String code = FintechServer.lastSmsCode("13922220012");
        type(phone, R.id.codeET, code.equals("000000") ? "111111" : "000000");
        click(phone, R.id.doneBtn);
        waitForToast("无效验证码");

        type(phone, R.id.codeET, code);
        click(phone, R.id.doneBtn);
        waitForToast("修改手机号码成功");
        waitFor("homepage phone", () -> text(home, R.id.phoneTV).contains("13922220012"));
        android.support.v7.app.AlertDialog dialog = ((cn.lanvavik.adatafintech.ui.mine.profile.homepage.phone.ModifyPhoneFragment)
                phone.getFragment()).getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("phone screen closed", phone::isFinishing);
    }

    @Test
    public void authManagerListsCompanyAuthenticationsWithStatus() {
        UserModel.INSTANCE.login("13800000005", "pass1234").toBlocking().first();
        mineTab().findViewById(R.id.authBtn).performClick();
        AuthManagerActivity manager = open(AuthManagerActivity.class);
        assertEquals("认证", text(manager, R.id.titleText));
        assertTrue(manager.findViewById(R.id.investorBtn).isSelected());

        click(manager, R.id.companyBtn);
        assertTrue(manager.findViewById(R.id.companyBtn).isSelected());
        RecyclerView auths = list(manager.getAuthComListFragment().getView());
        assertEquals("认证通过", rowText(auths, 0, R.id.stateBtn));
        assertEquals("职位:董事会秘书", rowText(auths, 0, R.id.positionTV));
        assertEquals(1, auths.getAdapter().getItemCount());

        auths.findViewHolderForAdapterPosition(0).itemView.performClick();
        AuthCompanyActivity company = open(AuthCompanyActivity.class);
        assertEquals("钱七", text(company, R.id.nameTV));
        assertEquals("认证通过", text(company, R.id.doneBtn));
        assertFalse(company.findViewById(R.id.doneBtn).isEnabled());
    }

    @Test
    public void newAuthenticationsNeedACardAndCompanyNameIsSearched() {
        newUser("13922220003");
        mineTab().findViewById(R.id.authBtn).performClick();
        AuthManagerActivity manager = open(AuthManagerActivity.class);
        manager.getAuthInvestorFragment().getView().findViewById(R.id.doneBtn).performClick();
        waitForToast("必须上传名片");

        click(manager, R.id.companyBtn);
        View listView = manager.getAuthComListFragment().getView();
        listView.findViewById(R.id.doneBtn).performClick();
        AuthCompanyActivity company = open(AuthCompanyActivity.class);
        click(company, R.id.doneBtn);
        waitForToast("必须上传名片");

        click(company, R.id.companyBtn);
        Intent request = started(AuthInputActivity.class);
        AuthInputActivity input = Robolectric.buildActivity(AuthInputActivity.class, request).setup().get();
        assertEquals("输入公司名称", text(input, R.id.titleText));
        type(input, R.id.inputET, "xhkj");
        RecyclerView hits = (RecyclerView) input.findViewById(R.id.recyclerView);
        assertEquals("星河科技股份有限公司 (xhkj)", rowText(hits, 0, R.id.nameTV));
        assertEquals(1, hits.getAdapter().getItemCount());
        hits.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("星河科技股份有限公司", text(input, R.id.inputET));
        click(input, R.id.actionBtn);
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        Intent result = shadowOf(input).getResultIntent();
        InvestCom picked = result.getParcelableExtra("result");
        assertEquals("1", picked.getId());

        shadowOf(company).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("星河科技股份有限公司", text(company, R.id.companyTV));
        assertTrue(company.findViewById(R.id.doneBtn).isEnabled());
    }

    @Test
    public void companyNameNeverPickedComesBackAsNewCompany() {
        newUser("13922220004");
        mineTab().findViewById(R.id.authBtn).performClick();
        AuthManagerActivity manager = open(AuthManagerActivity.class);
        click(manager, R.id.companyBtn);
        manager.getAuthComListFragment().getView().findViewById(R.id.doneBtn).performClick();
        AuthCompanyActivity company = open(AuthCompanyActivity.class);
        click(company, R.id.companyBtn);
        AuthInputActivity input = Robolectric.buildActivity(AuthInputActivity.class, started(AuthInputActivity.class)).setup().get();
        type(input, R.id.inputET, "无名小店");
        RecyclerView hits = (RecyclerView) input.findViewById(R.id.recyclerView);
        waitFor("no hits", () -> hits.getAdapter().getItemCount() == 0);
        click(input, R.id.actionBtn);
        InvestCom typed = shadowOf(input).getResultIntent().getParcelableExtra("result");
        assertEquals("", typed.getId());
        assertEquals("无名小店", typed.getName());
        assertEquals("暂无", typed.getCode());
    }
}
