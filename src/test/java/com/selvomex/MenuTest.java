/*
 * Checks the main menu and the small screens reached from it. The started helper clicks a
 * main-menu item and reduces the started intent to a class name, or to action plus data, so one
 * equality check covers in-app screens and dial or browser intents alike. The first test reads the
 * service number and the upgrade answer both before and after awaitApp lets the app's requests to
 * the stub finish, and the values differ. The other tests walk the account list and its tip texts,
 * the friend-recommend SMS, and Resource.convertDate against the current time.
 */
package com.selvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import com.selvomex.recharge.RechargeFriendRecomand;
import com.selvomex.recharge.RechargeMorePackainfo;
import com.selvomex.recharge.RechargePackageInfo;
import com.selvomex.service.AboutDisplayCallerNumberActivity;
import com.selvomex.service.AboutInfo;
import com.selvomex.service.ServiceFavourable;
import com.selvomex.service.ServiceGetPwd;
import com.selvomex.service.ServicePackageInfo;
import com.selvomex.service.ServiceQueryMoney;
import com.selvomex.service.ServiceRebind;
import com.selvomex.settings.Resource;
import com.selvomex.ui.AcountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MenuTest extends AppTestBase {

    /**
     * Each call consumes one started activity, so clicks and reads must stay in step.
     */
    private String started(KC2011 kc, int item) {
        shadowOf(kc).clickMenuItem(item);
        Intent intent = nextStarted();
        // Intents without a component become action plus data, e.g. "android.intent.action.DIAL
        // tel:02055550100".
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void mainMenuOpensItsScreensAndUsesTheServiceInfo() {
        // Set before the screen is built so the stub already offers the update when the app asks.
        stub.updateAddress = "http://update.example/rm.apk";
        stub.updateInfo = "修正了已知问题";
        KC2011 kc = Robolectric.buildActivity(KC2011.class).setup().get();
        Menu menu = new RoboMenu(kc);
        // Calling onPrepareOptionsMenu on an empty RoboMenu shows which items the screen adds:
        // seven, with no MENU_QQSOFT.
        kc.onPrepareOptionsMenu(menu);
        assertEquals(7, menu.size());
        assertNull(menu.findItem(KC2011.MENU_QQSOFT));

        assertEquals(ServiceQueryMoney.class.getName(), started(kc, KC2011.MENU_QUERYMONEY));
        // Item 222's intent is matched through the package manager, so the check holds whether or
        // not the intent names its class directly.
        shadowOf(kc).clickMenuItem(222);
        assertEquals(AboutDisplayCallerNumberActivity.class.getName(),
                app.getPackageManager().resolveActivity(nextStarted(), 0).activityInfo.name);
        assertEquals(Intent.ACTION_VIEW + " http://www.example.com", started(kc, KC2011.MENU_WAP));
        assertEquals(AcountManager.class.getName(), started(kc, 8));
        assertEquals(Intent.ACTION_DIAL + " tel:02055550100", started(kc, KC2011.MENU_SEVICE));
        shadowOf(kc).clickMenuItem(KC2011.MENU_UPGRADE);
        assertEquals("该版本已是目前最新版本。无需升级！", dialogMessage());

        // Once the app's threads finish, the same service item dials 02055550199 and, with
        // updateAddress set, the upgrade item asks instead of saying no upgrade is needed.
        awaitApp();
        assertEquals(Intent.ACTION_DIAL + " tel:02055550199", started(kc, KC2011.MENU_SEVICE));
        shadowOf(kc).clickMenuItem(KC2011.MENU_UPGRADE);
        assertEquals("是否现在就升级？", dialogMessage());
        // The first confirm shows the stub's updateInfo text; the second starts a view of
        // updateAddress.
        confirm();
        assertEquals("修正了已知问题", dialogMessage());
        confirm();
        assertEquals("http://update.example/rm.apk", nextStarted().getDataString());

        shadowOf(kc).clickMenuItem(KC2011.MENU_QUIT);
        assertEquals(app.getString(R.string.quitask), dialogMessage());
        // Confirming the quit question finishes the main screen.
        confirm();
        assertTrue(kc.isFinishing());
    }

    @Test
    public void accountMenuOpensItsEightScreens() {
        AcountManager manager = Robolectric.buildActivity(AcountManager.class).setup().get();
        Class<?>[] screens = { ServiceFavourable.class, KClogin.class, ServiceGetPwd.class, ServiceRebind.class,
                RechargeFriendRecomand.class, ServicePackageInfo.class, RechargePackageInfo.class, AboutInfo.class };
        // The list order must match screens: item i opens screens[i].
        ListView list = manager.getListView();
        assertEquals(8, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            shadowOf(list).performItemClick(i);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // Each pair is a screen and the text its tips view must show when the screen is built
        // directly.
        Object[][] texts = { { ServiceFavourable.class, "请稍后再查看！" },
                { ServicePackageInfo.class, app.getString(R.string.service_cause) },
                { RechargePackageInfo.class, app.getString(R.string.recharge_cause) },
                { AboutInfo.class, app.getString(R.string.kcabout) },
                { RechargeMorePackainfo.class, app.getString(R.string.morepackageinfo) } };
        for (Object[] screen : texts) {
            @SuppressWarnings("unchecked")
            Activity shown = Robolectric.buildActivity((Class<Activity>) screen[0]).setup().get();
            assertEquals(screen[1], text(shown, R.id.tips));
        }
    }

    @Test
    public void recommendingAFriendSendsTheAccountBySms() {
        // Built with no stored login, the screen starts KClogin at once; the same activity is then
        // tapped again after loggedIn.
        RechargeFriendRecomand loggedOut = Robolectric.buildActivity(RechargeFriendRecomand.class).setup().get();
        assertEquals(KClogin.class.getName(), nextStarted().getComponent().getClassName());
        loggedIn("8000001", "123456", "13800138000");
        loggedOut.findViewById(R.id.e_register).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        // The SMS body is the friendrecomandSms resource formatted with the account id.
        assertEquals(app.getString(R.string.friendrecomandSms, "8000001"), sms.getStringExtra("sms_body"));
        // A tablet with no SMS app: the tap changes nothing.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric refuses intents that no activity resolves; the
        // assertion holds only if the tap starts nothing and no exception escapes.
        loggedOut.findViewById(R.id.e_register).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void convertDateIsTrueOnlyOncePassed() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Dates a year either way and an hour either way of now; true means the date has passed,
        // e.g. at 10:30 today, 11:30 gives false and 09:30 true.
        assertFalse(Resource.convertDate((year + 1) + "-01-01 00:00:00"));
        assertTrue(Resource.convertDate((year - 1) + "-12-31 23:59:59"));
        c.add(Calendar.HOUR_OF_DAY, 1);
        assertFalse(Resource.convertDate(f.format(c.getTime())));
        // Going back two hours from the +1 hour set above lands one hour before now.
        c.add(Calendar.HOUR_OF_DAY, -2);
        assertTrue(Resource.convertDate(f.format(c.getTime())));
    }
}
