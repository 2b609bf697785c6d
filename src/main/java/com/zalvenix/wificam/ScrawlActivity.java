/*
 * Lets the user lay text over a photo and returns where and how that text sits in the photo's own
 * pixels. The photo path, clip rectangle, filter and text style arrive in a BeautyEntity extra,
 * and the image is prepared once when the activity is created. The two switches write bold and
 * shadow into both the text layout and the entity. Tapping the text opens AddTextActivity, whose
 * result replaces strText. OK scales the text box from screen pixels to bitmap pixels and finishes
 * with result code BeautyActivity.TEXT_PHOTO; Cancel finishes without setting a result.
 */
package com.zalvenix.wificam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvenix.wificam.entity.BeautyEntity;
import com.zalvenix.wificam.utils.ImageFilterUtils;
import com.zalvenix.wificam.widget.AddTextLayout;

import java.io.File;

public class ScrawlActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ScrawlActivity";
    /**
     * Request code for AddTextActivity, and also the only result code that onActivityResult
     * accepts.
     */
    public static final int ADD_TEXT = 200;
    private LinearLayout btnCancel;
    private LinearLayout btnOk;
    private ImageView imageView;
    private Bitmap mCurBitmap;
    private AddTextLayout textView;
    private String strText = "";
    private SwitchCompat cutiSwitchCompat;
    private SwitchCompat yinyingSwitchCompat;
    private BeautyEntity beautyEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scrawl);
        beautyEntity = (BeautyEntity)getIntent().getSerializableExtra("beautyEntity");
        // Without the extra, a blank entity is used, so every later getter returns its defaults.
        if(beautyEntity == null) {
            beautyEntity = new BeautyEntity();
        }
        // Views are looked up before setListener runs, and setListener runs before the switches
        // are set, so a checked value fires its listener and applies the style to the text layout
        // too.
        findViewById();
        setListener();
        // The switches show the bold and shadow that OK hands back.
        cutiSwitchCompat.setChecked(beautyEntity.isBold());
        yinyingSwitchCompat.setChecked(beautyEntity.isShadow());
    }

    private void findViewById() {
        btnCancel = (LinearLayout) findViewById(R.id.btn_scrawl_cancel);
        btnOk = (LinearLayout) findViewById(R.id.btn_scrawl_ok);
        textView = (AddTextLayout) findViewById(R.id.tv_add_scrawl);
        imageView = (ImageView) findViewById(R.id.iv_scrawl);
        cutiSwitchCompat = (SwitchCompat) findViewById(R.id.cuti_switchCompat);
        yinyingSwitchCompat = (SwitchCompat) findViewById(R.id.yinying_switchCompat);

        // The image is decoded, clipped to the stored rectangle, then filtered, in that order. If
        // the file is absent, nothing is shown, mCurBitmap stays null and OK does nothing.
        File file = new File(beautyEntity.getBmpPath());
        if(file.exists()) {
            mCurBitmap = BitmapFactory.decodeFile(beautyEntity.getBmpPath());
            mCurBitmap = ImageFilterUtils.clip(mCurBitmap,beautyEntity.getClip_x(),beautyEntity.getClip_y()
                    ,beautyEntity.getClip_width(),beautyEntity.getClip_height());
            mCurBitmap = ImageFilterUtils.filterByType(mCurBitmap,beautyEntity.getFilterState());

            imageView.setImageBitmap(mCurBitmap);

        }
    }

    private void setListener() {
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        textView.setOnTVClickListener(new AddTextLayout.OnTVClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScrawlActivity.this, AddTextActivity.class);
                // The editor opens with the current text, and its answer comes back in
                // onActivityResult.
                intent.putExtra("addText",strText);
                startActivityForResult(intent,ADD_TEXT);
            }
        });
        cutiSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The style is applied before the text is set again, and the entity keeps the
                // choice so the OK result can return it.
                textView.setBold(isChecked);
                textView.setScrawlText(textView.getText().toString());
                beautyEntity.setBold(isChecked);
            }
        });
        yinyingSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                textView.setShadow(isChecked);
                textView.setScrawlText(textView.getText().toString());
                beautyEntity.setShadow(isChecked);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a missing file, in which case no bitmap was decoded.
        if(mCurBitmap != null) {
            mCurBitmap.recycle();
            mCurBitmap = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_scrawl_cancel:
                finish();
                break;
            case R.id.btn_scrawl_ok:
                if(mCurBitmap == null) break;
                // The code treats the image as scaled by the smaller of the two ratios and
                // centred, so spare space lies on one axis only. For example, a 1000x500 bitmap in
                // an 800x600 view gives ratioWidth 0.8 and ratioHeight 1.2, so ratio is 0.8 and
                // the drawn image is 800x400.
                int width = mCurBitmap.getWidth();
                int height = mCurBitmap.getHeight();
                int scrawlLeft = textView.getScrawlLeft();
                int scrawlTop = textView.getScrawlTop();
                float ratioWidth = imageView.getWidth() * 1.0f / width;
                float ratioHeight = imageView.getHeight() * 1.0f / height;

                float ratio = ratioWidth;
                // When width fits with room to spare, the margin is horizontal, and half of
                // textView's spare width is taken off the left edge. Otherwise it is vertical: in
                // the example, a 600-high textView gives top (600 - 400) / 2 = 100, subtracted
                // from scrawlTop.
                if(ratioWidth > ratioHeight) {
                    ratio = ratioHeight;
                    int left = (textView.getWidth() - (int)(width * ratio)) / 2;
                    scrawlLeft = scrawlLeft - left;
                } else {
                    int top = (textView.getHeight() - (int)(height * ratio)) / 2;
                    scrawlTop = scrawlTop - top;
                }
                Intent scrawlIntent = new Intent();
                scrawlIntent.putExtra("addText",strText);
                // Dividing by ratio turns screen pixels into bitmap pixels. With ratio 0.8, a 40
                // px text size becomes 50 and a left of 160 becomes 200; the int casts truncate.
                scrawlIntent.putExtra("addTextSize",(int)(textView.getTextSize() / ratio));
                scrawlIntent.putExtra("addTextColor",textView.getCurrentTextColor());
                scrawlIntent.putExtra("addTextViewLeft",(int)(scrawlLeft / ratio));
                scrawlIntent.putExtra("addTextViewTop",(int)(scrawlTop / ratio));
                scrawlIntent.putExtra("addTextViewWidth",(int)(textView.getScrawlWidth() / ratio));
                scrawlIntent.putExtra("addTextViewHeight",(int)(textView.getScrawlHeight() / ratio));
                scrawlIntent.putExtra("addTextViewBold",beautyEntity.isBold());
                scrawlIntent.putExtra("addTextViewShadow",beautyEntity.isShadow());
                // Max is passed back unchanged from the entity.
                scrawlIntent.putExtra("addTextViewMax",beautyEntity.getMax());
                setResult(BeautyActivity.TEXT_PHOTO,scrawlIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode, so the text is taken only when AddTextActivity finishes with
        // ADD_TEXT as its result; any other result, including a cancel, leaves strText as it was.
        switch (resultCode) {
            case ADD_TEXT:
                String str = data.getStringExtra("addText");
                Log.i(TAG, "onActivityResult: str");
                strText = str;
                textView.setScrawlText(str);
                break;
        }
    }
}
