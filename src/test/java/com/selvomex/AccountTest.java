/*
 * Robolectric tests that drive the account screens against the inherited stub: login, register,
 * password recovery, rebinding, balance, recharge, caller display and the statistics upload. Each
 * test seeds stub accounts, types into fields and clicks, then waits with awaitApp. It then checks
 * the latest dialog text, the saved UserInfo, the next started intent or the stub's own records.
 */
package com.selvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.selvomex.json.me.JSONArray;
import com.selvomex.recharge.RechargeAll;
import com.selvomex.service.AboutDisplayCallerNumberActivity;
import com.selvomex.service.ServiceGetPwd;
import com.selvomex.service.ServiceQueryMoney;
import com.selvomex.service.ServiceRebind;
import com.selvomex.service.ServiceRegister;
import com.selvomex.settings.Resource;
import com.selvomex.stub.ServiceStub;
import com.selvomex.tools.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public class AccountTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume, so its views are ready to find
     * and click.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * awaitApp after the click lets the work that the click started finish before the caller
     * checks anything.
     */
    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        awaitApp();
    }

    /**
     * Reads back what the app saved by loading a fresh UserInfo from the application context.
     */
    private UserInfo stored() {
        UserInfo user = new UserInfo();
        user.loadUserInfo(app);
        return user;
    }

    /**
     * Returns null when the login screen is finishing, which is how success shows; otherwise it
     * returns the latest dialog text. The one-second idle lets delayed main-looper work run before
     * that check.
     */
    private String login(String account, String password) {
        KClogin login = open(KClogin.class);
        type(login, R.id.e_acount, account);
        type(login, R.id.e_pwd, password);
        click(login, R.id.e_login);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return login.isFinishing() ? null : dialogMessage();
    }

    @Test
    public void loginStoresTheAccount() {
        stub.addAccount("8000001", "123456", "13800138000", 10);
        // Logging in with the bound phone 13800138000 still saves the account id 8000001 as
        // id_of_kc.
        assertEquals(null, login("13800138000", "123456"));
        assertEquals("8000001", stored().id_of_kc);
        assertEquals("13800138000", stored().phonecard_number);
    }

    @Test
    public void loginWithWrongPasswordOrEmptyFieldIsRefused() {
        stub.addAccount("8000001", "123456", "13800138000", 10);
        // A wrong password and two empty fields get the same message. Nothing is saved, so
        // id_of_kc stays empty.
        assertEquals("保存失败！帐号或密码错误，密码中若有字母，请注意大小写！", login("8000001", "654321"));
        assertEquals("保存失败！帐号或密码错误，密码中若有字母，请注意大小写！", login("", ""));
        assertEquals("", stored().id_of_kc);
    }

    @Test
    public void registerGivesThePhoneAnAccount() {
        ServiceRegister register = open(ServiceRegister.class);
        type(register, R.id.e_acount, "13900139000");
        click(register, R.id.e_login);
        assertEquals("请求成功，请查收短信", dialogMessage());
        // The first stub account now carries the typed mobile. The three-digit number after it is
        // refused.
        assertEquals("13900139000", stub.accounts.values().iterator().next().mobile);
        type(register, R.id.e_acount, "139");
        click(register, R.id.e_login);
        assertEquals("请输入新手机号", dialogMessage());
    }

    @Test
    public void passwordBackGoesToRegisteredPhonesOnly() {
        stub.addAccount("8000001", "123456", "13800138000", 10);
        ServiceGetPwd getPwd = open(ServiceGetPwd.class);
        type(getPwd, R.id.e_acount, "13800138000");
        click(getPwd, R.id.e_login);
        assertEquals("请求成功!rm稍后将会以短信方式把密码发送到您绑定的手机上！", dialogMessage());
        // A number with no stub account behind it is refused.
        type(getPwd, R.id.e_acount, "13700137000");
        click(getPwd, R.id.e_login);
        assertEquals("请求失败！手机尚未注册！", dialogMessage());

        // Checks that a reply reaching a screen closed right after its click shows no dialog, so
        // the latest dialog stays the one captured here.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        ActivityController<ServiceGetPwd> left = Robolectric.buildActivity(ServiceGetPwd.class).setup();
        type(left.get(), R.id.e_acount, "13800138000");
        left.get().findViewById(R.id.e_login).performClick();
        // Back and full teardown come before awaitApp, so the reply can only arrive after the
        // activity is destroyed.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        awaitApp();
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rebindAsksACodeThenBindsAndOpensTheDialTab() {
        // The returned Account is kept so its code and mobile can be read after the app changes
        // them.
        ServiceStub.Account account = stub.addAccount("8000001", "123456", "13800138000", 10);
        loggedIn("8000001", "123456", "13800138000");
        ServiceRebind rebind = open(ServiceRebind.class);
        type(rebind, R.id.e_acount, "13600136000");
        type(rebind, R.id.e_pwd, "123456");
        click(rebind, R.id.e_login);
        // The code request, made with the new phone and the password, must succeed before any code
        // can be checked.
        assertTrue(dialogMessage().startsWith("获取成功！"));

        type(rebind, R.id.e_validate, "not-the-code");
        click(rebind, R.id.e_register);
        assertTrue(dialogMessage().startsWith("更改失败！您输入的验证码错误"));

        // With the code the stub issued, the stub account and the saved UserInfo both take the new
        // phone, and KC2011 starts with opentab tabs_phonecall.
        type(rebind, R.id.e_validate, account.code);
        click(rebind, R.id.e_register);
        assertEquals("13600136000", account.mobile);
        assertEquals("13600136000", stored().phonecard_number);
        Intent main = nextStarted();
        assertEquals(KC2011.class.getName(), main.getComponent().getClassName());
        assertEquals("tabs_phonecall", main.getStringExtra("opentab"));
        // Building KC2011 from that intent proves the tag names a real tab spec.
        KC2011 kc = Robolectric.buildActivity(KC2011.class, main).setup().get();
        assertNotNull(shadowOf(kc.getTabHost()).getSpecByTag(main.getStringExtra("opentab")));
    }

    @Test
    public void balanceIsShownAndRechargeOpensTheRechargeTab() {
        stub.addAccount("8000001", "123456", "13800138000", 10);
        loggedIn("8000001", "123456", "13800138000");
        ServiceQueryMoney money = open(ServiceQueryMoney.class);
        awaitApp();
        // The balance of 10 given to addAccount shows up in the tips text.
        assertEquals("查询余额\n\n您的余额为10元", text(money, R.id.tips));
        click(money, R.id.e_packageinfo);
        // The bill link must use https and carry the account id as kc, with no pwd parameter.
        Uri bill = nextStarted().getData();
        assertEquals("https", bill.getScheme());
        assertEquals("8000001", bill.getQueryParameter("kc"));
        assertNull(bill.getQueryParameter("pwd"));
        click(money, R.id.e_register);
        Intent main = nextStarted();
        assertEquals("tabs_recharge", main.getStringExtra("opentab"));
        // Here the tab that actually opened is checked, not only the extra.
        KC2011 kc = Robolectric.buildActivity(KC2011.class, main).setup().get();
        assertEquals("tabs_recharge", kc.getTabHost().getCurrentTabTag());
    }

    /**
     * Picks an operator by spinner index and idles so the selection listener runs. It then fills
     * in the card and password, clicks, and returns the dialog text.
     */
    private String recharge(RechargeAll screen, int operator, String card, String pwd) {
        ((Spinner) screen.findViewById(R.id.operator)).setSelection(operator);
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.InputSerialField, card);
        type(screen, R.id.InputPwdField, pwd);
        click(screen, R.id.DoChargeButton);
        return dialogMessage();
    }

    @Test
    public void rechargeChecksTheOperatorsCardLengths() {
        loggedIn("8000001", "123456", "13800138000");
        RechargeAll screen = open(RechargeAll.class);
        String badCard = "充值卡序列号位数不对，请输入正确的充值卡序列号！";
        String badPwd = "充值卡密码位数不对，请输入正确的充值卡密码！";
        // By spinner index: index 0 with 4 digits asks for a card number, and with 12 digits the
        // card length is wrong. With 16 digits and a 9-digit password, the password length is
        // wrong. Index 1 with 16 and 19 digits gives a wrong card length, and index 2 with 19 and
        // 19 a wrong password length. Index 1 with 15 and 19 digits passes on to a message naming
        // the card type.
        assertEquals("请输入充值卡号", recharge(screen, 0, "1234", "12345678"));
        assertEquals(badCard, recharge(screen, 0, "123456789012", "12345678"));
        assertEquals(badPwd, recharge(screen, 0, "1234567890123456", "123456789"));
        assertEquals(badCard, recharge(screen, 1, "1234567890123456", "1234567890123456789"));
        assertEquals(badPwd, recharge(screen, 2, "1234567890123456789", "1234567890123456789"));
        assertTrue(recharge(screen, 1, "123456789012345", "1234567890123456789").contains("充值卡类型:联通"));
    }

    @Test
    public void confirmedRechargeIsRefusedAsUnpaid() {
        ServiceStub.Account account = stub.addAccount("8000001", "123456", "13800138000", 10);
        loggedIn("8000001", "123456", "13800138000");
        RechargeAll screen = open(RechargeAll.class);
        // The card passes the length checks and reaches the confirmation. After confirming, the
        // stub refuses it and the balance stays at 10.
        assertTrue(recharge(screen, 0, "1234567890123456", "12345678").startsWith("尊敬的用户"));
        confirm();
        assertEquals("充值结果失败(充值卡号或者密码错误)", dialogMessage());
        assertEquals(10, account.balance);
    }

    @Test
    public void callerDisplayOpensStopsRenewalAndCancels() {
        ServiceStub.Account account = stub.addAccount("8000001", "123456", "13800138000", 10);
        loggedIn("8000001", "123456", "13800138000");
        AboutDisplayCallerNumberActivity screen = open(AboutDisplayCallerNumberActivity.class);
        awaitApp();
        // A fresh account shows the turn-on prompt.
        assertEquals(app.getString(R.string.about_display_caller_number_turn_on), text(screen, R.id.currentStateView));

        click(screen, R.id.controlStateButton);
        confirm();
        // Turning on costs 5, taking the balance from 10 to 5, and the message names the stub's
        // renewal time.
        assertEquals(app.getString(R.string.turn_on_success_msg, account.renewalTime), text(screen, R.id.currentStateView));
        assertEquals(5, account.balance);

        click(screen, R.id.disableButton);
        confirm();
        assertEquals(app.getString(R.string.disable_sussable_msg, account.renewalTime), text(screen, R.id.currentStateView));
        // Stopping renewal also hides the disable button.
        assertEquals(View.GONE, screen.findViewById(R.id.disableButton).getVisibility());

        click(screen, R.id.turnOffButton);
        confirm();
        // Cancelling brings back the turn-on prompt.
        assertEquals(app.getString(R.string.about_display_caller_number_turn_on), text(screen, R.id.currentStateView));
    }

    @Test
    public void statisticsAreUploadedOffTheMainThreadAndCleared() throws Exception {
        stub.addAccount("8000001", "123456", "13800138000", 10);
        loggedIn("8000001", "123456", "13800138000");
        // A fresh array with one action, code 1001 and value 7, so the upload must carry just that
        // entry under AList.
        Resource.allJsonArrayObject = new JSONArray();
        Resource.appendJsonAction(1001, 7L);
        ServiceController<CountAction> service = Robolectric.buildService(CountAction.class);
        // The stand-in answers one request at a time; while it is held, the upload waits for it.
        CountDownLatch held = new CountDownLatch(1);
        // held.await() below makes sure this thread has the stub's lock for two seconds before the
        // service is created.
        Thread busy = new Thread(() -> {
            synchronized (stub) {
                held.countDown();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        busy.start();
        held.await();
        service.create();
        // Nothing has arrived right after create. If the upload ran inside create on the main
        // thread, it would have waited out the lock and arrived by now.
        assertTrue(stub.statistics.isEmpty());
        busy.join();
        // Once busy lets go, awaitApp waits for the upload, and the uploaded array must be emptied
        // to length 0.
        awaitApp();
        assertEquals("{\"AList\":[{\"A\":1001,\"T\":7}]}", stub.statistics.get(0));
        assertEquals(0, Resource.allJsonArrayObject.length());
    }
}
