/*
 * Checks the account tab and the "my" lists. accountTab opens MainActivity on the third tab, and
 * the tests compare its views when logged out and logged in. They run logout and unregister
 * through their confirm dialogs and check that ThirdList1 and ThirdList2 list only the user's own
 * items, newest first, with links that carry the right extras. Effects on the server are checked
 * through the SDK directly.
 */
package com.free.jzds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.free.jzds.ui.app.Login;
import com.free.jzds.ui.app.Register;
import com.free.jzds.ui.first.FirstAdd;
import com.free.jzds.ui.first.FirstDetail;
import com.free.jzds.ui.second.SecondAdd;
import com.free.jzds.ui.second.SecondDetail;
import com.free.jzds.ui.third.ThirdList1;
import com.free.jzds.ui.third.ThirdList2;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The account tab ThirdIndex and the "my" lists ThirdList1 and ThirdList2. */
public class ThirdTest extends AppTest {

    private MainActivity accountTab() {
        // A new activity is built on each call, so a login made after one call shows only in the
        // next.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tag", "third")).setup().get();
    }

    @Test
    public void accountTabShowsTheLoginStateAndOpensItsScreens() {
        MainActivity main = accountTab();
        // When logged out, the name shows the not-logged-in text and the logout button is hidden.
        assertEquals(app.getString(R.string.login_status_no), ((TextView) main.findViewById(R.id.name)).getText());
        assertEquals(View.GONE, main.findViewById(R.id.logout_bt).getVisibility());
        assertEquals(Login.class.getName(), started(main.findViewById(R.id.login_bt)).getComponent().getClassName());
        assertEquals(Register.class.getName(), started(main.findViewById(R.id.register_bt)).getComponent().getClassName());
        // The tab starts the lists whatever the login state. AccountTest checks that the lists
        // then send a logged-out user to Login.
        assertEquals(ThirdList1.class.getName(), started(main.findViewById(R.id.interest_bt)).getComponent().getClassName());
        assertEquals(ThirdList2.class.getName(), started(main.findViewById(R.id.remain_bt)).getComponent().getClassName());

        // logIn sets both the SDK's current user and the app flag, and the rebuilt tab reads them.
        AVUser user = logIn();
        main = accountTab();
        // Only the end of the text is compared: it must end with the user name.
        assertTrue(((TextView) main.findViewById(R.id.name)).getText().toString().endsWith(user.getUsername()));
        assertEquals(View.GONE, main.findViewById(R.id.login_bt).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.unregister_bt).getVisibility());
    }

    @Test
    public void logoutLogsOutOnConfirmOnly() {
        logIn();
        MainActivity main = accountTab();
        // Declining shows the cancel toast, and the flag stays LOGIN.
        answer(main.findViewById(R.id.logout_bt), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.logout_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(Constant.LOGIN, app.getLoginState());

        answer(main.findViewById(R.id.logout_bt), AlertDialog.BUTTON_POSITIVE);
        // These are checked without waiting, so a confirmed logout clears the flag and the SDK
        // user at once.
        assertEquals(Constant.NOT_LOGIN, app.getLoginState());
        assertNull(AVUser.getCurrentUser());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logging out restarts MainActivity and finishes the current one.
        assertTrue(main.isFinishing());
    }

    @Test
    public void unregisterDeletesTheUserOnConfirmOnly() {
        String name = logIn().getUsername();
        MainActivity main = accountTab();
        answer(main.findViewById(R.id.unregister_bt), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.unregister_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(Constant.LOGIN, app.getLoginState());

        answer(main.findViewById(R.id.unregister_bt), AlertDialog.BUTTON_POSITIVE);
        // Unregistering needs the server, so the test waits for the success toast before checking
        // the flag.
        waitForToast(R.string.unregister_success);
        assertEquals(Constant.NOT_LOGIN, app.getLoginState());
        assertNull(AVUser.getCurrentUser());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Tries the old login again on each poll until one attempt's error says the user cannot be
        // found. No new attempt starts once an error has arrived.
        waitFor(() -> {
            if (error.get() == null) {
                AVUser.logIn(name, "password1").subscribe(user -> { }, error::set);
            }
            return error.get() != null && error.get().getMessage().contains("not find user");
        });
    }

    @Test
    public void unregisterOfAnAccountGoneFromTheServerFailsAndKeepsTheLogin() {
        AVUser user = logIn();
        // Deletes the user record straight from the server while the app still counts the user as
        // logged in.
        await(AVObject.createWithoutData("_User", user.getObjectId()).deleteInBackground());
        MainActivity main = accountTab();
        answer(main.findViewById(R.id.unregister_bt), AlertDialog.BUTTON_POSITIVE);
        // The failed unregister keeps the flag and starts nothing.
        waitForToast(R.string.service_exception);
        assertEquals(Constant.LOGIN, app.getLoginState());
        assertNull(nextStarted());
    }

    @Test
    public void myNotesListOwnNotesByTypeNewestFirst() {
        String id = logIn().getObjectId();
        // The shared note has no user id, so the "my" list leaves it out, unlike FirstIndex.
        note(null, "1", "shared " + id);
        note(id, "1", "older " + id);
        String newer = note(id, "1", "newer " + id).getObjectId();
        note(id, "2", "type 2 " + id);
        note(id, "3", "type 3 " + id);

        ThirdList1 mine = Robolectric.buildActivity(ThirdList1.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.list);
        assertEquals(Arrays.asList("newer " + id, "older " + id), shown(list, id, 2));
        // The first row's button opens FirstDetail for the newest note, with src "3".
        Intent detail = started(rows(list).get(0).findViewById(R.id.bt));
        assertEquals(FirstDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(newer, detail.getStringExtra("objectId"));
        assertEquals("3", detail.getStringExtra("src"));

        // A switch unbinds the old rows at once; a tab left before its answer adds nothing.
        mine.findViewById(R.id.inner_tab2).performClick();
        // Leaves tab 2 before its answer arrives, and checks the cleared rows without letting the
        // looper run.
        mine.findViewById(R.id.inner_tab3).performClick();
        assertNull(list.findViewHolderForAdapterPosition(0));
        assertEquals(Arrays.asList("type 3 " + id), shown(list, id, 1));
        Intent add = started(mine.findViewById(R.id.add_bt));
        assertEquals(FirstAdd.class.getName(), add.getComponent().getClassName());
        assertEquals("3", add.getStringExtra("type"));
        assertEquals("3", add.getStringExtra("src"));
        // The back button leads to MainActivity with tag "third".
        Intent back = started(mine.findViewById(R.id.back_bt));
        assertEquals("third", back.getStringExtra("tag"));
    }

    @Test
    public void myRemindersListOwnRemindersNewestFirst() {
        String id = logIn().getObjectId();
        // The shared reminder must not appear here either.
        note(null, "4", "shared " + id);
        note(id, "4", "older " + id);
        String newer = note(id, "4", "newer " + id).getObjectId();

        ThirdList2 mine = Robolectric.buildActivity(ThirdList2.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.list);
        assertEquals(Arrays.asList("newer " + id, "older " + id), shown(list, id, 2));
        Intent detail = started(rows(list).get(0).findViewById(R.id.bt));
        assertEquals(SecondDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(newer, detail.getStringExtra("objectId"));
        assertEquals("4", detail.getStringExtra("src"));
        Intent add = started(mine.findViewById(R.id.add_bt));
        assertEquals(SecondAdd.class.getName(), add.getComponent().getClassName());
        // This list passes src "4" both to the detail screen and to the add screen.
        assertEquals("4", add.getStringExtra("src"));
    }

}
