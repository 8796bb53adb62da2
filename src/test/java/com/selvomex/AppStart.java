/*
 * Drives the app's launch inside Robolectric and prints what it shows instead of asserting
 * anything. It registers empty call log and contacts providers and launches SplashActivity with
 * either a plain main intent or a tel: view intent built from the tel system property. It then
 * resolves and runs every service the splash asked for. After two seconds of main-looper time it
 * builds the activity the splash started and prints the four tab labels and the dial tab's number.
 * Last, it waits for Resource.RserviceNumber to fill and prints the posted notifications and the
 * alert dialogs still showing.
 */
package com.selvomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.TabHost;

import com.selvomex.phone.PhoneCall;
import com.selvomex.settings.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start in Robolectric, the host here: launches SplashActivity (with a tel: URI when
 * -Dtel is given), runs the services it starts, follows it to the main screen and prints what a
 * user would see. The service stand-in must be running (start.sh starts it). Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's own call log and address book, empty here.
        Robolectric.setupContentProvider(RowsProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
        // With no -Dtel property the empty default picks the ACTION_MAIN launch; -Dtel=13800138000
        // gives ACTION_VIEW on tel:13800138000.
        String tel = System.getProperty("tel", "");
        Intent launch = tel.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + tel));
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Each getNextStartedService call removes one recorded service intent, so the loop ends on
        // null once all are taken; Robolectric only records started services, so this loop builds
        // and starts them itself.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo info = app.getPackageManager().resolveService(service, 0);
            System.out.println("service " + service.getAction() + ": " + (info == null ? "nothing answers"
                    : "started " + info.serviceInfo.name));
            // An intent that no manifest entry answers is printed and skipped, since there is no
            // class to build.
            if (info != null) {
                @SuppressWarnings("unchecked")
                Class<android.app.Service> type = (Class<android.app.Service>) Class.forName(info.serviceInfo.name);
                // startCommand(0, 1) passes no flags and start id 1.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
        }
        // Advances the paused main looper's clock two seconds so posts delayed up to that long run
        // before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // If nothing was started within those two seconds this is null and the next line throws
        // NullPointerException.
        Intent main = shadowOf(app).getNextStartedActivity();
        System.out.println("screen: " + main.getComponent().getShortClassName());
        KC2011 kc = Robolectric.buildActivity(KC2011.class, main).setup().get();
        TabHost tabs = kc.getTabHost();
        for (String tag : new String[] { "tabs_phonecall", "tabs_contacs", "tabs_phonecallRecord", "tabs_recharge" }) {
            System.out.println("tab: " + shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorLabel());
        }
        // The current tab's content is an intent; building PhoneCall from it shows the dial tab as
        // first opened.
        Intent dial = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
        PhoneCall phoneCall = Robolectric.buildActivity(PhoneCall.class, dial).setup().get();
        System.out.println("dial tab number: [" + AppTestBase.text(phoneCall, R.id.phone_number) + "]");

        // The main screen asks the service for its messages after three seconds.
        for (int i = 0; i < 200 && Resource.RserviceNumber.isEmpty(); i++) {
            // Real-time polling, at most 200 × 100 ms = 20 s, until the static field is non-empty;
            // the main looper is not idled meanwhile.
            Thread.sleep(100);
        }
        // One more second of looper time lets main-thread work posted after the answer run before
        // notifications and dialogs are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + n.tickerText + " - "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            // Every shown dialog is taken to be an AlertDialog; any other kind would throw
            // ClassCastException here.
            AlertDialog dialog = (AlertDialog) shown;
            // The shown-dialogs list can hold dialogs already dismissed, so only those still
            // showing are printed.
            if (dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            }
        }
    }
}
