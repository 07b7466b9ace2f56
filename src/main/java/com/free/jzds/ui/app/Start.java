/*
 * Shows a start screen and, after two seconds, picks the next screen from a record fetched from
 * LeanCloud. onCreate starts GetDataThread to fetch the iframe record and queues message 1 on
 * mHandler with a 2000 ms delay. The fetch callback writes switchValue and url, which the handler
 * reads when that message arrives. If the switch is "1" and url is set, Target opens with that
 * url; otherwise MainActivity opens only while the current time is before a fixed cutoff.
 */
package com.free.jzds.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.leancloud.AVObject;

import com.free.jzds.MainActivity;
import com.free.jzds.R;
import com.free.jzds.ui.util.TimeUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class Start extends Activity {

    private static final String TAG = "Start";

    /**
     * Both start as empty strings. If the fetch has not delivered by the time the handler runs,
     * the switch test fails and the cutoff branch is taken.
     */
    private String switchValue = "";
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_start);

        new GetDataThread().start();
        mHandler.sendEmptyMessageDelayed(1, 2000);
    }

    private void getData() {

        AVObject currentUser = AVObject.createWithoutData("iframe", "5e75f34698a3540008f5e4f3");
        currentUser.fetchInBackground("owner").subscribe(new Observer<AVObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(AVObject stu) {

                // Written from the fetch callback and read later by mHandler; the two meet only
                // through these fields.
                switchValue = stu.getString("switch");
                url = stu.getString("url");
            }

            // A failed fetch is ignored, leaving both fields empty, so the handler takes the
            // cutoff branch.
            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
            }
        });

    }

    class GetDataThread extends Thread {
        @Override
        public void run() {
            getData();
        }
    }

    /**
     * Created without a Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs there and can start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                if (switchValue != null && switchValue.equals("1") && url != null) {

                    Intent intent = new Intent(Start.this, Target.class);
                    intent.putExtra("url", url);
                    startActivity(intent);

                } else {

                    //限定打开时间
                    Long now = System.currentTimeMillis();
                    String completed_time = TimeUtil.dateToStamp("2020/03/25");
                    Long completed_time_time = new Long(completed_time);
                    // The string from TimeUtil.dateToStamp is parsed as a Long and compared with
                    // System.currentTimeMillis() as milliseconds. Past the cutoff nothing starts,
                    // and the start screen stays shown.
                    if (now <= completed_time_time) {

                        Intent intent = new Intent(Start.this, MainActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);

                    }
                }
            }
        }
    };

}
