/*
 * Base for the app's Robolectric tests. Before each test it keeps the application, starts a
 * ServiceStub on port 2011 and blanks five static Resource fields. After each test it waits for
 * the app to go quiet and then stops the stub. Waiting idles the paused main looper between short
 * real sleeps, because the app also runs its own threads: awaitApp watches those threads' stacks,
 * and awaitUntil polls a caller's condition. The other helpers read and type view text, read or
 * confirm the latest alert dialog, store a login and take the next started activity.
 */
package com.selvomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selvomex.settings.Resource;
import com.selvomex.stub.ServiceStub;
import com.selvomex.tools.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Starts the service stand-in on the app's port for each test, and helps wait for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new stub per test, configured by subclasses before the app sends its requests, so settings
     * never carry over between tests.
     */
    protected ServiceStub stub;
    protected Application app;

    @Before
    public void startStub() throws Exception {
        app = RuntimeEnvironment.getApplication();
        stub = new ServiceStub().start(2011);
        // These Resource fields are static and outlive a test, so they are reset here; otherwise a
        // service number or login message from one test would show in the next.
        Resource.loginmsg = "";
        Resource.inComingPhoneNumber = "";
        Resource.RserviceNumber = "";
        Resource.RupdateUrl = "";
        Resource.ICONVIPDATE = "";
    }

    @After
    public void stopStub() {
        // Waiting first lets app threads still talking to the stub finish before its port closes.
        awaitApp();
        stub.stop();
    }

    /** A stored login, as KClogin leaves it. */
    protected void loggedIn(String kcid, String password, String mobile) {
        // Writes through UserInfo.saveUserInfo on the application context, so any screen built
        // later in the same test finds this account stored.
        UserInfo user = new UserInfo();
        user.id_of_kc = kcid;
        user.password_of_kc = password;
        user.phonecard_number = mobile;
        user.saveUserInfo(app);
    }

    /** Runs the main looper until no thread of the app is working any more. */
    protected void awaitApp() {
        // Two quiet looks in a row: a thread just started may not show its frames yet.
        for (int i = 0, quiet = 0; i < 1500 && quiet < 2; i++) {
            // Gives up without failing after 1500 rounds of at least 20 ms, about 30 seconds; it
            // stops early once two rounds in a row see no app thread.
            shadowOf(Looper.getMainLooper()).idle();
            // Any busy round resets the count: busy, quiet, busy, quiet, quiet stops after the
            // fifth round.
            quiet = appThreadRunning() ? 0 : quiet + 1;
            sleep(20);
        }
        // A final idle runs whatever the last thread posted to the main looper just before it was
        // seen finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void awaitUntil(BooleanSupplier condition) {
        // Same 30-second cap as awaitApp; if the condition never holds it simply returns and the
        // caller's assertion reports the failure.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static boolean appThreadRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // The test thread's own stack holds test classes under com.selvomex and would count as
            // busy forever.
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                String c = frame.getClassName();
                // A thread counts as the app's when any frame is under com.selvomex outside the
                // stub package, or under or.ilandroid.; stub threads are left out so an idle
                // server does not keep awaitApp waiting.
                if ((c.startsWith("com.selvomex.") && !c.startsWith("com.selvomex.stub."))
                        || c.startsWith("or.ilandroid.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Wrapped unchecked so the waiting helpers need no throws clause; the interrupt ends
            // the test.
            throw new RuntimeException(e);
        }
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException when the id is not a TextView and NullPointerException when
        // the activity has no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet, so tests can assert that none appeared.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses the latest dialog's positive button and lets the app act on it. */
    protected void confirm() {
        // Throws NullPointerException when no alert dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitApp();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
