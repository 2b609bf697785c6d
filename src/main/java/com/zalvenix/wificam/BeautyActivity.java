/*
 * Edits one JPEG named by the "imageUrl" extra. It picks a free "_b<n>.jpg" save path beside the
 * source, decodes the original once into mOldBmp and shows an edited copy in curBmp. Crop, filter
 * and text are each chosen in a child activity, which receives the current BeautyEntity and
 * returns parameters. onActivityResult records them in the entity and rebuilds curBmp from
 * mOldBmp: clip first, then filter and text in the order the entity records. Save writes curBmp to
 * the chosen path and closes.
 */
package com.zalvenix.wificam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvenix.wificam.entity.BeautyEntity;
import com.zalvenix.wificam.utils.FileUtils;
import com.zalvenix.wificam.utils.ImageFilterUtils;
import com.zalvenix.wificam.widget.CustomToast;

import java.io.File;

/**
 * Results reach the caller under CUT_PHOTO, with the entity in the "beautyEntity" extra.
 */
public class BeautyActivity extends AppCompatActivity implements View.OnClickListener {

	private LinearLayout btnBack;
	private LinearLayout btnSave;
	private LinearLayout btnCut;
	private LinearLayout btnEffects;
	private LinearLayout btnFont;
	private ImageView ivPhoto;
	/**
	 * These codes launch the child activities and also come back as their result codes;
	 * onActivityResult dispatches on the result code only and ignores the request code.
	 */
	public final static int CUT_PHOTO = 200;
	public final static int FILTER_PHOTO = 201;
	public final static int TEXT_PHOTO = 202;
	/**
	 * Source path from the intent; beautyUrl is the target path worked out in onCreate and written
	 * on save.
	 */
	private String imageUrl = "";
	private String beautyUrl = "";
	/**
	 * Filter id handed to ImageFilterUtils.filterByType through the entity; a returned filter
	 * equal to it is ignored.
	 */
	private int filterState = 13;

	private BeautyEntity beautyEntity;

	/**
	 * Image on screen and what save writes; each edit rebuilds it from mOldBmp.
	 */
	private Bitmap curBmp;

	/**
	 * Unedited original, reloaded from saveFile in onActivityResult when it is null.
	 */
	private Bitmap mOldBmp;

	private final String saveFile = "OldBmp.txt";

	/**
	 * Size of the original, kept so getBmpFromFile can rebuild mOldBmp at the same dimensions.
	 */
	private int imgWidth;
	private int imgHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty);
		imageUrl = getIntent().getStringExtra("imageUrl");
		btnBack = (LinearLayout) findViewById(R.id.btn_beauty_photos_back);
		btnSave = (LinearLayout) findViewById(R.id.btn_beauty_photos_save);
		btnCut = (LinearLayout) findViewById(R.id.btn_cut);
		btnEffects = (LinearLayout) findViewById(R.id.btn_effects);
		btnFont = (LinearLayout) findViewById(R.id.btn_font);
		ivPhoto = (ImageView) findViewById(R.id.beauty_photo);
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCut.setOnClickListener(this);
		btnEffects.setOnClickListener(this);
		btnFont.setOnClickListener(this);
		File photoFile = new File(imageUrl);
		if (photoFile.exists()) {
			// The path must contain ".jpg" in any case; folder and name are kept as given,
			// e.g. "/x/IMG_1.JPG" gives "/x/IMG_1".
			beautyUrl = imageUrl.substring(0,
					imageUrl.toLowerCase().lastIndexOf(".jpg"));
			Log.i("12", "beautyUrl: " + beautyUrl);
			// Only a name ending in "_b" and digits is an earlier edit: "/x/img_beach" gets "_b".
			if (!beautyUrl.matches(".*_b\\d*"))
				beautyUrl = beautyUrl + "_b";
			// Index just past the suffix: for "/x/a_b3" lastIndexOf gives 4, so start is 6 and "3"
			// is parsed with beaPath "/x/a_b"; for "/x/a_b" start equals the length and numbering
			// begins at 1.
			int start = beautyUrl.lastIndexOf("_b") + 2;
			int beaIdex = 1;
			String beaPath = beautyUrl;
			if (start < beautyUrl.length()) {
				beaIdex = Integer.parseInt(beautyUrl.substring(start));
				beaPath = beautyUrl.substring(0, start);
			}
			// find the first "_b<n>.jpg" name that is not taken yet
			String filePath = beaPath + beaIdex + ".jpg";
			File beaFile = new File(filePath);
			// Editing "/x/a_b3.jpg" itself starts at 3, finds that name taken and moves on to
			// "/x/a_b4.jpg" if it is free.
			while (beaFile.exists()) {
				beaIdex++;
				filePath = beaPath + beaIdex + ".jpg";
				beaFile = new File(filePath);
			}
			beautyUrl = filePath;
			Log.i("12", "beautyUrl: " + beautyUrl);

			mOldBmp = BitmapFactory.decodeFile(imageUrl);
			// The copy replaces the decoded bitmap, and the same saveFile name is what
			// onActivityResult reads back with getBmpFromFile.
			mOldBmp = ImageFilterUtils.copy(mOldBmp, saveFile);
			imgWidth = mOldBmp.getWidth();
			imgHeight = mOldBmp.getHeight();
			curBmp = mOldBmp;
			ivPhoto.setImageBitmap(curBmp);
			// Runs after mOldBmp is set, because initOriginalImageData reads its width and height.
			this.initOriginalImageData();
		}
	}

	/**
	 * With an existing source file the entity is built from the path, filterState and the
	 * original's size, so mOldBmp must already be decoded; otherwise a default entity gets only
	 * filterState.
	 */
	public void initOriginalImageData() {
		File photoFile = new File(imageUrl);
		if (photoFile.exists())
			this.beautyEntity = new BeautyEntity(imageUrl, filterState, 0, 0,
					mOldBmp.getWidth(), mOldBmp.getHeight(), "", 0, 0, 0, 0, 0,
					0, false, false, false, 1);
		else {
			this.beautyEntity = new BeautyEntity();
			beautyEntity.setFilterState(filterState);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mOldBmp != null) {
			mOldBmp.recycle();
			mOldBmp = null;
		}
		if (curBmp != null) {
			curBmp.recycle();
			curBmp = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key returns CUT_PHOTO with an empty Intent, so the caller gets no beautyEntity,
		// and the key counts as handled; other keys go to the superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(CUT_PHOTO, new Intent());
			finish();
		} else
			flag = super.onKeyUp(keyCode, event);
		return flag;
	}

	@Override
	public void onClick(View v) {
		// One Intent serves both as this activity's result and as the launch intent for a child.
		Intent data = new Intent();
		if (beautyEntity == null)
			initOriginalImageData();
		Bundle bundle = new Bundle();
		bundle.putSerializable("beautyEntity", beautyEntity);
		data.putExtras(bundle);
		// Set before the switch so back and save both return the entity; save then adds
		// "beautyUrl" and "isBeauty" to this same Intent object before finishing.
		setResult(CUT_PHOTO, data);
		switch (v.getId()) {
		case R.id.btn_beauty_photos_back:
			finish();
			break;
		case R.id.btn_beauty_photos_save:
			// With no image nothing happens; if the write fails a toast is shown and the activity
			// stays open.
			if (curBmp != null) {
				if (FileUtils.saveBitmap(curBmp, beautyUrl)) {
					CustomToast.showToast(this, "保存成功", 1000);
					data.putExtra("beautyUrl", beautyUrl);
					data.putExtra("isBeauty", true);
					finish();
				} else {
					CustomToast.showToast(this, "保存失败", 1000);
				}
			}
			break;
		case R.id.btn_cut:
			// Crop and effects need the original; the text editor is started regardless.
			if (mOldBmp != null) {
				data.setClass(this, CutPictureActivity.class);
				startActivityForResult(data, CUT_PHOTO);
			}
			break;
		case R.id.btn_effects:
			if (mOldBmp != null) {
				data.setClass(this, SpecialEffectsActivity.class);
				startActivityForResult(data, FILTER_PHOTO);
			}
			break;
		case R.id.btn_font:
			data.setClass(this, ScrawlActivity.class);
			startActivityForResult(data, TEXT_PHOTO);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When mOldBmp is gone it is rebuilt from saveFile at the recorded size; if that also
		// fails the result is dropped.
		if (mOldBmp == null) {
			Log.i("test", "get mOldBmp");
			mOldBmp = ImageFilterUtils.getBmpFromFile(saveFile, imgWidth,
					imgHeight);
			if (mOldBmp == null) {
				Log.i("test", "mOldBmp is null");
				return;
			}
		}
		switch (resultCode) {
		case CUT_PHOTO:
			// control 0 applies a crop box and 1 resets to the full image; any other value, such
			// as the default -1, changes nothing.
			int control = data.getIntExtra("control", -1);
			float clip_max = data.getFloatExtra("clip_max", 1);
			if (control == 0) {
				int clip_x = data.getIntExtra("clip_x", 0);
				int clip_y = data.getIntExtra("clip_y", 0);
				int clip_width = data.getIntExtra("clip_width", 0);
				int clip_height = data.getIntExtra("clip_height", 0);
				// A box is applied only with positive width and height and a non-negative origin.
				if (clip_height > 0 && clip_width > 0 && clip_x >= 0
						&& clip_y >= 0) {
					// 剪切
					if (beautyEntity == null)
						initOriginalImageData();
					// Text position is kept relative to the crop origin, so it moves to the new
					// one: old clip_x 0, textLeft 50 and new clip_x 20 give textLeft 30.
					beautyEntity.setTextLeft(beautyEntity.getClip_x()
							+ beautyEntity.getTextLeft() - clip_x);
					beautyEntity.setTextTop(beautyEntity.getClip_y()
							+ beautyEntity.getTextTop() - clip_y);
					// The stored max becomes clip_max divided by its previous value: previous 2
					// and clip_max 4 give 2.
					beautyEntity.setMax(clip_max / beautyEntity.getMax());
					beautyEntity.setClip_x(clip_x);
					beautyEntity.setClip_y(clip_y);
					beautyEntity.setClip_width(clip_width);
					beautyEntity.setClip_height(clip_height);
					curBmp = clipImage(mOldBmp);

					// Filter and text are replayed in the order the entity records; after a text
					// edit the filter goes first and the text is drawn on top.
					if (beautyEntity.isLastText()) {
						curBmp = filterImage(curBmp);
						curBmp = addImageText(curBmp);
					} else {
						curBmp = addImageText(curBmp);
						curBmp = filterImage(curBmp);
					}
					ivPhoto.setImageBitmap(curBmp);
				}
			}
			// 还原
			if (control == 1) {
				if (beautyEntity == null)
					initOriginalImageData();
				// Reset adds the old crop origin back, turning the text position into full-image
				// coordinates: clip_x 20 and textLeft 30 give 50.
				beautyEntity.setTextLeft(beautyEntity.getClip_x()
						+ beautyEntity.getTextLeft());
				beautyEntity.setTextTop(beautyEntity.getClip_y()
						+ beautyEntity.getTextTop());
				beautyEntity.setMax(clip_max / beautyEntity.getMax());
				beautyEntity.setClip_x(0);
				beautyEntity.setClip_y(0);
				beautyEntity.setClip_width(mOldBmp.getWidth());
				beautyEntity.setClip_height(mOldBmp.getHeight());
				if (beautyEntity.isLastText()) {
					curBmp = filterImage(mOldBmp);
					curBmp = addImageText(curBmp);
				} else {
					curBmp = addImageText(mOldBmp);
					curBmp = filterImage(curBmp);
				}
				ivPhoto.setImageBitmap(curBmp);
			}
			break;
		case FILTER_PHOTO:
			boolean filter = data.getBooleanExtra("filter", false);
			if (filter) {
				int fstate = data.getIntExtra("filterState", -1);
				// -1 means no filter id came back; choosing the current filter again causes no
				// re-render.
				if (fstate != -1 && fstate != filterState) {
					// 滤镜
					filterState = fstate;
					if (beautyEntity == null)
						initOriginalImageData();
					beautyEntity.setFilterState(filterState);
					// A new filter is applied over the text, so later crops also draw text before
					// filtering.
					beautyEntity.setLastText(false);
					curBmp = clipImage(mOldBmp);
					curBmp = addImageText(curBmp);
					curBmp = filterImage(curBmp);
					ivPhoto.setImageBitmap(curBmp);
				}
			}
			break;
		case TEXT_PHOTO:
			// Missing extras fall back to null text, zero size, color and box, and max 1.
			String addText = data.getStringExtra("addText");
			int addTextSize = data.getIntExtra("addTextSize", 0);
			int addTextColor = data.getIntExtra("addTextColor", 0);
			int addTextViewLeft = data.getIntExtra("addTextViewLeft", 0);
			int addTextViewTop = data.getIntExtra("addTextViewTop", 0);
			int addTextViewWidth = data.getIntExtra("addTextViewWidth", 0);
			int addTextViewHeight = data.getIntExtra("addTextViewHeight", 0);
			boolean addTextViewBold = data.getBooleanExtra("addTextViewBold",
					false);
			boolean addTextViewShadow = data.getBooleanExtra(
					"addTextViewShadow", false);
			float addTextVieMax = data.getFloatExtra("addTextViewMax", 1);
			Log.i("123", "textSize: " + addTextSize + ",textColor: "
					+ addTextColor + ",textLeft: " + addTextViewLeft
					+ ",textTop: " + addTextViewTop + ",textWidth: "
					+ addTextViewWidth + ",textHeight: " + addTextViewHeight);
			// 插入文字
			if (beautyEntity == null)
				initOriginalImageData();
			beautyEntity.setTextSize(addTextSize);
			beautyEntity.setTextColor(addTextColor);
			beautyEntity.setTextLeft(addTextViewLeft);
			beautyEntity.setTextTop(addTextViewTop);
			beautyEntity.setTextWidth(addTextViewWidth);
			beautyEntity.setTextHeight(addTextViewHeight);
			beautyEntity.setText(addText);
			beautyEntity.setBold(addTextViewBold);
			beautyEntity.setShadow(addTextViewShadow);
			beautyEntity.setMax(addTextVieMax);
			// Text now comes last, after the filter, and later crops keep that order.
			beautyEntity.setLastText(true);
			curBmp = clipImage(mOldBmp);
			curBmp = filterImage(curBmp);
			curBmp = addImageText(curBmp);
			ivPhoto.setImageBitmap(curBmp);
			break;
		}
	}

	// 裁剪图片数据
	private Bitmap clipImage(Bitmap bmp) {
		// Crops with the box stored in the entity, creating the entity first if it is still null.
		if (beautyEntity == null)
			initOriginalImageData();
		return ImageFilterUtils.clip(bmp, beautyEntity.getClip_x(),
				beautyEntity.getClip_y(), beautyEntity.getClip_width(),
				beautyEntity.getClip_height());
	}

	// 添加文字
	private Bitmap addImageText(Bitmap bmp) {
		// Draws the entity's text, style, size, color, box and max onto bmp and returns what
		// ImageFilterUtils produces.
		if (beautyEntity == null)
			initOriginalImageData();
		return ImageFilterUtils.drawTextToXY(this, bmp, beautyEntity.getText(),
				beautyEntity.isBold(), beautyEntity.isShadow(),
				beautyEntity.getTextSize(), beautyEntity.getTextColor(),
				beautyEntity.getTextLeft(), beautyEntity.getTextTop(),
				beautyEntity.getTextWidth(), beautyEntity.getTextHeight(),
				beautyEntity.getMax());
	}

	// 滤镜
	private Bitmap filterImage(Bitmap bmp) {
		// When the entity has to be created here, it takes the activity's current filterState.
		if (beautyEntity == null) {
			initOriginalImageData();
			beautyEntity.setFilterState(filterState);
		}
		return ImageFilterUtils.filterByType(bmp, beautyEntity.getFilterState());
	}
}
