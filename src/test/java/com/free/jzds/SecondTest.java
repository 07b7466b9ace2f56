/*
 * Checks the reminder screens, which work on "note" objects of type "4". The tests cover what
 * SecondIndex lists, what SecondAdd saves with its done state and where it returns, and what
 * SecondDetail shows and deletes. As in the other tests, titles end in the user's object id, so
 * only this test's rows are counted.
 */
package com.free.jzds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.free.jzds.ui.second.SecondAdd;
import com.free.jzds.ui.second.SecondDetail;
import com.free.jzds.ui.third.ThirdList2;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The reminders: SecondIndex, SecondAdd and SecondDetail. */
public class SecondTest extends AppTest {

    @Test
    public void listsSharedAndOwnRemindersNewestFirst() {
        AVUser user = logIn();
        String id = user.getObjectId();
        // Of these four, only the user's own reminder and the shared reminder may be listed.
        // Another user's reminder and the user's type "1" note must not appear.
        note(null, "4", "shared " + id);
        note("someone else", "4", "other's " + id);
        note(id, "1", "note " + id);
        note(id, "4", "own " + id);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tag", "second")).setup().get();
        // The user's own reminder, saved last, is listed first.
        assertEquals(Arrays.asList("own " + id, "shared " + id), shown(main.findViewById(R.id.list), id, 2));
        main.findViewById(R.id.add_bt).performClick();
        Intent add = nextStarted();
        assertEquals(SecondAdd.class.getName(), add.getComponent().getClassName());
        // src "2" tells SecondAdd where it was opened from. The save test below shows that it
        // returns to the second tab.
        assertEquals("2", add.getStringExtra("src"));
    }

    @Test
    public void addSavesTheReminderWithItsDoneStateAndReturnsToTheSecondTab() {
        AVUser user = logIn();
        SecondAdd add = Robolectric.buildActivity(SecondAdd.class,
                new Intent(app, SecondAdd.class).putExtra("src", "2")).setup().get();
        ((EditText) add.findViewById(R.id.name)).setText("call");
        ((EditText) add.findViewById(R.id.date)).setText("2026/12/18");
        // Clicking done before saving makes has_done hold the "done" string resource.
        add.findViewById(R.id.done).performClick();
        add.findViewById(R.id.save_bt).performClick();
        waitForToast(R.string.save_success);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // src "2" leads back to MainActivity with tag "second", so the reminders tab opens again.
        assertEquals("second", main.getStringExtra("tag"));

        List<AVObject> saved = notes("user_id", user.getObjectId());
        // The intent carried no type, so SecondAdd sets "4" itself.
        assertEquals("4", saved.get(0).getString("type"));
        assertEquals("call", saved.get(0).getString("title"));
        assertEquals("2026/12/18", saved.get(0).getString("time"));
        assertEquals(app.getString(R.string.done), saved.get(0).getString("has_done"));
    }

    @Test
    public void detailShowsTheReminderAndDeletesItOnConfirm() {
        AVUser user = logIn();
        // Built by hand instead of with note() because it needs has_done and no time.
        AVObject reminder = new AVObject("note");
        reminder.put("user_id", user.getObjectId());
        reminder.put("type", "4");
        reminder.put("title", "reminder");
        reminder.put("has_done", "Done");
        await(reminder.saveInBackground());
        String id = reminder.getObjectId();
        SecondDetail detail = Robolectric.buildActivity(SecondDetail.class,
                new Intent(app, SecondDetail.class).putExtra("objectId", id).putExtra("src", "4")).setup().get();
        TextView hasDone = detail.findViewById(R.id.has_done);
        // Waits for the server's answer to fill in the view.
        waitFor(() -> hasDone.getText().toString().equals("Done"));
        assertEquals("reminder", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        answer(detail.findViewById(R.id.del_bt), AlertDialog.BUTTON_POSITIVE);
        waitForToast(R.string.delete_success);
        assertTrue(notes("objectId", id).isEmpty());
        // With src "4" the delete returns to ThirdList2.
        assertEquals(ThirdList2.class.getName(), nextStarted().getComponent().getClassName());
        // A second delete of the reminder, which is already gone, fails with the service toast and
        // starts nothing.
        answer(detail.findViewById(R.id.del_bt), AlertDialog.BUTTON_POSITIVE);
        waitForToast(R.string.service_exception);
        assertNull(nextStarted());
    }

}
