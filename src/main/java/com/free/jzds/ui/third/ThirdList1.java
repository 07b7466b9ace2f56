/*
 * Lists the current user's "note" records that match one of three type values, chosen by three
 * inner tab buttons. onCreate may first redirect to Login. It then wires the buttons, binds a
 * RecyclerView whose adapter shares mList, and loads type "1". initData drives each load: it
 * cancels the previous query through mDisposable, empties mList, and fills it from the server
 * result. The add button opens FirstAdd with the currently selected type; the back button returns
 * to MainActivity.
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
import com.free.jzds.MainActivity;
import com.free.jzds.MyLeanCloudApp;
import com.free.jzds.R;
import com.free.jzds.ui.app.Login;
import com.free.jzds.ui.first.FirstAdd;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ThirdList1 extends Activity {
    private Button inner_tab1,inner_tab2,inner_tab3,add_bt,back_bt;
    private RecyclerView mRecyclerView;
    private ThirdRecyclerAdapter1 mRecyclerAdapter;
    /**
     * The adapter receives this same list object, so rows change only through mutations here
     * followed by notifyDataSetChanged. Assigning a new list to this field would leave the adapter
     * showing the old one.
     */
    private List<AVObject> mList = new ArrayList<>();
    /**
     * Holds the subscription of the latest query; onSubscribe sets it, and the next initData call
     * disposes it.
     */
    private Disposable mDisposable;
    /**
     * The selected tab's type value. It is kept so the add button can pass it to FirstAdd.
     */
    private String type;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_list1);

        // The login check runs only when Constant.LOGIN_SWITCH_ADD_PAGE is true. The return after
        // finish() stops view setup and the query, and the query dereferences the current user.
        if (Constant.LOGIN_SWITCH_ADD_PAGE) {
            MyLeanCloudApp application=(MyLeanCloudApp) getApplication();

            if (application.getLoginState() == Constant.NOT_LOGIN) {
                Intent intent = new Intent();
                intent.setClass(ThirdList1.this, Login.class);
                startActivity(intent);
                finish();
                return;
            }
        }

        inner_tab1= findViewById(R.id.inner_tab1);
        inner_tab2= findViewById(R.id.inner_tab2);
        inner_tab3= findViewById(R.id.inner_tab3);
        add_bt= findViewById(R.id.add_bt);
        back_bt= findViewById(R.id.back_bt);

        ButtonListener buttonListener = new ButtonListener();
        inner_tab1.setOnClickListener(buttonListener);
        inner_tab2.setOnClickListener(buttonListener);
        inner_tab3.setOnClickListener(buttonListener);
        add_bt.setOnClickListener(buttonListener);
        back_bt.setOnClickListener(buttonListener);

        mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given mList itself, not a copy, which is why initData can update the
        // display by changing mList.
        mRecyclerAdapter = new ThirdRecyclerAdapter1(mList,this);
        mRecyclerView.setAdapter(mRecyclerAdapter);

         // The screen starts on type "1", the same value the first inner tab loads.
         type = "1";
        initData(type);
    }

    /**
     * Drops the previous tab's query and clears before querying, so the list is empty until
     * results arrive and stays empty if the query fails.
     */
    private void initData(String type) {
        if (mDisposable != null) mDisposable.dispose();
        mList.clear();
        mRecyclerAdapter.notifyDataSetChanged();

        // The query selects "note" rows whose type equals the argument and whose user_id equals
        // the signed-in user's object id, newest createdAt first.
        AVQuery<AVObject> query = new AVQuery<>("note");
        query.whereEqualTo("type",type);
        query.whereEqualTo("user_id",AVUser.getCurrentUser().getObjectId());
        query.orderByDescending("createdAt");
        query.findInBackground().subscribe(new Observer<List<AVObject>>() {
            public void onSubscribe(Disposable disposable) {
                mDisposable = disposable;
            }
            public void onNext(List<AVObject> avObjects) {
                // Results are appended, relying on the clear and the dropped query at the start of
                // initData to avoid duplicates and other tabs' notes.
                mList.addAll(avObjects);
                mRecyclerAdapter.notifyDataSetChanged();
            }
            public void onError(Throwable throwable) {
                Toast.makeText(ThirdList1.this, getResources().getString(R.string.service_exception), Toast.LENGTH_SHORT).show();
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
            // Each tab branch gives its own button the focus background, resets the other two to
            // the plain shape, and reloads the list for its type.
            if(view.getId()==R.id.inner_tab1){
                inner_tab1.setBackgroundResource(R.drawable.shape_focus);
                inner_tab2.setBackgroundResource(R.drawable.shape);
                inner_tab3.setBackgroundResource(R.drawable.shape);

                initData("1");

                // initData uses its argument rather than this field, so the query does not depend
                // on this order; the field only affects later add-button clicks.
                type = "1";
            } else if(view.getId()==R.id.inner_tab2){
                inner_tab1.setBackgroundResource(R.drawable.shape);
                inner_tab2.setBackgroundResource(R.drawable.shape_focus);
                inner_tab3.setBackgroundResource(R.drawable.shape);

                initData("2");

                    type = "2";
            } else if(view.getId()==R.id.inner_tab3){
                inner_tab1.setBackgroundResource(R.drawable.shape);
                inner_tab2.setBackgroundResource(R.drawable.shape);
                inner_tab3.setBackgroundResource(R.drawable.shape_focus);

                initData("3");

                    type = "3";
            } else if(view.getId()==R.id.add_bt){
                // FirstAdd receives the current type and the source marker "3".
                Intent intent = new Intent(ThirdList1.this,FirstAdd.class);
                intent.putExtra("type",type);
                intent.putExtra("src","3");
                startActivity(intent);
            } else if(view.getId()==R.id.back_bt){
                // Back starts MainActivity with tag "third" and then finishes this activity,
                // instead of just finishing.
                Intent intent = new Intent(ThirdList1.this, MainActivity.class);
                intent.putExtra("tag","third");
                startActivity(intent);
                finish();
            }
        }
    }
}
