package com.zalvenix.wificam;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavio.remotecamera.IChannelListener;
import com.squareup.picasso.Picasso;
import com.zalvenix.wificam.entity.PathEntity;
import com.zalvenix.wificam.widget.BrowserImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo viewer. "Choose" 0 shows the camera's photos (getDvrPhotosPath, over HTTP), 1 the local
 * ones (getLocalPhotosPath, from the file); "PhotoIndex" is the photo of that list to show first.
 */
public class PhotoActivity extends AppCompatActivity implements View.OnClickListener, LetvApplication.OnMsgEventListener {
	private static final String TAG = "PhotoActivity";
	private static final int BEAUTY_PHOTO = 1;

	private LetvApplication letvApplication;
	private BrowserImageView ivPhoto;
	private LinearLayout btnBack;
	private TextView btnPrev, btnNext, btnEdit;

	private List<PathEntity> entitys = new ArrayList<PathEntity>();
	private int nChoose;
	private int nPhotoIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		letvApplication = (LetvApplication) getApplication();
		letvApplication.setOnMsgEventListenerPhoto(this);
		ivPhoto = (BrowserImageView) findViewById(R.id.iv_photo);
		btnBack = (LinearLayout) findViewById(R.id.btn_photo_back);
		btnPrev = (TextView) findViewById(R.id.btn_photo_prev);
		btnNext = (TextView) findViewById(R.id.btn_photo_next);
		btnEdit = (TextView) findViewById(R.id.btn_photo_edit);
		btnBack.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnEdit.setOnClickListener(this);

		nChoose = getIntent().getIntExtra("Choose", 0);
		nPhotoIndex = getIntent().getIntExtra("PhotoIndex", 0);
		if (nChoose == 1) {
			entitys = letvApplication.getLocalPhotosPath();
		} else {
			entitys = letvApplication.getDvrPhotosPath();
			// Only a local file can be edited.
			btnEdit.setVisibility(View.GONE);
		}
		showPhoto();
	}

	private void showPhoto() {
		if (nPhotoIndex < 0 || nPhotoIndex >= entitys.size())
			return;
		String photoPath = entitys.get(nPhotoIndex).getFilepath_M();
		Log.i(TAG, "photoPath = " + photoPath);
		if (nChoose == 1)
			ivPhoto.setImageBitmap(BitmapFactory.decodeFile(photoPath));
		else
			Picasso.with(this).load(photoPath).into(ivPhoto);
	}

	/**
	 * Going back from index 0 wraps to the last photo, as VideoPlayerActivity does.
	 */
	private void prev() {
		if (entitys.size() == 0)
			return;
		nPhotoIndex--;
		if (nPhotoIndex < 0)
			nPhotoIndex = entitys.size() - 1;
		showPhoto();
	}

	/**
	 * Going forward from the last photo wraps to index 0.
	 */
	private void next() {
		if (entitys.size() == 0)
			return;
		nPhotoIndex++;
		if (nPhotoIndex > entitys.size() - 1)
			nPhotoIndex = 0;
		showPhoto();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photo_back:
			finish();
			break;
		case R.id.btn_photo_prev:
			prev();
			break;
		case R.id.btn_photo_next:
			next();
			break;
		case R.id.btn_photo_edit:
			if (nPhotoIndex >= 0 && nPhotoIndex < entitys.size()) {
				Intent intent = new Intent(this, BeautyActivity.class);
				intent.putExtra("imageUrl", entitys.get(nPhotoIndex).getFilepath_M());
				startActivityForResult(intent, BEAUTY_PHOTO);
			}
			break;
		}
	}

	/**
	 * BeautyActivity answers CUT_PHOTO in every case; only a save adds "isBeauty" and the copy's
	 * path "beautyUrl". The copy joins the local list as the other local photos do (title = file
	 * name without extension) and is shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != BEAUTY_PHOTO || data == null || !data.getBooleanExtra("isBeauty", false))
			return;
		String filePath = data.getStringExtra("beautyUrl");
		String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
		String title = fileName.substring(0, fileName.lastIndexOf('.'));
		PathEntity pathEntity = new PathEntity(title, false, false, false,
				null, filePath, filePath, filePath);
		letvApplication.addLocalPhotosPath(pathEntity);
		int index = entitys.indexOf(pathEntity);
		if (index >= 0) {
			nPhotoIndex = index;
			showPhoto();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With this name, a lost camera connection does not send the user back to ConnectActivity
		// (ConnectActivity.isSkipConnectActivity); a camera photo keeps DvrPhotosActivity's name.
		if (nChoose == 1)
			letvApplication.setCurrentActivity("PhotoActivity_Local");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		letvApplication.setOnMsgEventListenerPhoto(null);
	}

	@Override
	public void onMsgEvent(int msg) {
		// 1027: the camera's card was removed, so its photos are gone; a local photo stays.
		switch (msg) {
		case IChannelListener.STREAM_CHANNEL_SD_REMOVED:
			if (nChoose == 0)
				finish();
			break;
		}
	}
}
