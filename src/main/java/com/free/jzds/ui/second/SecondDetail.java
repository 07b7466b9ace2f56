/*
 * Shows one note, fetched by the objectId extra, and lets the user delete it after confirming in a
 * dialog. The same login gate as the add screen runs first and closes the activity when the user
 * is not logged in. The fetch fills the title, time, done state and content. A successful delete,
 * like the back button, goes through jump, which picks the next screen from the src extra.
 */
package com.free.jzds.ui.second;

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
import com.free.jzds.ui.third.ThirdList2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SecondDetail extends Activity {

    private String src;
    /**
     * Id of the note shown; it is set in onCreate before initData and reused by the delete to
     * rebuild a reference.
     */
    private String objectId;
    private TextView title,time,content,has_done;
    private Button back_bt,del_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_detail);

        /*******************需要登陆才能使用的功能  开始*********************/
        if(Constant.LOGIN_SWITCH_ADD_PAGE){
            // Runs before any view is found; the return stops onCreate, so no fetch starts for a
            // user who was sent to Login.
            MyLeanCloudApp app =(MyLeanCloudApp) getApplication();
            if(app.getLoginState()==Constant.NOT_LOGIN){
                Intent intent = new Intent();
                intent.setClass(SecondDetail.this, Login.class);
                startActivity(intent);
                finish();
                return;
            }
        }
        /*******************需要登陆才能使用的功能  结束*********************/

        title=findViewById(R.id.title);
        time=findViewById(R.id.time);
        has_done=findViewById(R.id.has_done);
        content=findViewById(R.id.content);
        back_bt=findViewById(R.id.back_bt);
        del_bt=findViewById(R.id.del_bt);

        ButtonListener listener=new ButtonListener();
        back_bt.setOnClickListener(listener);
        del_bt.setOnClickListener(listener);

        // Both extras are read before initData, which needs objectId at once, and before jump can
        // run.
        objectId=getIntent().getStringExtra("objectId");
        src=getIntent().getStringExtra("src");
        initData();
    }

    private void initData() {

        // A reference built from the id alone; fetching it loads the stored fields, and "owner"
        // asks for the related user as well.
        AVObject note = AVObject.createWithoutData("note", objectId);
        note.fetchInBackground("owner").subscribe(new Observer<AVObject>() {
            public void onSubscribe(Disposable disposable) {}
            public void onNext(AVObject avObject) {
                title.setText(avObject.getString("title"));
                time.setText(avObject.getString("time"));
                has_done.setText(avObject.getString("has_done"));
                content.setText(avObject.getString("content"));
                // Content can be longer than its view, and this movement method lets it scroll
                // inside the TextView.
                content.setMovementMethod(new ScrollingMovementMethod());
            }
            // If the fetch fails, the fields keep their layout defaults and the service error shows.
            public void onError(Throwable throwable) {
                Toast.makeText(SecondDetail.this,getResources().getString(R.string.service_exception),Toast.LENGTH_SHORT).show();
            }
            public void onComplete() {}
        });
    }

    class ButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.back_bt){
                jump();
            }else if(view.getId()==R.id.del_bt){
                // Nothing is deleted until the positive button is pressed; cancel only shows a
                // toast and leaves the note in place.
                new AlertDialog.Builder(SecondDetail.this)
                        .setTitle(getResources().getString(R.string.delete))
                        .setMessage(getResources().getString(R.string.delete_tip))
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The delete runs on its own thread instead of the UI
                                        // thread, which shows its outcome.
                                        new DeleteThread().start();
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Toast.makeText(SecondDetail.this,getResources().getString(R.string.delete_cancel),Toast.LENGTH_SHORT).show();
                                    }
                                })
                        .create().show();
            }
        }
    }

    class DeleteThread extends Thread {
        @Override
        public void run(){
            // Deletion needs only the id, so a fresh reference is built from objectId. Success is
            // shown, and the list reloaded, only after the server has deleted the note.
            AVObject note = AVObject.createWithoutData("note", objectId);
            // A delete returns no object, so onNext receives AVNull and ignores it.
            note.deleteInBackground().subscribe(new Observer<AVNull>() {
                public void onSubscribe(Disposable disposable) {}
                public void onNext(AVNull avNull) {
                    Toast.makeText(SecondDetail.this,getResources().getString(R.string.delete_success),Toast.LENGTH_SHORT).show();
                    jump();
                }
                // On failure the screen stays on the note, which the user can try to delete again.
                public void onError(Throwable throwable) {
                    Toast.makeText(SecondDetail.this,getResources().getString(R.string.service_exception),Toast.LENGTH_SHORT).show();
                }
                public void onComplete() {}
            });
        }
    }

    private void jump(){
        // "2" returns to MainActivity with tag "second" and "4" goes to ThirdList2; any other
        // value starts nothing, and this screen stays open.
        if(src.equals("2")){
            Intent intent=new Intent (SecondDetail.this , MainActivity.class);
            intent.putExtra("tag", "second");
            startActivity(intent);
        }else if(src.equals("4")){
            Intent intent=new Intent (SecondDetail.this , ThirdList2.class);
            startActivity(intent);
        }
    }
}
