/*
 * Creates a note record in LeanCloud from a title, a date and content, then routes back to the
 * list it came from. onCreate first applies a login gate: when Constant.LOGIN_SWITCH_ADD_PAGE is
 * on and the app-wide state is NOT_LOGIN, it opens Login and finishes without wiring any views.
 * Otherwise it stores the intent extras type and src. type is written into the note, and src tells
 * jump() whether to open MainActivity ("1") or ThirdList1 ("3"). The date field is filled through
 * onSelectedDate from CustomDatePickerDialogFragment, and the save button passes the three fields
 * to addData().
 */
package com.free.jzds.ui.first;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.free.jzds.Constant;
import com.free.jzds.MainActivity;
import com.free.jzds.MyLeanCloudApp;
import com.free.jzds.R;
import com.free.jzds.ui.app.Login;
import com.free.jzds.ui.third.ThirdList1;
import com.free.jzds.ui.util.CustomDatePickerDialogFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;

public class FirstAdd extends FragmentActivity {

    private EditText name;
    private EditText date;
    private EditText content;
    private Button back_bt;
    private Button save_bt;
    private Button data_picker_bt;

    private String type;
    private String src;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_add);

        if (Constant.LOGIN_SWITCH_ADD_PAGE //开关
                && ((MyLeanCloudApp) getApplication()).getLoginState() == Constant.NOT_LOGIN) {
            Intent intent = new Intent();
            intent.setClass(FirstAdd.this, Login.class);
            startActivity(intent);
            finish();
        } else {
            name = findViewById(R.id.name);
            date = findViewById(R.id.date);
            content = findViewById(R.id.content);
            back_bt = findViewById(R.id.back_bt);
            save_bt = findViewById(R.id.save_bt);
            data_picker_bt = findViewById(R.id.data_picker_bt);

            ButtonListener listener = new ButtonListener();
            back_bt.setOnClickListener(listener);
            save_bt.setOnClickListener(listener);
            data_picker_bt.setOnClickListener(listener);

            // Read only in this branch; both stay null when the gate sends the user to Login.
            type = this.getIntent().getStringExtra("type");
            src = this.getIntent().getStringExtra("src");
        }
    }

    /**
     * Values are saved exactly as typed, with no checks, so blank fields are stored as empty
     * strings. The note carries the current user twice, as the user_id string and as the owner
     * pointer.
     */
    private void addData(String title, String time, String content) {

        AVObject note = new AVObject("note");
        note.put("user_id", AVUser.getCurrentUser().getObjectId());
        note.put("type", type);
        note.put("title", title);
        note.put("time", time);
        note.put("content", content);

        note.put("owner", AVUser.getCurrentUser());
        note.saveInBackground().subscribe(new Observer<AVObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(AVObject avObject) {
                Toast.makeText(FirstAdd.this,
                        FirstAdd.this.getResources().getString(R.string.save_success),
                        Toast.LENGTH_SHORT).show();

                // jump() opens the source screen but does not finish this one, so the form stays
                // in the back stack.
                jump();
            }

            @Override
            public void onError(Throwable e) {
                // On failure nothing navigates, and the form keeps its input, so save can be
                // pressed again.
                Toast.makeText(FirstAdd.this,
                        FirstAdd.this.getResources().getString(R.string.service_exception),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * A src other than "1" or "3" opens nothing, leaving the user on this screen.
     */
    private void jump(){

        // 路由跳转
        if(src.equals("1")){  // 第一页的
            Intent intent = new Intent();
            intent.setClass(FirstAdd.this, MainActivity.class);
            startActivity(intent);
        }else if(src.equals("3")){  // 第三页的
            Intent intent = new Intent();
            intent.setClass(FirstAdd.this, ThirdList1.class);
            startActivity(intent);
        }

    }

    class ButtonListener implements View.OnClickListener,
            CustomDatePickerDialogFragment.OnSelectedDateListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.back_bt) {

                // Back runs the same routing as a successful save but sends nothing to the server.
                jump();

            } else if (v.getId() == R.id.save_bt) {

                addData(name.getText().toString(), date.getText().toString(),
                        content.getText().toString());

            } else if (v.getId() == R.id.data_picker_bt) {

                showDatePickDialog();

            }
        }

        /**
         * This is the half-width of the selectable window, in milliseconds. 1471228928 ms is about
         * 17 days and 40 minutes, so the bounds lie roughly 17 days either side of today's
         * midnight.
         */
        long range = 1471228928L;

        private void showDatePickDialog() {

            CustomDatePickerDialogFragment datePickerDialogFragment = new CustomDatePickerDialogFragment();
            datePickerDialogFragment.setOnSelectedDateListener(this);
            Bundle bundle = new Bundle();
            Calendar currentDateTime = Calendar.getInstance();
            currentDateTime.setTimeInMillis(System.currentTimeMillis());
            // Zeroing the time of day measures the current date and both bounds from local
            // midnight, not from the moment the dialog opens.
            currentDateTime.set(Calendar.HOUR_OF_DAY, 0);
            currentDateTime.set(Calendar.MINUTE, 0);
            currentDateTime.set(Calendar.SECOND, 0);
            currentDateTime.set(Calendar.MILLISECOND, 0);
            bundle.putSerializable("datepicker_current_date", currentDateTime);
            // The allowed range runs from midnight minus range to midnight plus range, both in
            // milliseconds.
            long startDateTime = currentDateTime.getTimeInMillis() - range;
            long endDateTime = currentDateTime.getTimeInMillis() + range;
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(startDateTime);
            Calendar endDate = Calendar.getInstance();
            endDate.setTimeInMillis(endDateTime);
            bundle.putSerializable("datepicker_start_date", startDate);
            bundle.putSerializable("datepicker_end_date", endDate);
            datePickerDialogFragment.setArguments(bundle);
            // The picked date comes back through onSelectedDate on this listener, which was
            // registered above.
            datePickerDialogFragment.show(getSupportFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());

        }

        @Override
        public void onSelectedDate(int year, int month, int day) {
            // One is added to month, so zero-based months as in Calendar show as 1 to 12. A month
            // argument of 0 is written as "/1/". No zero padding is applied.
            FirstAdd.this.date.setText(year + "/" + (month + 1) + "/" + day);
        }
    }

}
