/*
 * Shows the photo list as a two-column grid of thumbnails and titles, and lets the user either
 * open one photo or select several for deletion. The list comes from LetvApplication, which also
 * holds this fragment as its photo refresh listener and calls onNotifyRecy to redraw the grid.
 * Taps reach onItemClick and onItemLongClick through the inner adapter, and the isSelected flag
 * decides between opening PhotoActivity and toggling a row's selection flag. The public selection
 * and delete methods work on the list by index; all of them except clearAllItem use the adapter,
 * so onCreateView must have run before they are called.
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

public class LocalPhotosFragment extends Fragment implements OnRecyItemClickListener,
        LetvApplication.OnNotifyRecyListener {
    private Context mContext;
    private RecyclerView mRecyPhotos;
    /**
     * Replaced in onCreateView by the list the application returns. Every method here reads and
     * edits that list by index, and the adapter's row count is its size.
     */
    private List<PathEntity> entitys = new ArrayList<>();
    private RecyVideoAdater mRecyVideoAdater;
    /**
     * Selection mode: while true, rows show their check mark and a tap toggles a row instead of
     * opening it.
     */
    private boolean isSelected;
    private LetvApplication letvApplication;
    private OnRecyItemSelectedListener onRecyItemSelectedListener;

    public void setOnRecyItemSelectedListener(OnRecyItemSelectedListener onRecyItemSelectedListener) {
        this.onRecyItemSelectedListener = onRecyItemSelectedListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View localPhotosView = inflater.inflate(R.layout.local_photos, container, false);
        // Each new view starts out of selection mode, so no check marks show until
        // setSelected(true) is called.
        isSelected = false;
        mContext = localPhotosView.getContext();
        letvApplication = (LetvApplication) mContext.getApplicationContext();
        entitys = letvApplication.getLocalPhotosPath();
        // This registration happens before the adapter is created, which is why onNotifyRecy
        // checks the adapter for null.
        letvApplication.setOnNotifyRecyListenerLocalPhoto(this);
        mRecyPhotos = (RecyclerView) localPhotosView.findViewById(R.id.recy_local_photos);
        mRecyPhotos.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRecyVideoAdater = new RecyVideoAdater();
        mRecyPhotos.setAdapter(mRecyVideoAdater);
        mRecyVideoAdater.setOnItemClickLitener(this);
        mRecyPhotos.setItemAnimator(new DefaultItemAnimator());

        return localPhotosView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on return, so edits made to the list while another screen was in front
        // appear.
        mRecyVideoAdater.notifyDataSetChanged();
    }

    /**
     * Only clears the flags and does not notify the adapter; the rows show the change at their
     * next rebind, for example after setSelected or onResume.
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
        // The guard comes before either branch, so a click on a row that was already removed
        // neither starts the viewer nor touches the list.
        if (position < 0 || position >= entitys.size()) return;
        if (!isSelected) {// 点击单张图片,浏览大图
            Intent mIntent = new Intent(mContext, PhotoActivity.class);
            mIntent.putExtra("Choose", 1);
            mIntent.putExtra("PhotoIndex", position);
            startActivity(mIntent);
        } else {//选中或反选图片
            PathEntity entity = entitys.get(position);
            entity.setSelected(!entity.isSelected());
            mRecyVideoAdater.notifyItemChanged(position);
        }

    }

    @Override
    public void onItemLongClick(View view, int position) {
        // A long press only enters selection mode; while the mode is already on it does nothing.
        // Like onItemClick, a position of -1 or a stale one past the list end is ignored.
        if (isSelected || position < 0 || position >= entitys.size()) return;
        // Without a registered listener a long press does nothing at all, not even toggling the
        // row.
        if (onRecyItemSelectedListener != null) {
            onRecyItemSelectedListener.onItemSelected();
            PathEntity entity = entitys.get(position);
            entity.setSelected(!entity.isSelected());
            mRecyVideoAdater.notifyItemChanged(position);
        }
    }

    public void deleteSeletedPhotos() {
        // Walks forward and steps i back after each removal, because the later items shift down
        // one index. Example: with rows 1 and 2 selected, deleting row 1 moves the old row 2 to
        // index 1; i-- and then the loop's i++ bring i back to 1, so that row is checked too.
        for (int i = 0; i < entitys.size(); i++) {
            if (entitys.get(i).isSelected()) {
                deletePhotos(i);
                i--;
            }
        }
    }

    /**
     * Only tells the adapter that a row was inserted. The caller must already have put the entity
     * at this index in the list, or the row count and the list disagree.
     */
    public  void  addPhotos(int position){
        mRecyVideoAdater.addData(position);
    }

    public void deletePhotos(int position) {
        if (position < 0 || position >= entitys.size()) return;
        // The list is shrunk before notifyItemRemoved so the adapter's count already matches when
        // RecyclerView next asks for it.
        entitys.remove(position);
        mRecyVideoAdater.removeData(position);
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        // A full refresh is needed because entering or leaving the mode shows or hides the check
        // mark on every row.
        mRecyVideoAdater.notifyDataSetChanged();
    }

    @Override
    public void onNotifyRecy() {
        if (mRecyVideoAdater != null) mRecyVideoAdater.notifyDataSetChanged();
    }


    /**
     * Binds each PathEntity to an item_video row, reading the row count and contents straight from
     * the fragment's entitys and isSelected.
     */
    class RecyVideoAdater extends RecyclerView.Adapter<RecyVideoAdater.RecyViewHolder> {

        private OnRecyItemClickListener mOnItemClickLitener;

        @Override
        public RecyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false));
        }

        public void setOnItemClickLitener(OnRecyItemClickListener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        @Override
        public void onBindViewHolder(final RecyViewHolder holder, int position) {
            holder.tv.setText(entitys.get(position).getTitle());
            File file = new File(entitys.get(position).getFilepath_M());
            if (file.exists()) {
                Glide.with(mContext).load(file).into(holder.img);

            } else {
                // A recycled row drops the previous item's thumbnail.
                Glide.clear(holder.img);
            }
            if (entitys.get(position).isSelected()) {
                // gou_d marks a selected row and gou_u an unselected one. The icon is set on every
                // bind because holders are reused.
                holder.ivSelected.setBackgroundResource(R.mipmap.gou_d);
            } else {
                holder.ivSelected.setBackgroundResource(R.mipmap.gou_u);
            }

            if (isSelected) {
                holder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelected.setVisibility(View.GONE);
            }

            if (mOnItemClickLitener != null) {
                // Listeners are set anew on each bind and read holder.getLayoutPosition() at click
                // time, not the bound position, which goes stale once rows are inserted or removed
                // without a rebind.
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
                        // Returning true consumes the long press, so no ordinary click fires after
                        // it.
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
            ImageView ivPlay, ivSelected;
            ImageView img;

            public RecyViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.tv_video_time);
                ivPlay = (ImageView) itemView.findViewById(R.id.iv_video_play);
                ivSelected = (ImageView) itemView.findViewById(R.id.iv_video_selected);
                img = (ImageView) itemView.findViewById(R.id.img);
                // The shared item_video layout carries a play icon, which photos hide once per
                // holder.
                ivPlay.setVisibility(View.GONE);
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
