/*
 * Runs the app's main screen without a device and prints what it shows. main runs the launch test
 * through JUnit. The test builds MainActivity under Robolectric and waits until the signed-in
 * user's record is in the local user table. It then prints the backend address, the user's
 * nickname and an indented tree of the visible views. The backend and USER_ID come from AppTest.
 */
package com.briretia.weichat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretia.weichat.db.dao.UserDao;
import com.briretia.weichat.ui.MainActivity;
import com.briretia.weichat.ui.base.CoreManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;

/**
 * The program's start: brings up the backend stand-in, signs user 10086001 in through the settings,
 * launches MainActivity under Robolectric as its host and prints what the screen shows. Run it with
 * the README's start command.
 */
public class Start extends AppTest {
    public static void main(String[] args) {
        // Running through JUnitCore rather than calling launch directly lets the class's JUnit
        // setup run around the test; failure traces go to stderr, and the exit code is 0 only when
        // every test passed, otherwise 1.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() returns once the activity is created and resumed, but the user's row is stored
        // later, so the nickname is read only after that row exists.
        await(() -> UserDao.getInstance().getUserByUserId(USER_ID) != null);
        System.out.println("== " + activity.getClass().getName() + " ==");
        System.out.println("backend: " + backend.baseUrl());
        System.out.println("signed in: " + CoreManager.requireSelf(activity).getNickName() + " (" + USER_ID + ")");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped along with its whole subtree, so the print
        // holds only what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Views without an id (View.NO_ID is -1) have no resource entry name, so only positive ids
        // are looked up.
        if (view.getId() > 0) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children print depth first with two more spaces per level; a TextView inside a
            // FrameLayout inside the decor view prints with four spaces.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
