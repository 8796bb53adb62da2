/*
 * Checks the contacts tab against rows put straight into a RowsProvider registered under the
 * contacts authority, and checks the helpers that sort those rows. The first test expects rows
 * ordered by first letter regardless of case, with a header only on the first row of each letter.
 * It also expects a tap to ask for a login until one is stored, and then to start
 * CallScreenActivity with the number. The second test checks StringUtil.getFirstLetter and the
 * order ComparatorGroup1PinYin gives.
 */
package com.selvomex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvomex.AppTestBase;
import com.selvomex.R;
import com.selvomex.RowsProvider;
import com.selvomex.phone.CallScreenActivity;
import com.selvomex.tools.ComparatorGroup1PinYin;
import com.selvomex.tools.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsTest extends AppTestBase {

    @Test
    public void contactsAreGroupedByFirstLetterAndTapCallsBehindLogin() {
        RowsProvider contacts = Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
        String[][] rows = { { "Zed", "13900000001" }, { "李雷", "13900000002" },
                { "Alice", "13900000003" }, { "amy", "13900000004" } };
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("display_name", row[0]);
            values.put("data1", row[1]);
            // RowsProvider ignores the URI, so only the column names matter.
            contacts.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        }
        ContactsListActivity tab = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        ListView list = tab.getListView();
        ListAdapter adapter = list.getAdapter();
        String[] names = { "Alice", "amy", "李雷", "Zed" };
        // The second A row shows no header; null here stands for a hidden header.
        String[] headers = { "A", null, "L", "Z" };
        assertEquals(4, adapter.getCount());
        for (int i = 0; i < 4; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.content)).getText().toString());
            TextView header = row.findViewById(R.id.text_first_char_hint);
            assertEquals(headers[i], header.getVisibility() == View.VISIBLE ? header.getText().toString() : null);
        }

        // Row 2 holds 13900000002; without a login the tap only shows the login prompt and starts
        // nothing.
        shadowOf(list).performItemClick(2);
        assertEquals("请先登录rm", dialogMessage());
        assertNull(nextStarted());

        loggedIn("8000001", "123456", "13800138000");
        shadowOf(list).performItemClick(2);
        Intent call = nextStarted();
        assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13900000002", call.getStringExtra("called_num"));
    }

    @Test
    public void firstLetterIsThePinyinInitialAndSortsTheRows() {
        assertEquals("L", StringUtil.getFirstLetter("李雷"));
        assertEquals("A", StringUtil.getFirstLetter("amy"));
        // An empty name falls back to #.
        assertEquals("#", StringUtil.getFirstLetter(""));
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String letter : new String[] { "Z", null, "L", "A" }) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("letter", letter);
            rows.add(row);
        }
        Collections.sort(rows, new ComparatorGroup1PinYin("letter"));
        // A null letter sorts ahead of every letter.
        assertNull(rows.get(0).get("letter"));
        assertEquals("A", rows.get(1).get("letter"));
        assertEquals("Z", rows.get(3).get("letter"));
    }
}
