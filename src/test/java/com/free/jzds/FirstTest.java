/*
 * Checks the note screens against the server. Notes are saved straight to the server with the
 * user's id, with no id or with another id. The tests then read what FirstIndex lists, what
 * FirstAdd saves and what FirstDetail shows and deletes. Every title ends in the user's object id
 * and the list is filtered by that suffix, so notes that other tests leave on the same server do
 * not change the counts.
 */
package com.free.jzds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.free.jzds.ui.first.FirstAdd;
import com.free.jzds.ui.first.FirstDetail;
import com.free.jzds.ui.third.ThirdList1;
import com.free.jzds.ui.util.CustomDatePickerDialogFragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The notes: FirstIndex, FirstAdd and FirstDetail. */
public class FirstTest extends AppTest {

    @Test
    public void listsSharedAndOwnNotesOfTheTabTypeNewestFirst() {
        AVUser user = logIn();
        String id = user.getObjectId();
        // These notes cover each filter. The first tab must show only the user's two type "1"
        // notes, newer first, followed by the shared note. Another user's note and notes of other
        // types must not appear.
        note(null, "1", "shared " + id);
        note(id, "1", "older " + id);
        note("someone else", "1", "other's " + id);
        note(id, "1", "newer " + id);
        note(id, "2", "type 2 " + id);
        note(id, "3", "type 3 " + id);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.list);
        // shown polls until exactly three matching rows are bound, so rows from a slow answer are
        // waited for instead of being missed.
        assertEquals(Arrays.asList("newer " + id, "older " + id, "shared " + id),
                shown(list, id, 3));

        // A switch unbinds the old rows at once; a tab left before its answer adds nothing.
        assertNotNull(list.findViewHolderForAdapterPosition(0));
        // Moving to tab 3 and at once to tab 2 leaves tab 3's query unanswered. Only tab 2's note
        // may appear once the answers arrive.
        main.findViewById(R.id.inner_tab3).performClick();
        main.findViewById(R.id.inner_tab2).performClick();
        // Checked before the looper runs, so the rows must be cleared by the click itself.
        assertNull(list.findViewHolderForAdapterPosition(0));
        assertEquals(Arrays.asList("type 2 " + id), shown(list, id, 1));
        main.findViewById(R.id.add_bt).performClick();
        Intent add = nextStarted();
        assertEquals(FirstAdd.class.getName(), add.getComponent().getClassName());
        // The add button passes the current inner tab's type, "2" after the switch, together with
        // src "1".
        assertEquals("2", add.getStringExtra("type"));
        assertEquals("1", add.getStringExtra("src"));
    }

    @Test
    public void addSavesTheNoteWithThePickedDateForTheUserAndReturnsBySrc() {
        AVUser user = logIn();
        FirstAdd add = Robolectric.buildActivity(FirstAdd.class,
                new Intent(app, FirstAdd.class).putExtra("type", "3").putExtra("src", "3")).setup().get();
        ((EditText) add.findViewById(R.id.name)).setText("title");
        ((EditText) add.findViewById(R.id.content)).setText("content");

        // The picker is shown as a fragment, so pending transactions must run before it can be
        // found by its class-name tag.
        add.findViewById(R.id.data_picker_bt).performClick();
        add.getSupportFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) ((CustomDatePickerDialogFragment) add.getSupportFragmentManager()
                .findFragmentByTag(CustomDatePickerDialogFragment.class.getSimpleName())).getDialog();
        Calendar today = Calendar.getInstance();
        // The dialog opens with a range that includes today, so confirming the default date is
        // allowed.
        assertTrue(picker.getDatePicker().getMinDate() < today.getTimeInMillis());
        assertTrue(picker.getDatePicker().getMaxDate() > today.getTimeInMillis());
        // Confirming without moving the picker selects today.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Calendar months are zero-based, while the field shows them one-based and unpadded: month
        // index 2, day 5 reads "year/3/5".
        String date = today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH);
        assertEquals(date, ((EditText) add.findViewById(R.id.date)).getText().toString());

        add.findViewById(R.id.save_bt).performClick();
        waitForToast(R.string.save_success);
        // With src "3" the screen returns to ThirdList1 after saving.
        assertEquals(ThirdList1.class.getName(), nextStarted().getComponent().getClassName());
        // Only this user's notes are queried, so exactly one must exist.
        List<AVObject> saved = notes("user_id", user.getObjectId());
        assertEquals(1, saved.size());
        assertEquals("3", saved.get(0).getString("type"));
        assertEquals("title", saved.get(0).getString("title"));
        assertEquals(date, saved.get(0).getString("time"));
        assertEquals("content", saved.get(0).getString("content"));
    }

    @Test
    public void detailShowsTheNoteAndDeletesItOnlyOnConfirm() {
        AVUser user = logIn();
        String id = note(user.getObjectId(), "1", "to delete").getObjectId();
        FirstDetail detail = Robolectric.buildActivity(FirstDetail.class,
                new Intent(app, FirstDetail.class).putExtra("objectId", id).putExtra("src", "1")).setup().get();
        TextView title = detail.findViewById(R.id.title);
        // The detail loads from the server, so the test waits for the title before reading the
        // other fields.
        waitFor(() -> title.getText().toString().equals("to delete"));
        assertEquals("2026/12/17", ((TextView) detail.findViewById(R.id.time)).getText().toString());

        // Declining shows the cancel toast at once and leaves the note on the server.
        answer(detail.findViewById(R.id.del_bt), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.delete_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(1, notes("objectId", id).size());

        // Confirming deletes the note on the server, and only after that does MainActivity start.
        answer(detail.findViewById(R.id.del_bt), AlertDialog.BUTTON_POSITIVE);
        waitForToast(R.string.delete_success);
        assertTrue(notes("objectId", id).isEmpty());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The note is gone now, so a second delete fails: no success, and the screen stays.
        answer(detail.findViewById(R.id.del_bt), AlertDialog.BUTTON_POSITIVE);
        // A failed delete must start nothing.
        waitForToast(R.string.service_exception);
        assertNull(nextStarted());
    }

}
