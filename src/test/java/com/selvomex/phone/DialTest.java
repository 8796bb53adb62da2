package com.selvomex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.selvomex.AppTestBase;
import com.selvomex.KClogin;
import com.selvomex.R;
import com.selvomex.RowsProvider;

import org.ilandroid.sky.util.PhoneCallHistory;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@Config(shadows = DialTest.AnsweringTelecom.class)
public class DialTest extends AppTestBase {

    /** Counts the answers, which Robolectric's own TelecomManager drops. */
    @Implements(TelecomManager.class)
    public static class AnsweringTelecom extends ShadowTelecomManager {
        static int answered;

        @Implementation
        protected void acceptRingingCall() {
            answered++;
        }
    }

    private Intent dial(String number) {
        PhoneCall tab = Robolectric.buildActivity(PhoneCall.class).setup().get();
        type(tab, R.id.phone_number, number);
        tab.findViewById(R.id.call_button).performClick();
        return nextStarted();
    }

    private CallScreenActivity callScreen(Intent intent) {
        CallScreenActivity screen = Robolectric.buildActivity(CallScreenActivity.class, intent).setup().get();
        awaitApp();
        return screen;
    }

    @Test
    public void loggedInDialRequestsTheCallbackAndRecordsIt() {
        stub.addAccount("8000001", "123456", "13800138000", 10);
        loggedIn("8000001", "123456", "13800138000");
        ContentValues contact = new ContentValues();
        contact.put("display_name", "李雷");
        contact.put("data1", "13912345678");
        Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY)
                .insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        Intent intent = dial("13912345678");
        assertEquals(CallScreenActivity.class.getName(), intent.getComponent().getClassName());
        CallScreenActivity screen = callScreen(intent);
        assertEquals("李雷", text(screen, R.id.calling_name));
        assertEquals(app.getString(R.string.callrequestok, "13800138000"), text(screen, R.id.calling_text));
        Cursor records = app.getContentResolver().query(PhoneCallHistory.CONTENT_URI, null,
                "callnumber=?", new String[] { "13912345678" }, null);
        assertEquals(1, records.getCount());
        records.moveToFirst();
        assertEquals("李雷", records.getString(records.getColumnIndexOrThrow("callname")));
        records.close();
    }

    @Test
    public void theCallbackIsAnsweredAndHangingUpClosesTheScreen() {
        stub.addAccount("8000001", "123456", "13800138000", 10);
        loggedIn("8000001", "123456", "13800138000");
        CallScreenActivity screen = callScreen(dial("13912345678"));
        AnsweringTelecom.answered = 0;
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(1, AnsweringTelecom.answered);
        assertFalse(screen.isFinishing());
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backClosesTheScreenAndStopsAnsweringCallbacks() {
        stub.addAccount("8000001", "123456", "13800138000", 10);
        loggedIn("8000001", "123456", "13800138000");
        ActivityController<CallScreenActivity> screen =
                Robolectric.buildActivity(CallScreenActivity.class, dial("13912345678")).setup();
        awaitApp();
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        AnsweringTelecom.answered = 0;
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0, AnsweringTelecom.answered);
    }

    @Test
    public void wrongPasswordAndBadNumberShowTheirTexts() {
        stub.addAccount("8000001", "123456", "13800138000", 10);
        loggedIn("8000001", "000000", "13800138000");
        Intent intent = new Intent().putExtra("called_num", "13912345678");
        assertEquals("密码错误!", text(callScreen(intent.setClass(app, CallScreenActivity.class)), R.id.calling_text));
        loggedIn("8000001", "123456", "13800138000");
        CallScreenActivity screen = callScreen(intent.putExtra("called_num", "12"));
        assertEquals("被叫号码格式错误!", text(screen, R.id.calling_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyNumberIsRefused() {
        loggedIn("8000001", "123456", "13800138000");
        assertNull(dial(""));
        assertEquals("请输入正确的电话号码!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutDialGoesThroughLoginToTheCallScreen() {
        stub.addAccount("8000001", "123456", "13800138000", 10);
        Intent intent = dial("13912345678");
        assertEquals(KClogin.class.getName(), intent.getComponent().getClassName());
        KClogin login = Robolectric.buildActivity(KClogin.class, intent).setup().get();
        type(login, R.id.e_acount, "8000001");
        type(login, R.id.e_pwd, "123456");
        login.findViewById(R.id.e_login).performClick();
        awaitApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent call = nextStarted();
        assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13912345678", call.getStringExtra("called_num"));
    }

    /** Robolectric's TelephonyManager reports a call state to the registered listeners. */
    private void callState(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
