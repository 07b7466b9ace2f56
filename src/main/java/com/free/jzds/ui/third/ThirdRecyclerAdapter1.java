/*
 * Adapter for ThirdList1's RecyclerView. Each row is a "note" AVObject shown as its title and
 * time, plus a button that opens FirstDetail for that note. The list is the caller's own object,
 * held by reference, so getItemCount and binding always reflect the caller's latest contents once
 * it calls notifyDataSetChanged.
 */
package com.free.jzds.ui.third;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;

import com.free.jzds.R;
import com.free.jzds.ui.first.FirstDetail;

import java.util.List;

/**
 * 第三页第一个列表的适配器
 */
public class ThirdRecyclerAdapter1 extends RecyclerView.Adapter<ThirdRecyclerAdapter1.MainViewHolder> {
    private Context mContext;
    private List<AVObject> mList;

    public ThirdRecyclerAdapter1(List<AVObject> mList, Context mContext) {
        this.mContext = mContext;
        // Only the reference is stored; the activity keeps filling this same list.
        this.mList = mList;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainViewHolder(LayoutInflater.from(mContext).inflate(R.layout.third_list1_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int position) {
        // get returns Object, so the cast needs title and time to be strings or null; any other
        // stored type would throw ClassCastException.
        holder.title.setText((CharSequence)mList.get(position).get("title"));
        holder.time.setText((CharSequence)mList.get(position).get("time"));

        // A new listener is set on every bind because holders are recycled, and each must point at
        // its current row.
        holder.bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FirstDetail.class);
                // FirstDetail receives the note's object id and the source marker "3".
                intent.putExtra("objectId", mList.get(position).getObjectId());
                intent.putExtra("src", "3");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The holder looks up the title, time and button views once so that binding does not search
     * the layout again.
     */
    class MainViewHolder extends RecyclerView.ViewHolder{

        private TextView title,time;
        private Button bt;

        public MainViewHolder(View view) {
            super(view);
            title= view.findViewById(R.id.title);
            time= view.findViewById(R.id.time);
            bt= view.findViewById(R.id.bt);
        }
    }
}
