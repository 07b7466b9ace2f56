/*
 * Binds each note in a caller-owned list to a row with its title and time, plus a button that
 * opens SecondDetail for that note. The button passes src "2", so the detail screen routes back to
 * the main screen. Rows and count follow the caller's list as it stands when the adapter is
 * notified.
 */
package com.free.jzds.ui.second;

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

public class SecondRecyclerAdapter extends RecyclerView.Adapter<SecondRecyclerAdapter.MainViewHolder> {

    private List<AVObject> mList;
    private Context mContext;

    /**
     * Stores the caller's list itself, not a copy, so the rows show the fragment's in-place
     * refill.
     */
    public SecondRecyclerAdapter(List<AVObject> list,Context context){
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
                inflate(R.layout.second_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        // title and time are cast to CharSequence, so they are expected to hold text.
        holder.title.setText((CharSequence) mList.get(position).get("title"));
        holder.time.setText((CharSequence) mList.get(position).get("time"));
        holder.bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent (mContext, SecondDetail.class);
                // The id is read when the button is pressed, from the position this row was bound
                // at.
                intent.putExtra("objectId",mList.get(position).getObjectId());
                intent.putExtra("src","2");
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount(){
        return mList.size();
    }
}
