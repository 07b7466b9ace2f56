/*
 * Shows a tabbed list of notes from the cloud "note" class for note types "1" to "3", and opens an
 * add screen for the selected type. The view setup builds one adapter over mList and keeps it.
 * initData refills that same list in place, so the adapter never has to be replaced. Each tab
 * click restyles the three tab buttons, reloads the list for its type and records that type, which
 * the add button then passes on. Only one query is tracked at a time, through mDisposable.
 */
package com.free.jzds.ui.first;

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

public class FirstIndex extends Fragment {

    /**
     * Type of the tab last selected, "1" to "3", sent to the add screen as the "type" extra; it is
     * set right after each initData call with the same value.
     */
    private String type;
    private RecyclerView mRecyclerView;
    /**
     * Shared with the adapter, which reads it directly, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<AVObject> mList=new ArrayList<>();
    private FirstRecyclerAdapter mRecyclerAdapter;
    /**
     * Subscription of the query in flight, disposed when another tab is loaded so that a late
     * result from the old tab cannot be appended.
     */
    private Disposable mDisposable;
    private Button inner_tab1,inner_tab2,inner_tab3,add_bt;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_index, container, false);

        inner_tab1 = view.findViewById(R.id.inner_tab1);
        inner_tab2 =  view.findViewById(R.id.inner_tab2);
        inner_tab3 =  view.findViewById(R.id.inner_tab3);
        add_bt =  view.findViewById(R.id.add_bt);

        // One listener serves all four buttons and tells them apart by view id.
        ButtonListener listener=new ButtonListener();
        inner_tab1.setOnClickListener(listener);
        inner_tab2.setOnClickListener(listener);
        inner_tab3.setOnClickListener(listener);
        add_bt.setOnClickListener(listener);

        mRecyclerView=view.findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerAdapter=new FirstRecyclerAdapter(mList,getActivity());
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Loads type "1" at creation, the same list the first tab selects.
        initData("1");
        type="1";
        return view;
    }

    private void initData(String type) {

        // Drops the previous tab's query and empties the list before the results arrive, so the
        // previous tab's notes are not mixed with the new ones. The adapter is told at once, so no
        // row stays bound past the end of the list.
        if (mDisposable != null) mDisposable.dispose();
        mList.clear();
        mRecyclerAdapter.notifyDataSetChanged();

        // Notes without a user_id field are shared by everyone; below they are combined with the
        // current user's own notes.
        AVQuery query1 = new AVQuery("note");
        query1.whereDoesNotExist("user_id");

        // When no user is signed in, user_id is left empty and query2 then matches on that empty
        // id.
        String user_id="";
        if(AVUser.getCurrentUser()!=null){
            user_id=AVUser.getCurrentUser().getObjectId();
        }

        AVQuery query2 = new AVQuery("note");
        query2.whereEqualTo("user_id", user_id);

        // Or-ing the two queries yields shared notes plus the user's own; the type filter,
        // newest-first order and the include that loads each note's related owner then apply to
        // the combined query.
        AVQuery query = AVQuery.or(Arrays.asList(query1,query2));
        query.whereEqualTo("type",type);
        query.orderByDescending("createdAt");
        query.include("owner");
        // Results are appended to the list cleared above, and the adapter is then notified to
        // redraw.
        query.findInBackground().subscribe(new Observer<List<AVObject>>() {
            public void onSubscribe(Disposable disposable) {
                // Kept so that the next initData call can cancel this query.
                mDisposable = disposable;
            }
            public void onNext(List<AVObject> avObjects) {
                mList.addAll(avObjects);
                mRecyclerAdapter.notifyDataSetChanged();
            }
            // A failed query leaves the list as cleared above and shows the service error.
            public void onError(Throwable throwable) {
                Toast.makeText(mRecyclerView.getContext(), R.string.service_exception, Toast.LENGTH_SHORT).show();
            }
            public void onComplete() {}
        });
    }

    class ButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Highlights the pressed tab with shape_focus and resets the other two to shape before
            // reloading; the three tab branches differ only in which tab and type they use.
            if(view.getId()==R.id.inner_tab1){
                inner_tab1.setBackgroundResource(R.drawable.shape_focus);
                inner_tab2.setBackgroundResource(R.drawable.shape);
                inner_tab3.setBackgroundResource(R.drawable.shape);
                initData("1");
                type="1";
            }else if(view.getId()==R.id.inner_tab2){
                inner_tab1.setBackgroundResource(R.drawable.shape);
                inner_tab2.setBackgroundResource(R.drawable.shape_focus);
                inner_tab3.setBackgroundResource(R.drawable.shape);
                initData("2");
                type="2";
            }else if(view.getId()==R.id.inner_tab3){
                inner_tab1.setBackgroundResource(R.drawable.shape);
                inner_tab2.setBackgroundResource(R.drawable.shape);
                inner_tab3.setBackgroundResource(R.drawable.shape_focus);
                initData("3");
                type="3";
            }else if(view.getId()==R.id.add_bt){
                // src "1" tells FirstAdd it was opened from this list, and type carries the
                // selected tab's value.
                Intent intent=new Intent (getContext(), FirstAdd.class);
                intent.putExtra("type", type);
                intent.putExtra("src","1");
                startActivity(intent);
            }
        }
    }
}
