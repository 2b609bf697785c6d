/*
 * Shows a cropped photo with one colour filter applied and lets the user pick a different filter
 * from a horizontal strip, then hands the chosen filter code back to the caller. onCreate reads a
 * BeautyEntity from the launching intent, decodes and crops its image file, draws its text before
 * or after the stored filter as the entity asks, and displays the result. The strip's adapter
 * reports taps to onItemClick. onItemClick maps the tapped position through filterStates to a
 * filter code and re-renders from mNorBitmap. The confirm button returns the current code as a
 * result, and cancel closes without setting one.
 */
package com.zalvenix.wificam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenix.wificam.entity.BeautyEntity;
import com.zalvenix.wificam.inter.OnRecyItemClickListener;
import com.zalvenix.wificam.utils.ImageFilterUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SpecialEffectsActivity extends Activity implements View.OnClickListener,OnRecyItemClickListener{
    private static final String TAG = "SpecialEffectsActivity";
    private RecyclerView rvFilter;
    private LinearLayout btnCancel;
    private LinearLayout btnOk;
    private RecyVideoAdater rvFlitetAdater;
    private ImageView ivFiliter;
    // 13 is the unfiltered original image
    private int filterState = 13;
    /**
     * Set only when the screen opened on code 13, because the text was then drawn into mNorBitmap
     * itself; onItemClick checks it so that text is not drawn a second time.
     */
    private boolean isOnce = false;
    /**
     * Filter code for each strip position: position i selects filterStates[i], so position 5 gives
     * 12. This array must stay aligned with the adapter's twelve thumbnails and twelve labels.
     */
    private int[] filterStates = {13, 0, 16, 2, 20, 12, 3, 4, 8, 10, 11, 1};
    private BeautyEntity beautyEntity;
    /**
     * Cropped source from which every filter is computed. onCreate draws the text into it, except
     * when isLastText is set and the starting code isn't 13; in that case the text is drawn over
     * each filtered result instead.
     */
    private Bitmap mNorBitmap;
    /**
     * Image currently on screen. With code 13 it is the same object as mNorBitmap.
     */
    private Bitmap mNewBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_special_effects);
        beautyEntity = (BeautyEntity) getIntent().getSerializableExtra("beautyEntity");
        if(null == beautyEntity){
            beautyEntity = new BeautyEntity();
        }
        // The stored code decides both which strip item starts highlighted and which image is
        // rendered first.
        filterState = beautyEntity.getFilterState();
        findViewById();
        setListener();
    }

    private void findViewById(){
        btnCancel = (LinearLayout)findViewById(R.id.btn_special_effects_cancel);
        btnOk = (LinearLayout)findViewById(R.id.btn_special_effects_ok);
        rvFilter = (RecyclerView) findViewById(R.id.rv_filter);
        rvFilter.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        // Finds the strip position that holds the stored code; stored 12 gives index 5. A code
        // absent from filterStates leaves index 0, the original, highlighted.
        int index = 0;
        for(int i=0;i<filterStates.length;i++){
            if(filterState == filterStates[i]) {
                index = i;
                break;
            }
        }
        rvFlitetAdater = new RecyVideoAdater(this,index);
        rvFlitetAdater.setOnItemClickLitener(this);
        rvFilter.setAdapter(rvFlitetAdater);
        rvFilter.setItemAnimator(new DefaultItemAnimator());

        ivFiliter = (ImageView)findViewById(R.id.iv_filter);
        File file = new File(beautyEntity.getBmpPath());
        // If no file exists at the path, both bitmaps stay null, so onItemClick ignores every tap
        // and the preview stays empty.
        if (file.exists()) {
            mNorBitmap = BitmapFactory.decodeFile(beautyEntity.getBmpPath());
            // Cropping happens before any filter or text is applied, so both act only on the clip
            // rectangle.
            mNorBitmap = ImageFilterUtils.clip(mNorBitmap,beautyEntity.getClip_x(),beautyEntity.getClip_y(),beautyEntity.getClip_width(),beautyEntity.getClip_height());
            // Original selected: the text is drawn once into the source, and the source is also
            // what is displayed.
            if(filterState == 13){
                isOnce = true;
                mNorBitmap = ImageFilterUtils.drawTextToXY(this,mNorBitmap,beautyEntity.getText(),beautyEntity.isBold(),beautyEntity.isShadow(),beautyEntity.getTextSize(),beautyEntity.getTextColor(),beautyEntity.getTextLeft(),beautyEntity.getTextTop(),beautyEntity.getTextWidth(),beautyEntity.getTextHeight(), beautyEntity.getMax());
                mNewBitmap = mNorBitmap;
            }else{
                // isLastText means the text sits above the filter, so the filter runs first.
                // Otherwise the text is drawn into the source and gets filtered along with it.
                if(beautyEntity.isLastText()){
                    mNewBitmap = ImageFilterUtils.filterByType(mNorBitmap, filterState);
                    mNewBitmap = ImageFilterUtils.drawTextToXY(this,mNewBitmap,beautyEntity.getText(),beautyEntity.isBold(),beautyEntity.isShadow(),beautyEntity.getTextSize(),beautyEntity.getTextColor(),beautyEntity.getTextLeft(),beautyEntity.getTextTop(),beautyEntity.getTextWidth(),beautyEntity.getTextHeight(), beautyEntity.getMax());
                }else{
                    mNorBitmap = ImageFilterUtils.drawTextToXY(this,mNorBitmap,beautyEntity.getText(),beautyEntity.isBold(),beautyEntity.isShadow(),beautyEntity.getTextSize(),beautyEntity.getTextColor(),beautyEntity.getTextLeft(),beautyEntity.getTextTop(),beautyEntity.getTextWidth(),beautyEntity.getTextHeight(), beautyEntity.getMax());
                    mNewBitmap = ImageFilterUtils.filterByType(mNorBitmap, filterState);
                }
            }
            ivFiliter.setImageBitmap(mNewBitmap);
        }
    }

    private void setListener(){
        btnCancel.setOnClickListener(SpecialEffectsActivity.this);
        btnOk.setOnClickListener(SpecialEffectsActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != mNorBitmap) {
            mNorBitmap.recycle();
            mNorBitmap = null;
        }
        if(null != mNewBitmap) {
            mNewBitmap.recycle();
            mNewBitmap = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_special_effects_cancel:
                finish();
                break;
            // Returns the current code under key filterState with result code
            // BeautyActivity.FILTER_PHOTO. The cancel branch finishes without setting any result.
            case R.id.btn_special_effects_ok:
                Intent filterIntent = new Intent();
                filterIntent.putExtra("filter",true);
                filterIntent.putExtra("filterState",filterState);
                setResult(BeautyActivity.FILTER_PHOTO,filterIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores out-of-range positions and taps that arrive before the image loaded. Tapping the
        // filter that is already active redraws nothing.
        if(position >= 0 && position < filterStates.length && null != mNewBitmap && null != mNorBitmap) {
            if (filterState != filterStates[position]) {
                filterState = filterStates[position];
                if (filterState == 13) {
                    // Original selected: the source is shown directly. Text is added only when
                    // isLastText is set and onCreate did not already draw it into the source.
                    mNewBitmap = mNorBitmap;
                    if (beautyEntity.isLastText() && !isOnce) {
                        mNewBitmap = ImageFilterUtils.drawTextToXY(this, mNewBitmap, beautyEntity.getText(), beautyEntity.isBold(), beautyEntity.isShadow(), beautyEntity.getTextSize(), beautyEntity.getTextColor(), beautyEntity.getTextLeft(), beautyEntity.getTextTop(), beautyEntity.getTextWidth(), beautyEntity.getTextHeight(), beautyEntity.getMax());
                    }
                } else {
                    // Each filter is recomputed from mNorBitmap, so filters never stack: choosing
                    // 0 and then 16 gives filter 16 of the source, not filter 16 of the 0 result.
                    if (beautyEntity.isLastText() && !isOnce) {
                        mNewBitmap = ImageFilterUtils.filterByType(mNorBitmap, filterStates[position]);
                        mNewBitmap = ImageFilterUtils.drawTextToXY(this, mNewBitmap, beautyEntity.getText(), beautyEntity.isBold(), beautyEntity.isShadow(), beautyEntity.getTextSize(), beautyEntity.getTextColor(), beautyEntity.getTextLeft(), beautyEntity.getTextTop(), beautyEntity.getTextWidth(), beautyEntity.getTextHeight(), beautyEntity.getMax());
                    } else {
                        mNewBitmap = ImageFilterUtils.filterByType(mNorBitmap, filterStates[position]);
                    }
                }
                ivFiliter.setImageBitmap(mNewBitmap);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Adapter for the filter strip. Each row takes its thumbnail and label from parallel arrays,
     * and layoutPosition records which row is highlighted.
     */
    class RecyVideoAdater extends RecyclerView.Adapter<RecyVideoAdater.RecyViewHolder> {
        private Context mContext;
        /**
         * Highlighted row. It starts at the index computed from the stored code and moves with
         * each tap.
         */
        private int layoutPosition;
        private OnRecyItemClickListener mOnItemClickLitener;

        private int[] imageFilter = new int[]{R.mipmap.effects_01,R.mipmap.lomo,R.mipmap.dipain,
                R.mipmap.huaijiu,R.mipmap.fugu,R.mipmap.yese,R.mipmap.gete,R.mipmap.ruihua,
                R.mipmap.lanman,R.mipmap.effects_10,R.mipmap.effects_11,R.mipmap.effects_12};
        /**
         * Labels in strip order. getItemCount uses this array's length, so imageFilter and the
         * activity's filterStates must be at least as long.
         */
        private String[] textFilter = new String[]{"原图", "LOMO", "反色", "怀旧", "复古","夜色","哥特",
                "锐化", "浪漫","春天","梦旅","黑白"};
        public RecyVideoAdater(Context context,int position) {
            this.mContext = context;
            this.layoutPosition = position;
        }

        @Override
        public RecyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyViewHolder(LayoutInflater.from(
                    mContext).inflate(R.layout.item_filter, parent, false));
        }

        public void setOnItemClickLitener(OnRecyItemClickListener onItemClickListener) {
            this.mOnItemClickLitener = onItemClickListener;
        }
        class RecyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layouFileter;
            TextView tvFitlerItem;
            ImageView ivFitlerItem;

            public RecyViewHolder(View itemView) {
                super(itemView);
                layouFileter = (LinearLayout)itemView.findViewById(R.id.layout_filter_item);
                tvFitlerItem = (TextView)itemView.findViewById(R.id.tv_filter_item);
                ivFitlerItem = (ImageView)itemView.findViewById(R.id.iv_filter_item);
            }
        }

        @Override
        public void onBindViewHolder(final RecyViewHolder holder, int position) {
            Picasso.with(mContext).load(imageFilter[position]).into(holder.ivFitlerItem);
            holder.tvFitlerItem.setText(textFilter[position]);
            // Clears the selection first because a reused holder may still carry the highlight of
            // another row; the highlight is set again below only for layoutPosition.
            holder.layouFileter.setSelected(false);

            // Rows get a click handler only if a listener was set before they were bound.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves the highlight to the tapped row and rebinds all rows so the
                        // previous highlight clears, then forwards the position to the activity.
                        layoutPosition = holder.getLayoutPosition();
                        notifyDataSetChanged();
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView,pos);
                    }
                });
            }

            if (layoutPosition == position) {
                holder.layouFileter.setSelected(true);
            }
        }

        @Override
        public int getItemCount() {
            return textFilter.length;
        }
    }
}
