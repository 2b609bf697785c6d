/*
 * Shows a photo described by a BeautyEntity inside ClipImageLayout, with its filter and text
 * overlay drawn again, and lets the user choose a crop-box ratio. On confirm, the crop box is
 * first moved relative to the scaled image centred in the layout, because the box is measured in
 * layout coordinates. It is then clipped to that image and divided by the fit scale to give bitmap
 * pixel coordinates. These are returned to the caller with result code BeautyActivity.CUT_PHOTO,
 * while cancel and reset finish without setting a result. The decoded bitmap is recycled in
 * onDestroy.
 */
package com.zalvenix.wificam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenix.wificam.entity.BeautyEntity;
import com.zalvenix.wificam.utils.ImageFilterUtils;
import com.zalvenix.wificam.widget.ClipImageLayout;

import java.io.File;

/**
 * 裁切图片功能
 */
public class CutPictureActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "CutPictureActivity";
    private LinearLayout btnOk;
    private LinearLayout btnCancal;
    private TextView tvReset;
    private TextView tvCutOk;
    private LinearLayout btnFree;
    private LinearLayout btn1_1;
    private LinearLayout btn2_3;
    private LinearLayout btn3_2;
    private LinearLayout btn3_4;
    private LinearLayout btn4_3;
    private ClipImageLayout clipImageLayout;

    /**
     * The bitmap shown for cropping, with filter and text already drawn; its size is the base of
     * every scale. It stays null when the image file is absent, and then confirm does nothing.
     */
    private Bitmap mOldBmp;
    private String imageUrl = "";

    /**
     * Carries the image path, filter, text settings and stored clip offset; replaced by an empty
     * entity when the intent has none.
     */
    private BeautyEntity beautyEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设定全屏模式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cut_picture);
        beautyEntity = (BeautyEntity) getIntent().getSerializableExtra("beautyEntity");
        if (beautyEntity == null) {
            beautyEntity = new BeautyEntity();
        }
        imageUrl = beautyEntity.getBmpPath();
        findViewById();
        setListener();

        //默认选中自由比例
        btnFree.setSelected(true);

    }

    private void findViewById() {

        btnOk = (LinearLayout) findViewById(R.id.btn_cut_ok);
        btnCancal = (LinearLayout) findViewById(R.id.btn_cut_cancel);
        tvReset = (TextView) findViewById(R.id.tv_cut_reset);
        tvCutOk = (TextView) findViewById(R.id.tv_cut_ok);

        btnFree =  (LinearLayout)findViewById(R.id.btn_free);
        btn1_1 = (LinearLayout)findViewById(R.id.btn_1_1);
        btn2_3 =  (LinearLayout)findViewById(R.id.btn_2_3);
        btn3_2 = (LinearLayout) findViewById(R.id.btn_3_2);
        btn3_4 = (LinearLayout) findViewById(R.id.btn_3_4);
        btn4_3 =  (LinearLayout)findViewById(R.id.btn_4_3);

        //裁剪区域布局
        clipImageLayout = (ClipImageLayout) findViewById(R.id.fl_cut);
        File file = new File(imageUrl);
        if (file.exists()){
            //获取图片文件
            mOldBmp = BitmapFactory.decodeFile(imageUrl);
            int width = mOldBmp.getWidth();
            int height = mOldBmp.getHeight();
            // Each ratio says how much the bitmap would have to scale to fill the layout in that
            // direction; the smaller one fits the whole image. E.g. a 1080x1440 layout and a
            // 1920x1080 bitmap give w=0.5625 and h≈1.333, so max=0.5625.
            float w = ((float) clipImageLayout.getWidth()) / width;
            float h = ((float) clipImageLayout.getHeight()) / height;
            float max = w;
            if (w > h) {
                max = h;
            }
            // Order decides what the filter touches: with isLastText the filter runs first and the
            // text is drawn on top unfiltered, otherwise the text is drawn first and then filtered
            // with the image. The text scale is the current fit scale over the one stored in the
            // entity, and its position is the stored clip offset plus the text offset.
            if (beautyEntity.isLastText()) {
                mOldBmp = ImageFilterUtils.filterByType(mOldBmp, beautyEntity.getFilterState());
                mOldBmp = ImageFilterUtils.drawTextToXY(CutPictureActivity.this, mOldBmp, beautyEntity.getText(),
                        beautyEntity.isBold(),beautyEntity.isShadow(), beautyEntity.getTextSize(),
                        beautyEntity.getTextColor(), beautyEntity.getClip_x()+beautyEntity.getTextLeft(),
                        beautyEntity.getClip_y()+beautyEntity.getTextTop(),beautyEntity.getTextWidth(),
                        beautyEntity.getTextHeight(),max / beautyEntity.getMax());
            } else {
                mOldBmp = ImageFilterUtils.drawTextToXY(CutPictureActivity.this, mOldBmp, beautyEntity.getText(),
                        beautyEntity.isBold(),beautyEntity.isShadow(), beautyEntity.getTextSize(),
                        beautyEntity.getTextColor(), beautyEntity.getClip_x()+beautyEntity.getTextLeft(),
                        beautyEntity.getClip_y()+beautyEntity.getTextTop(), beautyEntity.getTextWidth(),
                        beautyEntity.getTextHeight(),max / beautyEntity.getMax());
                mOldBmp = ImageFilterUtils.filterByType(mOldBmp, beautyEntity.getFilterState());
            }
            clipImageLayout.getClipImageView().setImageBitmap(mOldBmp);
        }
    }

    private void setListener() {
        btnOk.setOnClickListener(this);
        btnCancal.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        tvCutOk.setOnClickListener(this);
        btnFree.setOnClickListener(this);
        btn1_1.setOnClickListener(this);
        btn2_3.setOnClickListener(this);
        btn3_2.setOnClickListener(this);
        btn3_4.setOnClickListener(this);
        btn4_3.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the pixel memory at once; the field is cleared so nothing uses the
        // recycled bitmap.
        if (mOldBmp != null) {
            mOldBmp.recycle();
            mOldBmp = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cut_ok:
            case R.id.tv_cut_ok:

                //以下变量是截取图片的位置
                if(mOldBmp != null){
                    //裁剪区域的坐标x
                    int clip_x = clipImageLayout.getClip_x();
                    //裁剪区域的坐标y
                    int clip_y = clipImageLayout.getClip_y();
                    //截取区域的宽度
                    int clip_width = clipImageLayout.getClip_width();
                    //截取区域的高度
                    int clip_height = clipImageLayout.getClip_height();

                    // The same fit scale as when loading is recomputed from the current layout
                    // size, since the crop box is reported in layout coordinates.
                    int width = mOldBmp.getWidth();
                    int height = mOldBmp.getHeight();

                    float w = ((float) clipImageLayout.getWidth()) / width;
                    float h = ((float) clipImageLayout.getHeight()) / height;

                    float max = w;//需要内容缩放的倍数

                    // 裁切的长度不能超过数据原图大小
                    if (w > h) {
                        // Width limits the fit: the scaled image fills the layout height and is
                        // centred horizontally, so only the left and right margins need removing
                        // and clip_y is kept as given. E.g. a 1080x1440 layout and a 1000x2000
                        // bitmap give max=0.72, a 720-wide image, left_x=180 and right_x=900.
                        max = h;
                        int left_x = (clipImageLayout.getWidth() - (int) (width * max)) / 2;//水平方向的边界
                        int right_x = (clipImageLayout.getWidth() - (int) (width * max)) / 2
                                + (int) (width * max);//水平方向的边界

                        // The box is kept if it starts inside the image, ends inside it, or spans
                        // it completely; otherwise it misses the image and a zero-size crop is
                        // returned.
                        if ((clip_x >= left_x && clip_x < right_x)
                                || (clip_x + clip_width > left_x && clip_x
                                + clip_width <= right_x)
                                || clip_x < left_x && clip_x + clip_width > right_x) {
                            if (clip_x + clip_width > right_x) {
                                clip_width = right_x - clip_x;//裁剪宽度不超过图片右边界
                            }

                            // Makes x relative to the image; a box starting left of the image
                            // loses the overhang from its width. E.g. clip_x=100 and width 300
                            // with left_x=180 give clip_x=-80, so the width becomes 220 and clip_x
                            // 0.
                            clip_x = clip_x - left_x;
                            if (clip_x < 0) {
                                clip_width += clip_x;
                                clip_x = 0;
                            }
                        } else {
                            //否则设置裁剪的宽度高度为0
                            clip_width = 0;
                            clip_height = 0;
                        }
                    } else {
                        // Height limits the fit: the image fills the layout width and is centred
                        // vertically, and the same tests are applied to y. E.g. a 1080x1440 layout
                        // and a 1920x1080 bitmap give max=0.5625 and a 607-high image (the cast
                        // drops the .5), so top_y=416 and bottom_y=1023.
                        int top_y = (clipImageLayout.getHeight() - (int) (height * max)) / 2;//垂直方向的边界
                        int bottom_y = (clipImageLayout.getHeight() - (int) (height * max)) / 2
                                + (int) (height * max);//垂直方向的边界

                        Log.i(TAG, "top: " + top_y + ", bottom:" + bottom_y);
                        if ((clip_y >= top_y && clip_y < bottom_y)
                                || (clip_y + clip_height > top_y && clip_y
                                + clip_height <= bottom_y)
                                || clip_y < top_y && clip_y + clip_height > bottom_y) {
                            if (clip_y + clip_height > bottom_y) {
                                clip_height = bottom_y - clip_y;//裁剪高度不超过图片下边界
                            }

                            // As in the horizontal case, y becomes relative to the image and any
                            // part above the image is removed from the height.
                            clip_y = clip_y - top_y;
                            if (clip_y < 0) {
                                clip_height += clip_y;
                                clip_y = 0;
                            }

                        } else {
                            //否则设置裁剪的宽度，高度为0
                            clip_width = 0;
                            clip_height = 0;

                        }

                    }

                    // Dividing by max turns layout pixels into bitmap pixels and the int casts
                    // truncate; e.g. width 220 at max=0.72 becomes 305. clip_max is sent as well,
                    // and control is always 0 here.
                    Intent data = new Intent();
                    data.putExtra("control", 0);
                    data.putExtra("clip_x", (int) (clip_x / max));
                    data.putExtra("clip_y", (int) (clip_y / max));
                    data.putExtra("clip_width", (int) (clip_width / max));
                    data.putExtra("clip_height", (int) (clip_height / max));
                    data.putExtra("clip_max",max);

                    setResult(BeautyActivity.CUT_PHOTO,data);
                    finish();

                }




                break;
            case R.id.btn_cut_cancel:
                finish();
                break;
            // Reset and cancel both close without setResult, so the caller receives a cancelled
            // result.
            case R.id.tv_cut_reset:
                finish();
                break;
            // Each ratio button clears the others, highlights itself and passes its state to the
            // layout: free 0, 1:1 1, 2:3 2, 3:2 3, 3:4 4, 4:3 5.
            case R.id.btn_free://自由
                clearSelected();
                btnFree.setSelected(true);
                clipImageLayout.setScaleState(0);
                break;
            case R.id.btn_1_1:
                clearSelected();
                btn1_1.setSelected(true);
                clipImageLayout.setScaleState(1);
                break;
            case R.id.btn_2_3:
                clearSelected();
                btn2_3.setSelected(true);
                clipImageLayout.setScaleState(2);
                break;
            case R.id.btn_3_2:
                clearSelected();
                btn3_2.setSelected(true);
                clipImageLayout.setScaleState(3);
                break;
            case R.id.btn_3_4:
                clearSelected();
                btn3_4.setSelected(true);
                clipImageLayout.setScaleState(4);
                break;
            case R.id.btn_4_3:
                clearSelected();
                btn4_3.setSelected(true);
                clipImageLayout.setScaleState(5);
                break;
            default:
                break;
        }
    }

    //取消所有选中项
    private void clearSelected(){
        btnFree.setSelected(false);
        btn1_1.setSelected(false);
        btn2_3.setSelected(false);
        btn3_2.setSelected(false);
        btn3_4.setSelected(false);
        btn4_3.setSelected(false);
    }
}
