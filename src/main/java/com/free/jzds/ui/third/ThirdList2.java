/*
 * Shows the signed-in user's "note" records whose type is "4", newest first, in a RecyclerView. It
 * has no tabs, so the list loads once in onCreate after the optional redirect to Login. The
 * adapter shares mList, so appending server results and notifying is how rows appear. The add
 * button opens SecondAdd; the back button simply closes this screen.
 */
package com.free.jzds.ui.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;

import com.free.jzds.Constant;
import com.free.jzds.MyLeanCloudApp;
import com.free.jzds.R;
import com.free.jzds.ui.app.Login;
import com.free.jzds.ui.second.SecondAdd;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ThirdList2 extends Activity {
    private Button add_bt,back_bt;
    private RecyclerView mRecyclerView;
    private ThirdRecyclerAdapter2 mRecyclerAdapter;
    /**
     * This list is shared by reference with ThirdRecyclerAdapter2, so it must be mutated in place
     * rather than replaced.
     */
    private List<AVObject> mList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_list2);

        // The same login check as in ThirdList1. Returning early keeps AVUser.getCurrentUser()
        // from being used while signed out.
        if (Constant.LOGIN_SWITCH_ADD_PAGE) {
            MyLeanCloudApp application=(MyLeanCloudApp) getApplication();

            if (application.getLoginState() == Constant.NOT_LOGIN) {
                Intent intent = new Intent();
                intent.setClass(ThirdList2.this, Login.class);
                startActivity(intent);
                finish();
                return;
            }
        }

        add_bt= findViewById(R.id.add_bt);
        back_bt= findViewById(R.id.back_bt);

        ButtonListener buttonListener = new ButtonListener();
        add_bt.setOnClickListener(buttonListener);
        back_bt.setOnClickListener(buttonListener);

        mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerAdapter = new ThirdRecyclerAdapter2(mList,this);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // initData is called only here, so notes added in SecondAdd appear only when this activity
        // is created again.
        initData();
    }

    private void initData() {
        // The list is cleared without notifying the adapter; the adapter is notified only when
        // results arrive in onNext.
        mList.clear();

        AVQuery<AVObject> query = new AVQuery<>("note");
        query.whereEqualTo("type","4");
        query.whereEqualTo("user_id",AVUser.getCurrentUser().getObjectId());
        query.orderByDescending("createdAt");
        // The Disposable from onSubscribe is not stored, so this activity has no handle to cancel
        // the query.
        query.findInBackground().subscribe(new Observer<List<AVObject>>() {
            public void onSubscribe(Disposable disposable) {

            }
            public void onNext(List<AVObject> avObjects) {
                mList.addAll(avObjects);
                mRecyclerAdapter.notifyDataSetChanged();
            }
            public void onError(Throwable throwable) {
                // On failure, a message is shown and the list keeps whatever it held.
                Toast.makeText(ThirdList2.this, getResources().getString(R.string.service_exception), Toast.LENGTH_SHORT).show();
            }
            public void onComplete() {
            }
        });
    }

    /**
     * 按钮监听事件
     */
    class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.add_bt){
                // Unlike ThirdList1, no type extra is sent; only the source marker "4" is passed
                // to SecondAdd.
                Intent intent = new Intent(ThirdList2.this,SecondAdd.class);
                intent.putExtra("src","4");
                startActivity(intent);
            } else if(view.getId()==R.id.back_bt){
                // Back only finishes, returning to whichever activity started this one.
                finish();
            }
        }
    }
}
