/*
 * Shows the application's normal videos as a two-column grid of thumbnails with titles, and lets
 * the user either play one video or pick several for download. A tap goes from the inner adapter's
 * row listeners to this fragment's onItemClick or onItemLongClick, which either starts the player
 * or flips the item's selected flag. The fragment and the application share the PathEntity list,
 * and while the view exists the application can ask for a redraw through onNotifyRecy. Selection
 * mode is a single flag set from outside through setSelected; it decides both what a tap does and
 * whether the tick icons are drawn.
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
import com.zalvenix.wificam.widget.DownloadDialog;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NormalVideoFragment extends Fragment implements OnRecyItemClickListener,LetvApplication.OnNotifyRecyListener {

    private RecyclerView mRecyVideo;
    private RecyVideoAdater mRecyVideoAdater;
    /**
     * onCreateView replaces this with the list the application returns, and no copy is made here,
     * so selection flags and removals act on that same object.
     */
    private List<PathEntity> entitys = new ArrayList<>();
    private Context mContext;

    /**
     * True while in multi-select mode; it is reset to false each time the view is created.
     */
    private boolean isSelected;
    private OnRecyItemSelectedListener onRecyItemSelectedListener;
    private LetvApplication letvApplication;
    private int getNetworkSourceIndex = 0;
    private DownloadDialog downloadDialog;

    public void setOnRecyItemSelectedListener(OnRecyItemSelectedListener onRecyItemSelectedListener) {
        this.onRecyItemSelectedListener = onRecyItemSelectedListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View normalVideoView = inflater.inflate(R.layout.dvr_photos_normal_video,container,false);
        isSelected = false;
        mContext = normalVideoView.getContext();
        letvApplication = (LetvApplication) mContext.getApplicationContext();
        entitys = letvApplication.getNormalVideosPath();
        // Registration happens before the adapter exists, so onNotifyRecy checks for a null
        // adapter; onDestroyView clears it again.
        letvApplication.setOnNotifyRecyListenerNormal(this);

        mRecyVideo = (RecyclerView) normalVideoView.findViewById(R.id.recy_normal_video);
        // Two columns; each cell is an item_video row built by the inner adapter.
        mRecyVideo.setLayoutManager(new GridLayoutManager(mContext,2));
        mRecyVideoAdater = new RecyVideoAdater();
        mRecyVideo.setAdapter(mRecyVideoAdater);
        mRecyVideoAdater.setOnItemClickLitener(this);
        mRecyVideo.setItemAnimator(new DefaultItemAnimator());
        return normalVideoView;
    }

    @Override
    public void onNotifyRecy() {
        if(mRecyVideoAdater != null)
            mRecyVideoAdater.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every return so that flags changed while the fragment was hidden show up;
        // onCreateView has already run by then, so the adapter is set.
        mRecyVideoAdater.notifyDataSetChanged();
    }

    /**
     * Only clears the flags and does not redraw; a caller that wants the grid updated must trigger
     * a refresh, for example through setSelected.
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
        // Positions come from getLayoutPosition and can be -1 (NO_POSITION) while a row is being
        // removed, so out-of-range values are dropped.
        if (position < 0 || position >= entitys.size()) return;
        if(!isSelected) {
            Intent intent = new Intent(mContext,VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            // The player receives the whole list and the tapped index, with ChooseVideo set to 1,
            // not just the one item.
            bundle.putSerializable("Videos", (Serializable) letvApplication.getNormalVideosPath());
            intent.putExtra("ChooseVideo",1);
            intent.putExtra("VideoIndex", position);
            intent.putExtras(bundle);
            startActivity(intent);
        }else {
            PathEntity e = entitys.get(position);
            e.setSelected(!e.isSelected());
            // Only the toggled cell is rebound.
            mRecyVideoAdater.notifyItemChanged(position);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (position < 0 || position >= entitys.size()) return;
        // A long press acts only outside selection mode and only when a listener is set; the
        // listener is told first, then the pressed item's flag is flipped and its cell redrawn.
        if(!isSelected && onRecyItemSelectedListener != null){
            onRecyItemSelectedListener.onItemSelected();
            PathEntity e = entitys.get(position);
            e.setSelected(!e.isSelected());
            mRecyVideoAdater.notifyItemChanged(position);
        }
    }

    /**
     * 下载选定的视频
     */
    public void downloadSeletedVideo() {
        for(int i=0; i<entitys.size(); i++) {
            if(entitys.get(i).isSelected()) {
                String urlVideoPath = entitys.get(i).getFilepath_S();
                // Keeps only the file name after the last '/'. For example, "a/b/clip01.mp4" gives
                // "clip01.mp4" and the request path "/tmp/SD0/DRF/S_video/clip01.mp4". With no
                // '/', lastIndexOf is -1 and the whole string is kept.
                int pos = urlVideoPath.lastIndexOf('/');
                String videoName = urlVideoPath.substring(pos+1,urlVideoPath.length());
                String videoPath = "/tmp/SD0/DRF/S_video/" + videoName;
                letvApplication.downloadFile(videoPath);
            }
        }
    }

    /**
     * Binds rows straight from the fragment's entitys list and reads the fragment's isSelected
     * flag, so it holds no data of its own; any list change must be followed by one of the notify
     * calls.
     */
    private class RecyVideoAdater extends RecyclerView.Adapter<RecyVideoAdater.RecyViewHolder> {

        @Override
        public RecyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyViewHolder holder = new RecyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false));
            return holder;
        }
        public void addUrlItemEntity(PathEntity pathEntity){
            entitys.add(pathEntity);
        }
        private OnRecyItemClickListener mOnItemClickLitener;
        public void setOnItemClickLitener(OnRecyItemClickListener onItemClickLitener) {
            this.mOnItemClickLitener = onItemClickLitener;
        }
        @Override
        public void onBindViewHolder(final RecyViewHolder holder, int position) {
            holder.tv.setText(entitys.get(position).getTitle());
            // Picasso loads thumbnails asynchronously and scales them to 300x200 before display.
            Picasso.with(mContext)
                    .load(entitys.get(position).getThunbPath())
                    .resize(300,200)
                    .into(holder.img);
            // The icon's image follows the item's own flag, while its visibility follows the
            // fragment-wide mode, so flags stay hidden outside selection mode.
            if(entitys.get(position).isSelected()){
                holder.ivSelected.setBackgroundResource(R.mipmap.gou_d);
            }else {
                holder.ivSelected.setBackgroundResource(R.mipmap.gou_u);
            }
            if(isSelected){
                holder.ivSelected.setVisibility(View.VISIBLE);
            }else {
                holder.ivSelected.setVisibility(View.GONE);
            }
            // 如果设置了回调，则设置点击事件
            if (mOnItemClickLitener != null)
            {
                // Listeners are set again on every bind, and the position is read when the click
                // happens rather than taken from the bind, so rows still report the right index
                // after inserts or removals.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
                              {
                                  @Override
                                  public boolean onLongClick(View v)
                                  {
                                      int pos = holder.getLayoutPosition();
                                      mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                                      // Returning true consumes the long press, so no normal click
                                      // follows it.
                                      return true;
                                  }
                              }
                );
            }
        }

        @Override
        public int getItemCount() {
            return entitys.size();
        }
        class RecyViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            TextView tv;
            ImageView ivSelected;
            public RecyViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.tv_video_time);
                ivSelected = (ImageView) itemView.findViewById(R.id.iv_video_selected);
                img = (ImageView) itemView.findViewById(R.id.img);
            }
        }
		/**
		 * Only notifies the adapter; the entity must already be in the list at that position.
		 */
		public void addData(int position) {
            notifyItemInserted(position);
        }

        public void removeData(int position) {
            notifyItemRemoved(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        letvApplication.setOnNotifyRecyListenerNormal(null);
    }

	public void addVideo(int position) {
        mRecyVideoAdater.addData(position);
    }

    public void deleteVideo(int position) {
        if (position >= 0 && position < entitys.size()) {
            // The entry leaves the list before the adapter is told, so getItemCount already
            // matches when the removal animates.
            entitys.remove(position);
            mRecyVideoAdater.removeData(position);
        }
    }

    /**
     * Redraws every cell because the change shows or hides every tick icon; the selection flags
     * themselves are left unchanged.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        mRecyVideoAdater.notifyDataSetChanged();
    }
}
