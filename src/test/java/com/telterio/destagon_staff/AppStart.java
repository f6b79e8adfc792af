/*
 * Runs as a JUnit test only so that Robolectric can build the activities. It starts the server,
 * builds LoginActivity and prints it. When a phone property is set, it fills in the account and
 * password, clicks entry, and waits for either a next activity or a toast. It then prints
 * whichever of the two came. The two print overloads walk the window's view tree depth first and
 * skip hidden subtrees.
 */
package com.telterio.destagon_staff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telterio.destagon_staff.ui.login.LoginActivity;
import com.tomatotown.app.teacher_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.ReplacementServer;

/**
 * The app's start, not a test: starts the replacement server, lets Robolectric start the app as
 * Android does (the manifest's application, then its launcher activity) and prints the texts the
 * screen shows. With -Dphone=... -Dpassword=... it also logs in and prints the next screen.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Unlike TestSupport.server, no reset is called here.
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(screen);
        String phone = System.getProperty("phone");
        if (phone != null) {
            ((EditText) screen.findViewById(R.id.account)).setText(phone);
            ((EditText) screen.findViewById(R.id.pwd)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.entry).performClick();
            // Waits for either outcome. peekNextStartedActivity doesn't consume the start, so
            // getNextStartedActivity can still read it below.
            TestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null
                    || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // When no activity was started, the login must have ended with a toast, and its text
            // is printed instead.
            if (next == null) {
                System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            } else {
                // Builds whatever activity class the intent names, passing the intent along so the
                // new screen gets its extras.
                print(Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                        .setup().get());
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning for a view that isn't visible also skips all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Uses the text when there is some, otherwise the hint in brackets. For example, an
            // empty field with the hint Phone prints "[Phone]".
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            // Recurses into every child, so nested layouts are printed in view order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
