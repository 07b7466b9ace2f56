/*
 * Binds each note in a caller-owned list to a row that shows its title and time, with a button
 * that opens FirstDetail for that note. The list is read live, so the item count and rows follow
 * whatever the caller puts in it once the adapter is notified.
 */
package com.free.jzds.ui.first;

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

import java.util.List;

public class FirstRecyclerAdapter extends RecyclerView.Adapter<FirstRecyclerAdapter.MainViewHolder> {

    private List<AVObject> mList;
    private Context mContext;

    /**
     * Keeps the caller's list reference instead of copying it, so the caller's later changes show
     * here after a notify call.
     */
    public FirstRecyclerAdapter(List<AVObject> list,Context context){
        this.mContext=context;
        this.mList=list;
    }

    class MainViewHolder extends RecyclerView.ViewHolder {
        private TextView title,time;
        private Button bt;

        public MainViewHolder(View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.title);
            time=itemView.findViewById(R.id.time);
            bt=itemView.findViewById(R.id.bt);
        }
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainViewHolder(LayoutInflater.from(mContext).
                inflate(R.layout.first_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        // title and time are read as text through a cast to CharSequence.
        holder.title.setText((CharSequence) mList.get(position).get("title"));
        holder.time.setText((CharSequence) mList.get(position).get("time"));
        holder.bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent (mContext, FirstDetail.class);
                // objectId is the only thing FirstDetail gets to find the note; src "1" marks this
                // list as the origin.
                intent.putExtra("objectId",mList.get(position).getObjectId());
                intent.putExtra("src","1");
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount(){
        return mList.size();
    }
}
