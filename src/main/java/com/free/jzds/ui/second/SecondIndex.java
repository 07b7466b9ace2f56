/*
 * Lists the type "4" notes that are shared or belong to the current user, newest first, and opens
 * the add screen from its add button. The list loads once each time the view is created. The
 * adapter reads mList directly, so the list is refilled in place rather than replaced.
 */
package com.free.jzds.ui.second;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;

import com.free.jzds.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecondIndex extends Fragment {

    private RecyclerView mRecyclerView;
    /**
     * Owned here and read live by the adapter; it is cleared and refilled, never reassigned.
     */
    private List<AVObject> mList=new ArrayList<>();
    private SecondRecyclerAdapter mRecyclerAdapter;
    private Button add_bt;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.second_index, container, false);

        add_bt =  view.findViewById(R.id.add_bt);
        ButtonListener listener=new ButtonListener();
        add_bt.setOnClickListener(listener);

        mRecyclerView=view.findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerAdapter=new SecondRecyclerAdapter(mList,getActivity());
        mRecyclerView.setAdapter(mRecyclerAdapter);

        initData();
        return view;
    }

    private void initData() {

        // Cleared before querying, so results are not added twice when the view is created again
        // on the same fragment.
        mList.clear();

        // Shared notes have no user_id; query2 adds the current user's own notes, and an empty id
        // is used when nobody is signed in.
        AVQuery query1 = new AVQuery("note");
        query1.whereDoesNotExist("user_id");

        String user_id="";
        if(AVUser.getCurrentUser()!=null){
            user_id=AVUser.getCurrentUser().getObjectId();
        }

        AVQuery query2 = new AVQuery("note");
        query2.whereEqualTo("user_id", user_id);

        // The order inside the or does not change the result; type "4" is the type that SecondAdd
        // saves.
        AVQuery query = AVQuery.or(Arrays.asList(query2,query1));
        query.whereEqualTo("type","4");
        query.orderByDescending("createdAt");
        query.include("owner");
        query.findInBackground().subscribe(new Observer<List<AVObject>>() {
            public void onSubscribe(Disposable disposable) {}
            public void onNext(List<AVObject> avObjects) {
                mList.addAll(avObjects);
                mRecyclerAdapter.notifyDataSetChanged();
            }
            // A failed query leaves the list empty and shows the service error.
            public void onError(Throwable throwable) {
                Toast.makeText(mRecyclerView.getContext(), R.string.service_exception, Toast.LENGTH_SHORT).show();
            }
            public void onComplete() {}
        });
    }

    class ButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.add_bt){
                // src "2" makes SecondAdd return through MainActivity with tag "second" after a
                // save or back.
                Intent intent=new Intent (getContext(), SecondAdd.class);
                intent.putExtra("src","2");
                startActivity(intent);
            }
        }
    }
}
