package com.free.jzds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;

import io.reactivex.Observable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import leancloud.LeanCloudServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The base of the app's tests: the LeanCloud stand-in from stubs/ listens at the app's server URL
 * for the whole run, and each test starts with nobody logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MyLeanCloudApp app;

    @Before
    public void startServer() throws Exception {
        app = (MyLeanCloudApp) RuntimeEnvironment.getApplication();
        LeanCloudServer.start(URI.create(app.getString(R.string.leancloud_server_url)).getPort());
        AVUser.logOut();
    }

    /** Lets the main looper run until the condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Lets the main looper run until the latest toast shows the message. */
    protected void waitForToast(int message) {
        waitFor(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The SDK call's result; its error fails the test. */
    @SuppressWarnings("unchecked")
    protected static <T> T await(Observable<T> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.subscribe(result::set, result::set);
        waitFor(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError(result.get());
        }
        return (T) result.get();
    }

    /** A new user, signed up and logged in on the server and in the app's flag. */
    protected AVUser logIn() {
        String name = "u" + UUID.randomUUID().toString().substring(0, 8);
        AVUser user = new AVUser();
        user.setUsername(name);
        user.setPassword("password1");
        await(user.signUpInBackground());
        AVUser current = await(AVUser.logIn(name, "password1"));
        app.setLoginState(Constant.LOGIN);
        return current;
    }

    /** The notes on the server whose key has the value. */
    protected static List<AVObject> notes(String key, Object value) {
        return await(new AVQuery<AVObject>("note").whereEqualTo(key, value).findInBackground());
    }

    /** Saves a note straight to the server: shared when userId is null. */
    protected static AVObject note(String userId, String type, String title) {
        AVObject note = new AVObject("note");
        if (userId != null) {
            note.put("user_id", userId);
        }
        note.put("type", type);
        note.put("title", title);
        note.put("time", "2026/12/17");
        await(note.saveInBackground());
        return note;
    }

    /** The list's rows, each bound by its adapter. */
    protected static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The titles of the list's rows that end in the tag, once there are as many as expected. */
    protected static List<String> shown(RecyclerView list, String tag, int expected) {
        List<String> titles = new ArrayList<>();
        waitFor(() -> {
            titles.clear();
            for (View row : rows(list)) {
                String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
                if (title.endsWith(tag)) {
                    titles.add(title);
                }
            }
            return titles.size() == expected;
        });
        return titles;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button, then the dialog's button "which" in the dialog that it opened. */
    protected static void answer(View button, int which) {
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /** Clicks the view and returns what it started. */
    protected Intent started(View view) {
        view.performClick();
        return nextStarted();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

}
