/*
 * Checks how the main screen handles the stub's system messages, update offer and login message,
 * and how the message list and detail screens use the stored rows. startMainScreen builds KC2011,
 * waits for the app's threads and returns every notification posted. stored reads one column from
 * every row under Notice.CONTENT_URI, ordered by messageid, and joins the values with semicolons.
 * Each test first arranges the stub and a stored login, then starts a screen, then reads the
 * provider, notifications, preferences, Resource fields or dialogs.
 */
package com.selvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.selvomex.recharge.RechargeAll;
import com.selvomex.service.ServiceFavourable;
import com.selvomex.settings.Resource;
import com.selvomex.stub.ServiceStub;

import org.ilandroid.sky.util.Notice;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class MessagesTest extends AppTestBase {

    /**
     * Notifications posted by earlier screens in the same test are included too.
     */
    private List<Notification> startMainScreen() {
        Robolectric.buildActivity(KC2011.class).setup();
        awaitApp();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Two rows holding a and b give "a;b;"; no rows give the empty string.
     */
    private String stored(String column) {
        StringBuilder values = new StringBuilder();
        // Sorting by messageid keeps the joined order stable, e.g. message 1 before 2.
        Cursor c = app.getContentResolver().query(Notice.CONTENT_URI, null, null, null, "messageid");
        while (c.moveToNext()) {
            values.append(c.getString(c.getColumnIndexOrThrow(column))).append(';');
        }
        c.close();
        return values.toString();
    }

    @Test
    public void startStoresAndNotifiesMessagesAndKeepsTheServiceInfo() {
        ServiceStub.Account account = stub.addAccount("8000001", "123456", "13800138000", 10);
        account.vipDate = "2025-06-30 23:59:59";
        loggedIn("8000001", "123456", "13800138000");
        stub.messages.add(new ServiceStub.Message("1", "春节优惠", "春节期间通话八折。"));
        stub.messages.add(new ServiceStub.Message("2", "系统维护", "今晚系统维护。"));
        List<Notification> notifications = startMainScreen();

        // Both messages are stored under the Message's second field and marked "no", yet only one
        // notification is posted, and it opens ShowMsgList.
        assertEquals("春节优惠;系统维护;", stored("messagebody"));
        assertEquals("no;no;", stored("messageuse"));
        assertEquals(1, notifications.size());
        assertEquals(ShowMsgList.class.getName(),
                shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // The account's vipDate ends up in the VIP shared preferences.
        assertEquals("2025-06-30 23:59:59", app.getSharedPreferences(Resource.PREFS_VIP_BIAOSHI, 0)
                .getString(Resource.PREFS_VIP_VLAUES, ""));
        // Screens built after the start show the stub's favourableInfo and payInfo texts.
        assertEquals(stub.favourableInfo, text(Robolectric.buildActivity(ServiceFavourable.class).setup().get(), R.id.tips));
        assertEquals(stub.payInfo, text(Robolectric.buildActivity(RechargeAll.class).setup().get(), R.id.showpackinfo));
    }

    @Test
    public void aFailedMessageRequestStillStoresTheMessageAndKeepsTheServiceInfo() {
        stub.messages.add(new ServiceStub.Message("1", "春节优惠", "春节期间通话八折。"));
        // With the message request failing, the message is still stored and notified, and the
        // service number still arrives.
        stub.messageRequestFails = true;
        assertEquals(1, startMainScreen().size());
        assertEquals("春节优惠;", stored("messagebody"));
        assertEquals(stub.servicePhone, Resource.RserviceNumber);
    }

    @Test
    public void anUpdateAddressOnTheServiceBringsThePromptWhichDownloadsAndOpensTheApk() throws Exception {
        Robolectric.buildActivity(KC2011.class).setup();
        awaitApp();
        // With no updateAddress the first start shows no dialog.
        assertNull(dialogMessage());

        stub.updateAddress = "http://mobile.service.example:2011/update/rm.apk";
        // The bytes the stub serves must end up in update.apk under the external cache dir, which
        // the install intent opens with the APK MIME type.
        stub.updateFile = "apk bytes".getBytes("UTF-8");
        Robolectric.buildActivity(KC2011.class).setup();
        awaitApp();
        assertEquals("检测到新版本，是否现在就升级？", dialogMessage());
        confirm();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(app.getExternalCacheDir(), "update.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void theListOpensAMessageWhichIsShownAndMarkedRead() {
        stub.messages.add(new ServiceStub.Message("1", "春节优惠", "春节期间通话八折。"));
        // Inserted by hand as unread, so the list has a row without a main-screen start.
        ContentValues values = new ContentValues();
        values.put("messageid", "1");
        values.put("messagebody", "春节优惠");
        values.put("messageuse", "no");
        app.getContentResolver().insert(Notice.CONTENT_URI, values);

        ShowMsgList list = Robolectric.buildActivity(ShowMsgList.class).setup().get();
        ListView view = list.getListView();
        assertEquals(1, view.getAdapter().getCount());
        // Tapping row 0 passes its messageid and messagebody as the id and title extras.
        shadowOf(view).performItemClick(0);
        Intent open = nextStarted();
        assertEquals("1", open.getStringExtra("id"));
        assertEquals("春节优惠", open.getStringExtra("title"));

        // The detail screen's text comes from the stub by id, and afterwards the stored row reads
        // "yes".
        SystemBrocastInfo info = Robolectric.buildActivity(SystemBrocastInfo.class, open).setup().get();
        awaitApp();
        assertEquals("春节期间通话八折。", text(info, R.id.content));
        assertEquals("yes;", stored("messageuse"));
        // With every row read, a new main-screen start posts no notification.
        assertEquals(0, startMainScreen().size());
    }

    @Test
    public void anUnknownMessageFails() {
        // Id 99 is not among the stub's messages, so the screen shows its failure text.
        Intent open = new Intent(app, SystemBrocastInfo.class).putExtra("id", "99").putExtra("title", "?");
        SystemBrocastInfo info = Robolectric.buildActivity(SystemBrocastInfo.class, open).setup().get();
        awaitApp();
        assertEquals("获取消息失败了", text(info, R.id.content));
    }

    @Test
    public void theLoginMessageIsShownOnTheMainScreen() {
        stub.addAccount("8000001", "123456", "13800138000", 10);
        // KC2011 is built before the login so the main screen exists when KClogin's successful
        // answer brings this text.
        stub.loginMessage = "本周充值送话费";
        Robolectric.buildActivity(KC2011.class).setup();
        KClogin login = Robolectric.buildActivity(KClogin.class).setup().get();
        type(login, R.id.e_acount, "8000001");
        type(login, R.id.e_pwd, "123456");
        login.findViewById(R.id.e_login).performClick();
        awaitApp();
        assertEquals("本周充值送话费", dialogMessage());
    }
}
