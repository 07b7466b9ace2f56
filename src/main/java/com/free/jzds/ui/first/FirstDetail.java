/*
 * Shows one note fetched from LeanCloud by its objectId, lets the user delete it, and routes back
 * to the list named by src. onCreate applies the same login gate as the add screen: it opens Login
 * and finishes when Constant.LOGIN_SWITCH_ADD_PAGE is on and the app-wide state is NOT_LOGIN.
 * Otherwise it reads objectId and src from the intent and calls initData(). The delete button asks
 * for confirmation; confirming starts DeleteThread, whose success path calls jump(), while
 * cancelling only shows a toast. jump() opens MainActivity for src "1" and ThirdList1 for "3",
 * without finishing this screen.
 */
package com.free.jzds.ui.first;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.AVObject;
import cn.leancloud.types.AVNull;

import com.free.jzds.Constant;
import com.free.jzds.MainActivity;
import com.free.jzds.MyLeanCloudApp;
import com.free.jzds.R;
import com.free.jzds.ui.app.Login;
import com.free.jzds.ui.third.ThirdList1;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class FirstDetail extends Activity {

    private TextView title;
    private TextView time;
    private TextView content;
    private Button back_bt;
    private Button del_bt;

    private String objectId;
    private String src;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_detail);

        // The gate runs after setContentView, so the layout is set even when the user is sent to
        // Login.
        if (Constant.LOGIN_SWITCH_ADD_PAGE //开关
                && ((MyLeanCloudApp) getApplication()).getLoginState() == Constant.NOT_LOGIN) {
            Intent intent = new Intent();
            intent.setClass(FirstDetail.this, Login.class);
            startActivity(intent);
            finish();
        } else {

            title = findViewById(R.id.title);
            time = findViewById(R.id.time);
            content = findViewById(R.id.content);
            back_bt = findViewById(R.id.back_bt);
            del_bt = findViewById(R.id.del_bt);

            ButtonListener listener = new ButtonListener();
            back_bt.setOnClickListener(listener);
            del_bt.setOnClickListener(listener);

            // objectId names the note that initData() fetches and DeleteThread deletes; src picks
            // where jump() goes.
            objectId = this.getIntent().getStringExtra("objectId");
            src = this.getIntent().getStringExtra("src");

            initData();
        }

    }

    private void initData() {

        // The object holds only the id until the fetch fills in its fields.
        AVObject note = AVObject.createWithoutData("note", objectId);
        // On a fetch error the labels keep whatever text the layout gives them, and the service
        // error shows.
        note.fetchInBackground("owner").subscribe(new Observer<AVObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(AVObject avObject) {

                // Each label is filled from the field of the same name in the fetched note.
                title.setText(avObject.getString("title"));
                time.setText(avObject.getString("time"));
                content.setText(avObject.getString("content"));
                // Scrolling is attached once the text has arrived, so long content can be scrolled
                // inside the view.
                content.setMovementMethod(new ScrollingMovementMethod());
            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(FirstDetail.this,
                        FirstDetail.this.getResources().getString(R.string.service_exception),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Runs the delete on a separate thread, so the dialog callback does not wait on the network
     * call. The success toast and jump() follow only once the server has deleted the note; a
     * failure shows the service error and stays here.
     */
    class DeleteThread extends Thread {
        @Override
        public void run() {
            // A fresh pointer built from the same objectId as initData(), so the delete targets
            // the note being shown.
            AVObject note = AVObject.createWithoutData("note", objectId);
            note.deleteInBackground().subscribe(new Observer<AVNull>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(AVNull avNull) {
                    Toast.makeText(FirstDetail.this,
                            FirstDetail.this.getResources().getString(R.string.delete_success),
                            Toast.LENGTH_SHORT).show();
                    // The screen is not finished, so this detail view stays in the back stack
                    // after its note is deleted.
                    jump();
                }

                @Override
                public void onError(Throwable throwable) {
                    Toast.makeText(FirstDetail.this,
                            FirstDetail.this.getResources().getString(R.string.service_exception),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    /**
     * A src other than "1" or "3" opens nothing, so Back and a successful delete then leave the
     * user on this screen.
     */
    private void jump(){

        // 路由跳转
        if(src.equals("1")){  // 第一页的
            Intent intent = new Intent();
            intent.setClass(FirstDetail.this, MainActivity.class);
            startActivity(intent);
        }else if(src.equals("3")){  // 第三页的
            Intent intent = new Intent();
            intent.setClass(FirstDetail.this, ThirdList1.class);
            startActivity(intent);
        }

    }

    class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.back_bt) {

                jump();

            } else if (v.getId() == R.id.del_bt) {

                // A new dialog is built on each click. Either button dismisses it, so each
                // confirmation starts exactly one DeleteThread.
                new AlertDialog.Builder(FirstDetail.this)
                        .setTitle(FirstDetail.this.getResources().getString(R.string.delete))
                        .setMessage(FirstDetail.this.getResources().getString(R.string.delete_tip))
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(FirstDetail.this.getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The thread shows the outcome of the delete.
                                        new DeleteThread().start();  // 启动线程执行刪除操作

                                    }
                                })
                        .setNegativeButton(FirstDetail.this.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Cancel deletes nothing; this toast only reports that.
                                        Toast.makeText(FirstDetail.this,
                                                FirstDetail.this.getResources().getString(R.string.delete_cancel),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                })
                        .create().show();
            }

        }
    }

}
