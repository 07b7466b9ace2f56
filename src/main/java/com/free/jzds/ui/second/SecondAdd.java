/*
 * Form for creating a note of type "4". It collects name, date, done state and content and saves
 * them to the cloud "note" class under the current user. When the login switch is on and the user
 * is not logged in, it opens Login and closes before any view is bound. A date picker, limited to
 * a window around today, fills the date field as year/month/day text. After a save, or on back,
 * jump opens the screen chosen by the src extra: MainActivity with tag "second" for "2",
 * ThirdList2 for "4".
 */
package com.free.jzds.ui.second;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.free.jzds.Constant;
import com.free.jzds.MainActivity;
import com.free.jzds.MyLeanCloudApp;
import com.free.jzds.R;
import com.free.jzds.ui.app.Login;
import com.free.jzds.ui.third.ThirdList2;
import com.free.jzds.ui.util.CustomDatePickerDialogFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;

public class SecondAdd extends FragmentActivity {

    private String src;
    /**
     * Text of the checked radio button; it stays null until a button is checked and is saved as it
     * is.
     */
    private String has_done;
    private EditText name,date,content;
    private RadioGroup has_done_group;
    private Button back_bt,save_bt,data_picker_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_add);

        /*******************需要登陆才能使用的功能  开始*********************/
        if(Constant.LOGIN_SWITCH_ADD_PAGE){
            // The gate runs before any view lookup; returning right after finish keeps the rest of
            // onCreate from binding listeners on a closing activity.
            MyLeanCloudApp app =(MyLeanCloudApp) getApplication();
            if(app.getLoginState()==Constant.NOT_LOGIN){
                Intent intent = new Intent();
                intent.setClass(SecondAdd.this, Login.class);
                startActivity(intent);
                finish();
                return;
            }
        }
        /*******************需要登陆才能使用的功能  结束*********************/

        name = findViewById(R.id.name);
        date = findViewById(R.id.date);
        has_done_group = findViewById(R.id.has_done);
        content = findViewById(R.id.content);

        back_bt = findViewById(R.id.back_bt);
        save_bt = findViewById(R.id.save_bt);
        data_picker_bt = findViewById(R.id.data_picker_bt);

        // Stores the label text of the chosen button, not its id, so the saved done value is
        // whatever text the layout gives that button.
        has_done_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton r = findViewById(checkedId);
                has_done = r.getText().toString();
            }
        });

        ButtonListener listener=new ButtonListener();
        back_bt.setOnClickListener(listener);
        save_bt.setOnClickListener(listener);
        data_picker_bt.setOnClickListener(listener);

        // src decides where jump goes; it is read only once, here.
        src=getIntent().getStringExtra("src");
    }

    /**
     * Handles the buttons and the date picker callback. range is 1471228928 ms, about 17 days, so
     * the picker spans roughly 17 days before and after today.
     */
    class ButtonListener implements View.OnClickListener, CustomDatePickerDialogFragment.OnSelectedDateListener {

        // range selectable before and after today, in milliseconds
        long range=1471228928L;

        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.back_bt){
                // Back only starts the target screen; this activity is not finished.
                jump();
            }else if(view.getId()==R.id.save_bt){
                //保存数据到云端
                addData(name.getText().toString(), date.getText().toString(), content.getText().toString(), has_done);
            }else if(view.getId()==R.id.data_picker_bt){
                showDatePickDialog();
            }
        }

        /*
         * 显示日期选择器
         */
        private void showDatePickDialog() {
            // The dialog reports the chosen day back through this listener's onSelectedDate.
            CustomDatePickerDialogFragment datePickerDialogFragment = new CustomDatePickerDialogFragment();
            datePickerDialogFragment.setOnSelectedDateListener(this);

            Bundle bundle = new Bundle();

            // 当前时间
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTimeInMillis(System.currentTimeMillis());
            // The current date is cut to midnight, so the window is measured from the start of
            // today, not from the present moment.
            currentDate.set(Calendar.HOUR_OF_DAY,0);
            currentDate.set(Calendar.MINUTE,0);
            currentDate.set(Calendar.SECOND,0);
            currentDate.set(Calendar.MILLISECOND,0);

            bundle.putSerializable("datepicker_current_date", currentDate);

            // 开始时间
            long startTime = currentDate.getTimeInMillis() - range;
            // 结束时间
            long endTime = currentDate.getTimeInMillis() + range;

            // Bounds are today's midnight minus and plus range. Both are passed to the dialog as
            // Calendar objects in its argument bundle.
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(startTime);
            Calendar endDate = Calendar.getInstance();
            endDate.setTimeInMillis(endTime);

            bundle.putSerializable("datepicker_start_date", startDate);
            bundle.putSerializable("datepicker_end_date", endDate);
            datePickerDialogFragment.setArguments(bundle);

            datePickerDialogFragment.show(getSupportFragmentManager(),
                    CustomDatePickerDialogFragment.class.getSimpleName());
        }

        /*
         * 日期选择事件回调
         *
         * @param year
         *            年
         * @param monthOfYear
         *            月
         * @param dayOfMonth
         *            日
         */
        @Override
        public void onSelectedDate(int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear counts from zero as in Calendar, hence the +1: a picked index 0 is
            // written as month 1, with no zero padding, as year/1/day.
            date.setText(year+"/"+(monthOfYear+1)+"/"+dayOfMonth);
        }
    }

    /**
     * Each note saved here is type "4" and is tied to the current user through both user_id and
     * owner, the fields the list screens query on.
     */
    private void addData(final String name, final String date, final String content, final String has_done) {
        AVObject note = new AVObject("note");
        // A signed-in user is a precondition here, since getCurrentUser() is used without a null
        // check.
        note.put("user_id", AVUser.getCurrentUser().getObjectId());
        note.put("type", "4");
        note.put("title", name);
        note.put("time", date);
        note.put("content", content);
        note.put("has_done", has_done);
        note.put("owner", AVUser.getCurrentUser());
        note.saveInBackground().subscribe(new Observer<AVObject>() {
            public void onSubscribe(Disposable disposable) {}
            // On success a toast confirms and jump leaves; on failure only the error toast shows
            // and the form stays filled, so the user can try again.
            public void onNext(AVObject avObject) {
                Toast.makeText(SecondAdd.this,getResources().getString(R.string.save_success),Toast.LENGTH_SHORT).show();
                jump();
            }
            public void onError(Throwable throwable) {
                Toast.makeText(SecondAdd.this,getResources().getString(R.string.service_exception),Toast.LENGTH_SHORT).show();
            }
            public void onComplete() {}
        });
    }

    private void jump(){
        // Any other src value starts nothing, and this screen stays open.
        if(src.equals("2")){
            Intent intent=new Intent (SecondAdd.this , MainActivity.class);
            intent.putExtra("tag", "second");
            startActivity(intent);
        }else if(src.equals("4")){
            Intent intent=new Intent (SecondAdd.this , ThirdList2.class);
            startActivity(intent);
        }
    }
}
