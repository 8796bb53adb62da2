/*
 * Launches SplashActivity with a tel: view intent and follows it to the main screen. It checks
 * that the call log service was among the started services and advances the main looper two
 * seconds to reach the next started activity. It then builds KC2011 from that intent, checks the
 * four tab labels, and checks that the dial tab shows the number with its dashes removed.
 */
package com.selvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TabHost;

import com.selvomex.phone.PhoneCall;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void telStartOpensMainScreenWithFourTabsAndTheNumber() {
        Intent start = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:138-0013-8000"));
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        List<String> started = new ArrayList<String>();
        // Only the actions are collected; the services themselves are not run here.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getAction());
        }
        assertTrue(started.contains("com.selvomex.action.initcalllog"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent main = nextStarted();
        assertEquals(KC2011.class.getName(), main.getComponent().getClassName());
        KC2011 kc = Robolectric.buildActivity(KC2011.class, main).setup().get();
        TabHost tabs = kc.getTabHost();
        String[][] tabLabels = { { "tabs_phonecall", "拨号" }, { "tabs_contacs", "联系人" },
                { "tabs_phonecallRecord", "通话记录" }, { "tabs_recharge", "充值" } };
        for (String[] tab : tabLabels) {
            assertEquals(tab[1], shadowOf(shadowOf(tabs).getSpecByTag(tab[0])).getIndicatorLabel());
        }

        Intent dial = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
        PhoneCall phoneCall = Robolectric.buildActivity(PhoneCall.class, dial).setup().get();
        // tel:138-0013-8000 must arrive as 13800138000 in the number field.
        assertEquals("13800138000", text(phoneCall, R.id.phone_number));
    }
}
