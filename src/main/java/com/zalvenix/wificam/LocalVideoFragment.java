/*
 * Shows the video list as a two-column grid with a title, thumbnail and event badge per row, and
 * lets the user play one video or select several for deletion. The list comes from
 * LetvApplication, which keeps this fragment as its video refresh listener and calls onNotifyRecy
 * when the grid must be redrawn. The inner adapter reports taps to onItemClick and
 * onItemLongClick, and the isSelected flag decides whether a tap starts VideoPlayerActivity or
 * toggles the row's selection flag. The public selection and delete methods work on the list by
 * index; all of them except clearAllItem use the adapter, so onCreateView must have run first.
 */
package com.zalvenix.wificam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvenix.wificam.entity.PathEntity;
import com.zalvenix.wificam.inter.OnRecyItemClickListener;
import com.zalvenix.wificam.inter.OnRecyItemSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoFragment extends Fragment implements OnRecyItemClickListener, LetvApplication.OnNotifyRecyListener {
    private Context mContext;
    private RecyclerView mRecyVideo;
    /**
     * Swapped in onCreateView for the list held by the application. Positions passed to every
     * method are indexes into it.
     */
    private List<PathEntity> entitys = new ArrayList<>();
    private RecyVideoAdater mRecyVideoAdater;
    /**
     * True while in selection mode: check marks are visible and taps toggle rows.
     */
    private boolean isSelected;
    private OnRecyItemSelectedListener onRecyItemSelectedListener;
    private LetvApplication letvApplication;
    private final static String TAG = "LocalVideoFragment";

    public void setOnRecyItemSelectedListener(OnRecyItemSelectedListener onRecyItemSelectedListener) {
        this.onRecyItemSelectedListener = onRecyItemSelectedListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View localVideoView = inflater.inflate(R.layout.local_video, container, false);
        isSelected = false;
        mContext = localVideoView.getContext();
        letvApplication = (LetvApplication) mContext.getApplicationContext();
        entitys = letvApplication.getLocalVideosPath();
        // This registration comes before the adapter is created, hence the null check in
        // onNotifyRecy.
        letvApplication.setOnNotifyRecyListenerLocalVideo(this);
        mRecyVideo = (RecyclerView) localVideoView.findViewById(R.id.recy_local_video);
        mRecyVideo.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRecyVideoAdater = new RecyVideoAdater();
        mRecyVideo.setAdapter(mRecyVideoAdater);
        mRecyVideoAdater.setOnItemClickLitener(this);
        mRecyVideo.setItemAnimator(new DefaultItemAnimator());
        return localVideoView;
    }


    /**
     * Resets the flags without notifying the adapter, so rows keep their old check mark until
     * something such as setSelected redraws them.
     */
    public void clearAllItem() {
        for (PathEntity e : entitys) {
            e.setSelected(false);
        }
    }

    public void selectedAllItem() {
        for (PathEntity e : entitys) {
            e.setSelected(true);
        }
        mRecyVideoAdater.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(View view, int position) {
        // getLayoutPosition can report -1, or the position of a row just removed; both are dropped
        // here before the list is read.
        if(position<0 ||position >=entitys.size()) return;
        if (!isSelected) {// 点击单个文件
            Intent mIntent = new Intent(mContext, VideoPlayerActivity.class);
            mIntent.putExtra("ChooseVideo", 3);
            // The position passed is the index into entitys at the moment of the tap.
            mIntent.putExtra("VideoIndex", position);
            startActivity(mIntent);
        } else {// 列表处于选择状态时进行的操作
            PathEntity entity = entitys.get(position);
            entity.setSelected(!entity.isSelected());
            mRecyVideoAdater.notifyItemChanged(position);
        }

    }


    @Override
    public void onItemLongClick(View view, int position) {
        // A long press is ignored once selection mode is on; it only starts the mode. Like
        // onItemClick, a position of -1 or a stale one past the list end is ignored.
        if (isSelected || position < 0 || position >= entitys.size()) return;
        // If no listener is registered, the long press has no effect.
        if (onRecyItemSelectedListener != null) {
            onRecyItemSelectedListener.onItemSelected();
            PathEntity entity = entitys.get(position);
            entity.setSelected(!entity.isSelected());
            mRecyVideoAdater.notifyItemChanged(position);
        }
    }

    public void deleteSeletedVideo() {
        // Removing an entity shifts every later one down by one, so i is decremented to check the
        // same index again. Example: with entities 0 and 1 selected, removing index 0 moves the
        // old index 1 to 0, and i-- followed by i++ visits 0 again.
        for (int i = 0; i < entitys.size(); i++) {
            if (entitys.get(i).isSelected()) {
                deleteVideo(i);
                i--;
            }
        }
    }

    /**
     * Must follow an insert into the list at the same index, because this only notifies the
     * adapter.
     */
    public  void  addVideo(int position){
        mRecyVideoAdater.addData(position);
    }

    public void deleteVideo(int position){
        if (position < 0 || position >= entitys.size()) return;
        // The removal comes before the notification so getItemCount already reflects the new size.
        entitys.remove(position);
        mRecyVideoAdater.removeData(position);
    }


    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        // Every row's check-mark visibility depends on this flag, so all rows are rebound.
        mRecyVideoAdater.notifyDataSetChanged();
    }

    @Override
    public void onNotifyRecy() {
        if (mRecyVideoAdater != null) mRecyVideoAdater.notifyDataSetChanged();
    }

    /**
     * Renders entitys into item_video rows, reading the fragment's list and selection flag
     * directly.
     */
    private class RecyVideoAdater extends RecyclerView.Adapter<RecyVideoAdater.RecyViewHolder> {

        private OnRecyItemClickListener mOnItemClickLitener;

        @Override
        public RecyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false));
        }

        public void setOnItemClickLitener(OnRecyItemClickListener onItemClickListener) {
            this.mOnItemClickLitener = onItemClickListener;
        }

        @Override
        public void onBindViewHolder(final RecyViewHolder holder, int position) {
            holder.tv.setText(entitys.get(position).getTitle());
            File file = new File(entitys.get(position).getFilepath_M());
            // The thumbnail is loaded only if the file exists on disk; otherwise the recycled row's
            // old one is cleared.
            if (file.exists()) {
                Glide.with(mContext).load(file).into(holder.img);
            } else {
                Glide.clear(holder.img);
            }
            if (entitys.get(position).isSelected()) {
                // Set on each bind, because a reused holder would otherwise keep another row's
                // icon.
                holder.ivSelected.setBackgroundResource(R.mipmap.gou_d);
            } else {
                holder.ivSelected.setBackgroundResource(R.mipmap.gou_u);
            }
            if (isSelected) {
                holder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelected.setVisibility(View.GONE);
            }
            // The event badge depends on the entity. Hiding it in the else branch matters because
            // holders are reused.
            if (entitys.get(position).isEventVideo()) {
                holder.ivEvent.setVisibility(View.VISIBLE);
            } else {
                holder.ivEvent.setVisibility(View.GONE);
            }

            if (mOnItemClickLitener != null) {
                // Click listeners are replaced on each bind and look up the holder's position when
                // fired, so they stay correct after rows move.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        // Consuming the long press keeps onClick from firing as well.
                        return true;
                    }
                });
            }
        }

        @Override

        public int getItemCount() {
            return entitys.size();
        }

        class RecyViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            ImageView ivSelected;
            ImageView ivEvent;
            ImageView img;

            public RecyViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.tv_video_time);
                ivSelected = (ImageView) itemView.findViewById(R.id.iv_video_selected);
                ivEvent = (ImageView) itemView.findViewById(R.id.iv_event);
                img = (ImageView) itemView.findViewById(R.id.img);
            }
        }

        public void addData(int position) {
            notifyItemInserted(position);
        }

        public void removeData(int position) {
            notifyItemRemoved(position);
        }
    }


}
