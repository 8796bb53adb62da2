package com.selvomex.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selvomex.AppTestBase;
import com.selvomex.R;
import com.selvomex.RowsProvider;

import org.ilandroid.sky.util.PhoneCallHistory;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

public class RecordsTest extends AppTestBase {
    private RowsProvider callLog;

    @Before
    public void phoneWithACallLog() {
        callLog = Robolectric.setupContentProvider(RowsProvider.class, CallLog.AUTHORITY);
        loggedIn("8000001", "123456", "13800138000");
    }

    private long daysAgoAt(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    private void logged(String number, String name, long date, int type) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("name", name);
        values.put("date", date);
        values.put("type", type);
        callLog.insert(CallLog.Calls.CONTENT_URI, values);
    }

    private void importCallLog() {
        Robolectric.buildService(CallLogService.class).create().startCommand(0, 1);
        awaitApp();
    }

    private void placeCall(String number) {
        Robolectric.buildActivity(CallScreenActivity.class,
                new Intent().putExtra("called_num", number)).setup();
        awaitApp();
    }

    private ListView records() {
        PhoneCallRecord tab = Robolectric.buildActivity(PhoneCallRecord.class).setup().get();
        awaitApp();
        return tab.findViewById(R.id.list);
    }

    private String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.prog_list_title) + "|" + text(row, R.id.prog_list_content) + "|"
                + text(row, R.id.more_info_text);
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private void choose(ListView list, int position, int item) {
        list.getAdapter().getView(position, null, list).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        awaitApp();
    }

    @Test
    public void placedAndLoggedCallsShowNewestFirstWithCountsAndDays() {
        stub.addAccount("8000001", "123456", "13800138000", 10);
        long lastYear = daysAgoAt(400, 9, 30);
        logged("139-0000-0001", "Zed", daysAgoAt(1, 10, 5), CallLog.Calls.INCOMING_TYPE);
        logged("13900000002", null, lastYear, CallLog.Calls.MISSED_TYPE);
        importCallLog();
        placeCall("13912345678");
        placeCall("13912345678");

        ListView list = records();
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        String today = new SimpleDateFormat("HH:mm").format(new java.util.Date());
        String older = new SimpleDateFormat("M月d日 HH:mm").format(new java.util.Date(lastYear));
        assertEquals("13912345678|13912345678   2次|" + today, row(list, 0).replaceAll("\\d\\d:\\d\\d$", today));
        assertEquals("Zed|13900000001|昨天 10:05", row(list, 1));
        assertEquals("13900000002|13900000002|" + older, row(list, 2));
    }

    @Test
    public void aSecondImportTakesOnlyNewerCalls() {
        logged("13900000001", "Zed", daysAgoAt(2, 8, 0), CallLog.Calls.OUTGOING_TYPE);
        importCallLog();
        logged("13900000002", "Amy", daysAgoAt(0, 0, 1), CallLog.Calls.OUTGOING_TYPE);
        importCallLog();
        assertEquals(2, records().getAdapter().getCount());
    }

    @Test
    public void deleteRemovesThatNumbersRecordAndClearEmptiesTheList() {
        logged("13900000001", "Zed", daysAgoAt(2, 8, 0), CallLog.Calls.OUTGOING_TYPE);
        logged("13900000002", null, daysAgoAt(3, 8, 0), CallLog.Calls.OUTGOING_TYPE);
        importCallLog();
        ListView list = records();
        choose(list, 0, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("13900000002", row(list, 0).split("\\|")[1]);
        choose(list, 0, 2);
        assertEquals(0, list.getAdapter().getCount());
        View empty = ((View) list.getParent()).findViewById(R.id.empty);
        assertEquals("没有通话记录.", ((android.widget.TextView) empty).getText().toString());
    }

    @Test
    public void dialFromTheRecordMenuOpensTheCallScreen() {
        logged("13900000001", "Zed", daysAgoAt(2, 8, 0), CallLog.Calls.OUTGOING_TYPE);
        importCallLog();
        choose(records(), 0, 0);
        Intent call = nextStarted();
        assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13900000001", call.getStringExtra("called_num"));
    }

    @Test
    public void closingTheRecordsLetsGoOfTheirReceivers() {
        ActivityController<PhoneCallRecord> tab = Robolectric.buildActivity(PhoneCallRecord.class).setup();
        awaitApp();
        tab.pause().stop().destroy();
        for (String action : new String[] { PhoneCallRecord.INTENAL_ACTION_PhoneCallRecord, "therehaveacallhandoff",
                PhoneCallRecord.ACTION_LOADED_CALLLOG_COMPLETED }) {
            assertEquals(action, 0, shadowOf(app).getReceiversForIntent(new Intent(action)).size());
        }
    }

    @Test
    public void aHangUpRefreshesTheRecords() {
        importCallLog();
        ListView list = records();
        assertEquals(0, list.getAdapter().getCount());
        ContentValues call = new ContentValues();
        call.put("callnumber", "13900000009");
        call.put("callname", "13900000009");
        call.put("calltimestamp", System.currentTimeMillis());
        call.put("calldistinctnum", 1);
        app.getContentResolver().insert(PhoneCallHistory.CONTENT_URI, call);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitApp();
        assertEquals(1, list.getAdapter().getCount());
    }
}
