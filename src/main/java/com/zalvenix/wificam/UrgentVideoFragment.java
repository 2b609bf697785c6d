/*
 * Shows the application's urgent-video list as a two-column grid: a tap plays a clip, and in
 * selection mode a tap marks clips for deletion. The list lives in LetvApplication. onCreateView
 * reads it and registers this fragment so the application can ask for a redraw through
 * onNotifyRecy, and onDestroyView unregisters it. A host switches selection mode with setSelected
 * and drives selectedAllItem, clearAllItem and deleteSeletedVideo. A long press outside selection
 * mode tells the host through OnRecyItemSelectedListener. The inner adapter binds entitys directly
 * and routes taps back to onItemClick and onItemLongClick.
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

import com.zalvenix.wificam.entity.PathEntity;
import com.zalvenix.wificam.inter.OnRecyItemClickListener;
import com.zalvenix.wificam.inter.OnRecyItemSelectedListener;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UrgentVideoFragment extends Fragment implements OnRecyItemClickListener, LetvApplication.OnNotifyRecyListener{
    private RecyclerView mRecyVideo;
    private RecyVideoAdater mRecyVideoAdater;

    /**
     * Replaced in onCreateView by whatever getUrgentVideosPath returns; the adapter, the selection
     * methods and the deletion methods all read and change the list held here.
     */
    private List<PathEntity> entitys = new ArrayList<>();

    /**
     * True while in selection mode: taps flip an item's mark instead of opening the player, and
     * every cell shows its check icon.
     */
    private boolean isSelected;
    private Context mContext;

    private OnRecyItemSelectedListener onRecyItemSelectedListener;

    private LetvApplication letvApplication;

    private int getNetworkSourceIndex=0;


    public void setOnRecyItemSelectedListener(
            OnRecyItemSelectedListener onRecyItemSelectedListener) {
        this.onRecyItemSelectedListener = onRecyItemSelectedListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View urgentVideoView = inflater.inflate(R.layout.dvr_photos_urgent_video, container, false);
        isSelected =false;
        mContext = urgentVideoView.getContext();
        letvApplication = (LetvApplication) mContext.getApplicationContext();

        entitys = letvApplication.getUrgentVideosPath();
        // Registration comes before the adapter is created below, so a notification can arrive
        // while mRecyVideoAdater is still null; onNotifyRecy guards against that.
        letvApplication.setOnNotifyRecyListenerUrgent(this);

        mRecyVideo = (RecyclerView)urgentVideoView.findViewById(R.id.recy_nurgent_video);
        mRecyVideo.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRecyVideoAdater = new RecyVideoAdater();
        mRecyVideo.setAdapter(mRecyVideoAdater);
        mRecyVideoAdater.setOnItemClickLitener(this);
        mRecyVideo.setItemAnimator(new DefaultItemAnimator());

        return urgentVideoView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every cell so that changes made to the shared list while the fragment was paused
        // appear on return.
        mRecyVideoAdater.notifyDataSetChanged();
    }


    /**
     * Unmarks every item but does not notify the adapter, so the check icons change only at the
     * next redraw, such as setSelected or onResume.
     */
    public void clearAllItem() {
        for (PathEntity entity : entitys) {
            entity.setSelected(false);
        }
    }

    public void selectedAllItem() {
        for (PathEntity entity : entitys) {
            entity.setSelected(true);
        }
        mRecyVideoAdater.notifyDataSetChanged();
    }

    /**
     * Out of selection mode, a tap opens VideoPlayerActivity with the whole urgent list, the
     * tapped index and a ChooseVideo value of 2. In selection mode, it flips that item's mark and
     * rebinds only that cell. Positions outside the list are ignored, which covers the -1 that
     * getLayoutPosition returns for a holder that has no position.
     */
    @Override
    public void onItemClick(View view, int position) {
        if(position >=0 && position < entitys.size()){
            if (!isSelected) {
                Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                Bundle bundle=new Bundle();
                // The cast to Serializable requires the list returned by the application to
                // implement Serializable; otherwise it throws ClassCastException here.
                bundle.putSerializable("Videos", (Serializable)letvApplication.getUrgentVideosPath());
                intent.putExtra("ChooseVideo",2);
                intent.putExtra("VideoIndex",position);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                PathEntity entity = entitys.get(position);
                entity.setSelected(!entity.isSelected());
                mRecyVideoAdater.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // A long press outside selection mode reports to the listener and toggles the pressed item
        // as the first pick. Nothing happens while no listener is set, or for an out-of-range
        // position, as in onItemClick.
        if (!isSelected&& onRecyItemSelectedListener!=null && position >=0 && position < entitys.size()) {
            onRecyItemSelectedListener.onItemSelected();
            PathEntity entity = entitys.get(position);
            entity.setSelected(!entity.isSelected());
            mRecyVideoAdater.notifyItemChanged(position);
        }
    }

    /**
     * Stepping i back after each removal rechecks the index that the next item has shifted into.
     * Example: marks at 1 and 2; removing 1 moves the old item 2 to index 1, and i-- then i++
     * lands on 1 again, so that item is also removed.
     */
    public void deleteSeletedVideo() {
        for (int i = 0; i < entitys.size(); i++) {
            if (entitys.get(i).isSelected()) {
                deleteVideo(i);
                i--;
            }
        }
    }
    public void addVideo(int position) {
        mRecyVideoAdater.addData(position);
    }

    /**
     * Removes the item from the list before notifying, so the adapter's item count already matches
     * when RecyclerView handles the removal. Out-of-range positions do nothing.
     */
    public void deleteVideo(int position) {
        if(position>=0 && position < entitys.size()){
            entitys.remove(position);
            mRecyVideoAdater.removeData(position);
        }
    }

    /**
     * Shows or hides the check icons on all cells by rebinding; the items' marks are left
     * unchanged.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
        mRecyVideoAdater.notifyDataSetChanged();
    }



    @Override
    public void onNotifyRecy() {
        if (mRecyVideoAdater != null){
            mRecyVideoAdater.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so that the application no longer calls back into a fragment whose view is
        // gone.
        letvApplication.setOnNotifyRecyListenerUrgent(null);
    }

    class RecyVideoAdater extends RecyclerView.Adapter<RecyVideoAdater.RecyViewHolder> {

        @Override
        public RecyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyViewHolder holder = new RecyViewHolder(LayoutInflater.from(
                    mContext).inflate(R.layout.item_video, parent,
                            false));
            return holder;
        }

        private OnRecyItemClickListener mOnItemClickLitener;

        public void setOnItemClickLitener(OnRecyItemClickListener onItemClickListener) {
            this.mOnItemClickLitener = onItemClickListener;

        }
        @Override
        public void onBindViewHolder(final RecyViewHolder holder, int position) {
            holder.tv.setText(entitys.get(position).getTitle());

            // Loads the thumbnail scaled to 300 by 200 pixels before it is placed in the cell
            // image.
            Picasso.with(mContext).load(entitys.get(position).getThunbPath())
                            .resize(300, 200).into(holder.img);

            if (entitys.get(position).isSelected()) {
                holder.ivSelected.setBackgroundResource(R.mipmap.gou_d);
            } else {
                holder.ivSelected.setBackgroundResource(R.mipmap.gou_u);
            }

            // The check icon is visible only in selection mode; its drawable above already
            // reflects the item's own mark.
            if (isSelected) {
                holder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelected.setVisibility(View.GONE);
            }


            // Listeners are attached only if a click listener is set when the cell is bound;
            // onCreateView sets it right after setAdapter.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time instead of capturing the bound
                        // position, so a cell shifted by an insert or a removal reports its
                        // current index.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(
                                holder.itemView, pos);
                        // Returning true consumes the long press, so a plain click is not
                        // delivered as well.
                        return true;
                    }
                });
            }


        }

        @Override
        public int getItemCount() {

            return entitys.size();
        }

        /**
         * Only notifies: the caller must already have put the new entry at this position in
         * entitys, or the count and the notice disagree.
         */
        public void addData(int position) {
            notifyItemInserted(position);
        }

        public void removeData(int position) {
            notifyItemRemoved(position);
        }
        class RecyViewHolder extends RecyclerView.ViewHolder {

            TextView tv;
            ImageView img;
            ImageView ivSelected;

            public RecyViewHolder(View itemView) {
                super(itemView);

                tv = (TextView) itemView.findViewById(R.id.tv_video_time);
                ivSelected = (ImageView) itemView.findViewById(R.id.iv_video_selected);
                img = (ImageView)itemView.findViewById(R.id.img);
            }

        }
    }
}
