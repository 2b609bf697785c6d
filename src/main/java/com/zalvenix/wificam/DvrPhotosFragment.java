/*
 * Shows the photo entries held by LetvApplication in a two-column grid, and either opens a photo
 * viewer on a tap or toggles a check mark when selection mode is on. onCreateView takes the list
 * from getDvrPhotosPath and registers the fragment as the photo notify listener, so the
 * application can refresh the grid through onNotifyRecy; onDestroyView unregisters it. The inner
 * adapter reads entitys directly and reports taps back to the fragment, which uses isSelected to
 * choose between viewing and toggling. A host turns selection mode on or off with setSelected, and
 * can check, uncheck or delete entries.
 */
package com.zalvenix.wificam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DvrPhotosFragment extends Fragment implements OnRecyItemClickListener, LetvApplication.OnNotifyRecyListener {
    private LetvApplication letvApplication;
    private List<PathEntity> entitys = new ArrayList<>();
    private RecyclerView mRecyVideo;
    private RecyVideoAdater mRecyVideoAdater;
    private Context mContext;
    private int getNetworkSourceIndex = 0;
    /**
     * True while selection mode is on. It decides whether check marks are visible and whether a
     * tap toggles an entry instead of opening it. Each new view resets it to false.
     */
    private boolean isSelected;
    /**
     * A long click never sets isSelected itself; after view creation only setSelected changes the
     * mode.
     */
    private OnRecyItemSelectedListener onRecyItemSelectedListener;

    public void setOnRecyItemSelectedListener(OnRecyItemSelectedListener onRecyItemSelectedListener) {
        this.onRecyItemSelectedListener = onRecyItemSelectedListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View dvrPhotosView = inflater.inflate(R.layout.dvr_photos, container, false);
        isSelected = false;
        mContext = dvrPhotosView.getContext();
        letvApplication = (LetvApplication) mContext.getApplicationContext();
        // From here on, every read and removal goes to the list the application returns, not to
        // the empty list created with the field.
        entitys = letvApplication.getDvrPhotosPath();
        // Registered before the adapter exists, which is why onNotifyRecy checks the adapter for
        // null. onDestroyView clears it, so the application stops calling a fragment that has no
        // view.
        letvApplication.setOnNotifyRecyListenerPhoto(this);
        mRecyVideo = (RecyclerView) dvrPhotosView.findViewById(R.id.recy_dvr_photos_video);
        mRecyVideo.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRecyVideoAdater = new RecyVideoAdater();
        mRecyVideo.setAdapter(mRecyVideoAdater);
        mRecyVideoAdater.setOnItemClickLitener(this);
        mRecyVideo.setItemAnimator(new DefaultItemAnimator());
        return dvrPhotosView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A full rebind on resume picks up entry changes made while another screen was in front.
        mRecyVideoAdater.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        letvApplication.setOnNotifyRecyListenerPhoto(null);
    }

    /**
     * Unchecks every entry without notifying the adapter, so old check marks stay on screen until
     * the next rebind, such as one from setSelected or onResume.
     */
    public void clearAllItem() {
        for (PathEntity entity : entitys
                ) {
            entity.setSelected(false);
        }
    }

    public void selectedAllItem() {
        for (PathEntity entity : entitys
                ) {
            entity.setSelected(true);
        }
        mRecyVideoAdater.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {

        // getLayoutPosition can return -1 (NO_POSITION) or a stale index, so both are rejected
        // here.
        if (position >= 0 && position < entitys.size()) {
            if (!isSelected) {
                Intent intent = new Intent(mContext, PhotoActivity.class);
                intent.putExtra("Choose", 0);
                intent.putExtra("PhotoIndex", position);
                startActivity(intent);
            } else {
                PathEntity entity = entitys.get(position);
                // Toggles only the tapped entry and redraws just that cell.
                entity.setSelected(!entity.isSelected());
                mRecyVideoAdater.notifyItemChanged(position);
            }
        }

    }

    @Override
    public void onItemLongClick(View view, int position) {
        // A long click outside selection mode reports to the listener and toggles the pressed
        // item; it does nothing if no listener is set or the position is out of range.
        if (!isSelected && onRecyItemSelectedListener != null && position >= 0 && position < entitys.size()) {
            onRecyItemSelectedListener.onItemSelected();
            PathEntity entity = entitys.get(position);
            entity.setSelected(!entity.isSelected());
            mRecyVideoAdater.notifyItemChanged(position);
        }
    }

    /**
     * Binds entitys by position and sends every tap and long press to the registered
     * OnRecyItemClickListener.
     */
    class RecyVideoAdater extends RecyclerView.Adapter<RecyVideoAdater.RecyViewHolder> {

        private OnRecyItemClickListener mOnItemClickLitener;

        @Override
        public RecyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyViewHolder holder = new RecyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false));
            return holder;
        }

        public void setOnItemClickLitener(OnRecyItemClickListener onItemClickListener) {
            mOnItemClickLitener = onItemClickListener;
        }

        @Override
        public void onBindViewHolder(final RecyViewHolder holder, int position) {
            holder.tv.setText(entitys.get(position).getTitle());
            // Picasso loads the thumbnail path asynchronously and scales it to 300 by 200 before
            // it goes into the cell.
            Picasso.with(mContext).load(entitys.get(position).getThunbPath()).resize(300, 200).into(holder.img);
            // The entry's own flag picks the check mark image, while the fragment-wide mode
            // decides whether the mark is shown at all.
            if (entitys.get(position).isSelected()) {
                holder.ivSelected.setBackgroundResource(R.mipmap.gou_d);
            } else {
                holder.ivSelected.setBackgroundResource(R.mipmap.gou_u);
            }
            if (isSelected) {
                holder.ivSelected.setVisibility(View.VISIBLE);
            } else {
                holder.ivSelected.setVisibility(View.GONE);
            }
            // Click handlers are attached only if a listener was set before the cell was bound.
            // The fragment sets it right after setAdapter, ahead of the first layout pass.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens rather than captured at bind
                        // time, so the tap still maps to the right row after insertions or
                        // removals.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        // Returning true consumes the long press, so no ordinary click follows it.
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
         * Only notifies the adapter. The caller must already have inserted the entry at this
         * position in the application's list, or the item count will not match the notifications.
         */
        public void addData(int position) {
            notifyItemInserted(position);

        }

        /**
         * Only notifies the adapter, so the entry must already be gone from entitys, as
         * deletePhotos ensures.
         */
        public void removeData(int position) {

            notifyItemRemoved(position);

        }

        class RecyViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            ImageView img;
            ImageView ivPlay;
            ImageView ivSelected;

            public RecyViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.tv_video_time);
                ivPlay = (ImageView) itemView.findViewById(R.id.iv_video_play);
                ivSelected = (ImageView) itemView.findViewById(R.id.iv_video_selected);
                img = (ImageView) itemView.findViewById(R.id.img);
                // The shared item layout has a play icon, which photo cells always hide.
                ivPlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Downloads and decodes an image with a blocking GET. It returns null on any response other
     * than 200 or on any exception, including a malformed URL or a stream that cannot be decoded.
     */
    private Bitmap getUrlImage(String urlPath) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlPath);
            if (url != null) {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // 获取连接请求设置
                conn.setDoInput(true);
                // 返回数据
                if (conn.getResponseCode() == 200) { //响应码
                    InputStream inputStream = conn.getInputStream(); //以流的形式读取
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void deleteSeletedPhotos() {
        // After each removal, i steps back so the entry that shifted into slot i is checked next.
        // For [A*, B*, C]: A is removed and i returns to 0, B is removed and i returns to 0, then
        // C is kept and the loop ends at size 1.
        for (int i = 0; i < entitys.size(); i++) {
            if (entitys.get(i).isSelected()) {
                deletePhotos(i);
                i = i - 1;
            }
        }
    }

    public void addPhotos(int position) {
        mRecyVideoAdater.addData(position);
    }

    public void deletePhotos(int position) {

        if (position >= 0 && position < entitys.size()) {
            // Removing from the list before notifying keeps getItemCount consistent with the
            // removal animation.
            entitys.remove(position);
            mRecyVideoAdater.removeData(position);
        }
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
        // Every cell's check mark visibility depends on the mode, so the whole grid is rebound.
        mRecyVideoAdater.notifyDataSetChanged();

    }

    @Override
    public void onNotifyRecy() {
        if (mRecyVideoAdater != null) {
            mRecyVideoAdater.notifyDataSetChanged();
        }
    }
}
