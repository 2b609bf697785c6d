/*
 * Shows the dash camera's normal videos, event videos and photos as three swipeable pages, and
 * lets the user select items and then download or delete them on the camera after a confirm
 * prompt. The dialog callback fills one of two queues, downloadFiles or deletePaths, from the
 * selected entries in the application's lists. Only the head of a queue is handed to the
 * application. The completion, error and removal callbacks then drop the head and start the next
 * one. currentIndex, isSelected and nDialogState decide which fragment and which action each step
 * uses. Work from Timer threads reaches the UI thread only through mHandler.
 */
package com.zalvenix.wificam;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisavio.remotecamera.IChannelListener;
import com.zalvenix.wificam.entity.PathEntity;
import com.zalvenix.wificam.inter.OnRecyItemSelectedListener;
import com.zalvenix.wificam.widget.ConfirmDialog;
import com.zalvenix.wificam.widget.CustomToast;
import com.zalvenix.wificam.widget.DownloadDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DvrPhotosActivity extends AppCompatActivity implements LetvApplication.OnDvrPhotosEventListener, OnRecyItemSelectedListener, DownloadDialog.OnCancelDownloadListener{

    private static final String TAG = "DvrPhotosActivity";
    /**
     * These values are used as nDialogState and deleteState codes and also as mHandler message
     * codes. Message 0 leaves selection mode, 1 closes the download dialog and continues the
     * queue, and 2 shows the load-error prompt.
     */
    private static final int NOT_STATE = 0;
    private static final int DVR_NORMAL_VIDEO_DOWMLOAD = 1;
    private static final int DVR_NORMAL_VIDEO_DELETE = 2;
    private static final int DVR_URGENT_VIDEO_DOWMLOAD = 3;
    private static final int DVR_URGENT_VIDEO_DELETE = 4;
    private static final int DVR_PHOTOS_DOWMLOAD = 5;
    private static final int DVR_PHOTOS_DELETE = 6;
    private static final int DVR_PHOTOS_DATA_LOAD_ERROR = 7;
    private LinearLayout btnBack;
    private LinearLayout btnAllSelect;
    private LinearLayout btnSelected;
    private LinearLayout btnNormalVideo;
    private LinearLayout btnUrgentVideo;
    private LinearLayout btnDvrPhotos;
    private TextView tvSelected;
    private TextView tvNormalVideo;
    private TextView tvUrgentVideo;
    private TextView tvDvrPhotos;
    private TextView tvAllSelecte;
    private ImageView ivSelectedOne;
    private ImageView ivSelectedTwo;
    private ImageView ivSelectedThree;
    private ImageView ivBack;
    private ViewPager mViewPage;
    private FragmentAdapter mFragmentAdapter;
    /**
     * The list order is the page order: index 0 is normal videos, 1 is event videos and 2 is
     * photos. currentIndex and each switch in this class assume this order.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * These are the tab underline indicators, in the same order as the pages, so that
     * mSelectedList.get(position) matches the page at position.
     */
    private List<ImageView> mSelectedList = new ArrayList<>();
    /**
     * This is the indicator that is currently visible. swopAnimation reads its position as the
     * start point before it is replaced.
     */
    private ImageView curSelected;
    private RelativeLayout btnVideoControl;
    private LinearLayout btnDownLoad;
    private LinearLayout btnVideoDelete;
    private LetvApplication letvApplication;
    private NormalVideoFragment mNormalVideoFragment;
    private UrgentVideoFragment mUrgentVideoFragment;
    private DvrPhotosFragment mDvrPhotosFragment;
    /**
     * Camera-side paths waiting to download. The element at index 0 is the file in progress, and
     * every callback that finishes or fails a file removes index 0.
     */
    private List<String> downloadFiles = new ArrayList<String>();
    /**
     * Camera-side paths waiting to be deleted, handled one at a time from index 0 in the same way
     * as downloadFiles.
     */
    private List<String> deletePaths = new ArrayList<String>();
    private Timer cancelSelectTimer = null;
    private Timer delayGoBackTimer;
    private Timer delayLoadDvrPhotosDataTimer;
    private Timer dismissDialogDelayTimer;
    private Timer loadDvrPhotosDataErrorTimer;
    private DownloadDialog downloadDialog;
    /**
     * Batch size used for the "n/total" counter in the download dialog.
     */
    private int downloadFileCount;
    private int currentIndex = 0;
    /**
     * Records which action the shared confirm dialog will run when the user confirms. The download
     * and delete buttons set it before showing the dialog.
     */
    private int nDialogState = 0;
    /**
     * True while the page is in multi-select mode, where the download and delete bar is visible.
     */
    private boolean isSelected;
    /**
     * Set when a queued file was skipped because a local copy with the same title already exists.
     * The next file that does start reports the skip with one toast.
     */
    private boolean isDownloadExist = false;
    /**
     * Holds the kind of the last delete batch that had at least one selected item. onRemoveFile
     * uses it to notice when a batch has emptied.
     */
    private int deleteState;
    private int screenWidth;
    private String downloadPath;
    /**
     * Local file name of the file at the head of the queue. downloadFiles sets it, and
     * onDownloadStart, onNetworkError, onSDCardRemove and onCancelDownload rebuild the local path
     * from it. Because of that, they must run before the next file is prepared.
     */
    private String downloadTitle;
    private ConfirmDialog mTipsDialog;
    private LinearLayout waitInitDvrPhotos;
    private TextView waitLoadDvrPhotos;
    private AnimationDrawable animationDrawable;

    /**
     * The handler is created as a field on the UI thread, so messages sent from TimerTask threads
     * are handled on the UI thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by startCancelTimer after a delete batch ends, to leave selection mode.
                case NOT_STATE:
                    isSelected = false;
                    onSelectedState();
                    break;
                // After the dialog closes, a non-empty queue goes on to the next file. An empty
                // queue instead ends selection mode.
                case DVR_NORMAL_VIDEO_DOWMLOAD:
                    downloadDialog.dismiss();
                    if(downloadFiles.size() != 0){
                        downloadFiles();
                    }else {
                        isSelected = false;
                        onSelectedState();
                    }
                    break;
                // This shows a load-error prompt. nDialogState becomes 7, and doConfirm has no
                // case for 7, so confirming only closes the dialog.
                case 2:
                    nDialogState = DVR_PHOTOS_DATA_LOAD_ERROR;
                    mTipsDialog.setTitle("加载出错，请重新操作");
                    mTipsDialog.show();
                    break;
            }
        }
    };

    @Override
    public void onMsgEvent(int msg) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr_photos);
        letvApplication = (LetvApplication) getApplication();
        letvApplication.setOnDvrPhotosEventListener(this);
        findById();
        init();
    }
    @Override
    protected void onResume() {
        // If the Wi-Fi link has dropped, the screen closes. Otherwise the application is told that
        // this screen, identified by TAG, is in front.
        super.onResume();
        if(letvApplication.isDisConnectWifi()){
            finish();
        }else {
            letvApplication.setCurrentActivity(TAG);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void findById() {
        btnBack = (LinearLayout) findViewById(R.id.btn_dvr_photos_back);
        ivBack = (ImageView)findViewById(R.id.iv_bcak);
        btnAllSelect = (LinearLayout) findViewById(R.id.btn_dvr_photos_all_select);
        btnSelected = (LinearLayout) findViewById(R.id.btn_dvr_photos_selected);
        tvSelected = (TextView) findViewById(R.id.tv_dvr_photos_selected);
        tvNormalVideo = (TextView) findViewById(R.id.tv_normal_video);
        tvUrgentVideo = (TextView) findViewById(R.id.tv_urgent_video);
        tvDvrPhotos = (TextView) findViewById(R.id.tv_dvr_photos);
        ivSelectedOne = (ImageView) findViewById(R.id.iv_current_selected_0);
        ivSelectedTwo = (ImageView) findViewById(R.id.iv_current_selected_1);
        ivSelectedThree = (ImageView) findViewById(R.id.iv_current_selected_2);
        btnNormalVideo = (LinearLayout) findViewById(R.id.btn_normal_video);
        btnUrgentVideo = (LinearLayout) findViewById(R.id.btn_urgent_video);
        btnDvrPhotos = (LinearLayout) findViewById(R.id.btn_dvr_photos);
        mViewPage = (ViewPager) findViewById(R.id.dvr_photos_page);
        btnVideoControl = (RelativeLayout) findViewById(R.id.btn_dvr_video_control);
        btnDownLoad = (LinearLayout) findViewById(R.id.btn_dvr_video_download);
        btnVideoDelete = (LinearLayout) findViewById(R.id.btn_dvr_video_delete);
        waitInitDvrPhotos = (LinearLayout)findViewById(R.id.wait_init_dvr_photos);
        waitLoadDvrPhotos = (TextView)findViewById(R.id.tv_wait_load_dvr_photos);
    }

    /**
     * tipsDialog runs first so that mTipsDialog exists before any button can show it. The
     * fragments are then built, wired to this activity as their item listener, and handed to the
     * pager in page order.
     */
    private void init() {
        isSelected = false;
        tipsDialog(DvrPhotosActivity.this);
        /*设置左右滑动的页数*/
        mNormalVideoFragment = new NormalVideoFragment();
        mUrgentVideoFragment = new UrgentVideoFragment();
        mDvrPhotosFragment = new DvrPhotosFragment();

        mNormalVideoFragment.setOnRecyItemSelectedListener(this);
        mUrgentVideoFragment.setOnRecyItemSelectedListener(this);
        mDvrPhotosFragment.setOnRecyItemSelectedListener(this);
        mFragmentList.add(mNormalVideoFragment);
        mFragmentList.add(mUrgentVideoFragment);
        mFragmentList.add(mDvrPhotosFragment);

        mSelectedList.add(ivSelectedOne);
        mSelectedList.add(ivSelectedTwo);
        mSelectedList.add(ivSelectedThree);

        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPage.setAdapter(mFragmentAdapter);
        // A limit of 3 keeps all three fragments alive. selectAllItem and onSelectedState can then
        // call any of them, not only the visible one.
        mViewPage.setOffscreenPageLimit(3);
        curSelected = mSelectedList.get(currentIndex);
        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                resetTextView();
                switch (position) {
                    case 0:
                        tvNormalVideo.setSelected(true);
                        break;
                    case 1:
                        tvUrgentVideo.setSelected(true);
                        break;
                    case 2:
                        tvDvrPhotos.setSelected(true);
                        break;
                }
                ImageView ivSelected = mSelectedList.get(position);
                if (curSelected != ivSelected) {
                    curSelected.setVisibility(View.INVISIBLE);
                    ivSelected.setVisibility(View.VISIBLE);
                    // This call runs before curSelected is reassigned, because swopAnimation
                    // measures from the old indicator's position.
                    swopAnimation(ivSelected);
                } else {
                    curSelected.setVisibility(View.VISIBLE);
                }
                curSelected = ivSelected;
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(isSelected){
                    isSelected = false;
                    onSelectedState();
                }
            }
        });

        btnNormalVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already shown does nothing. Otherwise selection mode is cleared
                // before the switch, while currentIndex still points at the page being left, so
                // that page's checked items are the ones cleared.
                if (currentIndex != 0)
                {
                    isSelected = false;
                    onSelectedState();
                    mViewPage.setCurrentItem(0);
                }
            }
        });
        btnUrgentVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex != 1)
                {
                    isSelected = false;
                    onSelectedState();
                    mViewPage.setCurrentItem(1);
                }
            }
        });
        btnDvrPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex != 2)
                {
                    isSelected = false;
                    onSelectedState();
                    mViewPage.setCurrentItem(2);
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllItem();
            }
        });

        // Toggles selection mode. onSelectedState updates the button label, the action bar and the
        // current fragment.
        btnSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelected = !isSelected;
                onSelectedState();
            }
        });

        // Only the action and the prompt text are chosen here. The list of files is built when the
        // user confirms, in doConfirm.
        btnDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentIndex == 0)
                {
                    nDialogState = DVR_NORMAL_VIDEO_DOWMLOAD;
                    mTipsDialog.setTitle("下载选中的视频？");
                }
                else if(currentIndex == 1)
                {
                    nDialogState = DVR_URGENT_VIDEO_DOWMLOAD;
                    mTipsDialog.setTitle("下载选中的视频？");
                }
                else
                {
                    nDialogState = DVR_PHOTOS_DOWMLOAD;
                    mTipsDialog.setTitle("下载选中的照片？");
                }
                mTipsDialog.show();
            }
        });
        // As with download, the selected paths are collected only when the user confirms.
        btnVideoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentIndex == 0)
                {
                    nDialogState = DVR_NORMAL_VIDEO_DELETE;
                    mTipsDialog.setTitle("删除选中的视频？");
                }
                else if(currentIndex == 1)
                {
                    nDialogState = DVR_URGENT_VIDEO_DELETE;
                    mTipsDialog.setTitle("删除选中的视频？");
                }
                else
                {
                    nDialogState = DVR_PHOTOS_DELETE;
                    mTipsDialog.setTitle("删除选中的照片？");
                }
                mTipsDialog.show();
            }
        });
    }

    /**
     * Clears every tab highlight and hides all indicators. The caller then turns on the one for
     * the new page.
     */
    private void resetTextView() {

        tvNormalVideo.setSelected(false);
        tvUrgentVideo.setSelected(false);
        tvDvrPhotos.setSelected(false);

        ivSelectedOne.setVisibility(View.INVISIBLE);
        ivSelectedTwo.setVisibility(View.INVISIBLE);
        ivSelectedThree.setVisibility(View.INVISIBLE);

    }

    /**
     * The view moves from an offset equal to the old indicator's position minus its own back to
     * zero, so it seems to slide across. For example, with the old indicator at x=0 and the new
     * one at x=240, it starts 240 px to the left and reaches its place in 150 ms.
     */
    private void swopAnimation(View view) {
        if (view != null) {
            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(curSelected.getX() - view.getX(),
                    0,
                    curSelected.getY() - view.getY(),
                    0);
            translateAnimation.setDuration(150);
            animationSet.addAnimation(translateAnimation);
            view.startAnimation(animationSet);
        }
    }

    /**
     * Passes "select all" to the fragment of the visible page only.
     */
    public void selectAllItem(){
        switch (currentIndex){
            case 0:
                mNormalVideoFragment.selectedAllItem();
                break;
            case 1:
                mUrgentVideoFragment.selectedAllItem();
                break;
            case 2:
                mDvrPhotosFragment.selectedAllItem();
                break;
        }
    }

    /**
     * Sets the button text and the visibility of the download and delete bar from isSelected. The
     * current fragment's checked items are cleared both when entering and when leaving the mode,
     * and then the fragment is told the new mode.
     */
    public void onSelectedState(){
        if(isSelected){
            tvSelected.setText("取消");
            btnVideoControl.setVisibility(View.VISIBLE);
        }else {
            tvSelected.setText("选择");
            btnVideoControl.setVisibility(View.GONE);
        }
        switch (currentIndex){
            case 0:
                mNormalVideoFragment.clearAllItem();
                mNormalVideoFragment.setSelected(isSelected);
                break;
            case 1:
                mUrgentVideoFragment.clearAllItem();
                mUrgentVideoFragment.setSelected(isSelected);
                break;
            case 2:
                mDvrPhotosFragment.clearAllItem();
                mDvrPhotosFragment.setSelected(isSelected);
                break;
        }
    }

    /**
     * The previous timer is cancelled and replaced. While the 5.5 s task is pending the field is
     * non-null, and when the task runs it only sets the field to null.
     * stopLoadDvrPhotosDataErrorTimer cancels it early when data arrives.
     */
    private void startLoadDvrPhotosDataErrorTimer() {
        if (loadDvrPhotosDataErrorTimer != null) // Cancel previous timer
            loadDvrPhotosDataErrorTimer.cancel();
        loadDvrPhotosDataErrorTimer = null;
        loadDvrPhotosDataErrorTimer = new Timer();
        loadDvrPhotosDataErrorTimer.schedule(new TimerTask() {
            public void run() {
                loadDvrPhotosDataErrorTimer = null;
            }
        }, 5500);
    }

    private void stopLoadDvrPhotosDataErrorTimer() {
        if (loadDvrPhotosDataErrorTimer != null) {
            loadDvrPhotosDataErrorTimer.cancel();
        }
        loadDvrPhotosDataErrorTimer = null;
    }

    /**
     * Shows the waiting overlay, which is made clickable so it takes touches from the views
     * beneath it, and starts its frame animation. After 2 s, the TimerTask thread restarts the
     * heartbeat and requests the "normal" folder index starting at 0.
     */
    private void startDelayLoadDvrPhotosData(){
        startLoadDvrPhotosDataErrorTimer();
        waitInitDvrPhotos.setClickable(true);
        waitInitDvrPhotos.setVisibility(View.VISIBLE);
        animationDrawable = (AnimationDrawable) waitLoadDvrPhotos.getBackground();
        animationDrawable.start();
        if (delayLoadDvrPhotosDataTimer != null) {
            delayLoadDvrPhotosDataTimer.cancel();
        }
        delayLoadDvrPhotosDataTimer = null;
        // Start after 2 sec
        delayLoadDvrPhotosDataTimer = new Timer();
        delayLoadDvrPhotosDataTimer.schedule(new TimerTask() {
            public void run() {
                delayLoadDvrPhotosDataTimer = null;
                letvApplication.startHearbeatTimer();
                letvApplication.getDvrFolderIndexList("normal",0);
            }
        }, 2000);
    }

    /**
     * Cancels a pending delayed load, if there is one, and forgets the timer.
     */
    private void stopDelayLoadDvrPhotosData(){
        if (delayLoadDvrPhotosDataTimer != null) {
            delayLoadDvrPhotosDataTimer.cancel();
        }
        delayLoadDvrPhotosDataTimer = null;
    }

    /**
     * The body runs only while delayGoBackTimer is null. It starts recording on the camera, shows
     * the overlay with a cache-clearing message, and schedules a 1 s task that does nothing. The
     * field then stays non-null after the first call.
     */
    private void startDelayGoBackTimer(){
        if (delayGoBackTimer == null) {
            letvApplication.startRecord();
            waitInitDvrPhotos.setClickable(true);
            waitLoadDvrPhotos.setText("正在清除缓存，请稍等...");
            waitInitDvrPhotos.setVisibility(View.VISIBLE);
            animationDrawable = (AnimationDrawable) waitLoadDvrPhotos.getBackground();
            animationDrawable.start();
            if (delayGoBackTimer != null) {
                delayGoBackTimer.cancel();
            }
            delayGoBackTimer = null;
            delayGoBackTimer = new Timer();
            delayGoBackTimer.schedule(new TimerTask() {
                public void run() {
                }
            }, 1000);
        }
    }
    /**
     * The back key first closes an open confirm dialog. Otherwise, in selection mode, it leaves
     * that mode and consumes the key so the activity stays open. Any other case falls through to
     * the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(mTipsDialog.isShowing()){
                mTipsDialog.dismiss();
            }else {
                if(isSelected){
                    isSelected = false;
                    onSelectedState();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
//------------------------------------------------下载-删除-----------------------------------------------------------------------------------------------------------//
    public void tipsDialog(Context context) {
        mTipsDialog = new ConfirmDialog(context, "删除选中的视频？", "确定","取消");
        mTipsDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // downloadFileCount holds the total count for the progress label and is set once,
                // before the first file starts.
                switch (nDialogState) {
                    case DVR_NORMAL_VIDEO_DOWMLOAD:
                        initDownloadFiles(DVR_NORMAL_VIDEO_DOWMLOAD);
                        downloadFileCount = downloadFiles.size();
                        downloadFiles();
                        break;
                    // deleteVideos sends only the first path. onRemoveFile chains the rest.
                    case DVR_NORMAL_VIDEO_DELETE:
                        initDownloadFiles(DVR_NORMAL_VIDEO_DELETE);
                        deleteVideos();
                        break;
                    case DVR_URGENT_VIDEO_DOWMLOAD:
                        initDownloadFiles(DVR_URGENT_VIDEO_DOWMLOAD);
                        downloadFileCount = downloadFiles.size();
                        downloadFiles();
                        break;
                    case DVR_URGENT_VIDEO_DELETE:
                        initDownloadFiles(DVR_URGENT_VIDEO_DELETE);
                        deleteVideos();
                        break;
                    case DVR_PHOTOS_DOWMLOAD:
                        initDownloadFiles(DVR_PHOTOS_DOWMLOAD);
                        downloadFileCount = downloadFiles.size();
                        downloadFiles();
                        break;
                    case DVR_PHOTOS_DELETE:
                        initDownloadFiles(DVR_PHOTOS_DELETE);
                        deleteVideos();
                        break;
                }
                mTipsDialog.dismiss();
            }

            @Override
            public void doCancel() {
                mTipsDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemSelected() {
        if(!isSelected){
            isSelected = true;
            onSelectedState();
        }
    }

    /**
     * Empties both queues, then walks the application's list for the given type. For each selected
     * entry it takes the part after the last '/' and adds the camera folder for that type. For
     * example, "a/b/clip1.mp4" becomes "/tmp/SD0/DRF/M_video/clip1.mp4". A path with no '/' gives
     * lastIndexOf = -1, so the whole string is kept. With nothing selected the queue stays empty.
     */
    public void initDownloadFiles(int type){
        downloadFiles.clear();
        deletePaths.clear();
        switch (type){
            case DVR_NORMAL_VIDEO_DOWMLOAD:
                for(int i = 0; i < letvApplication.getNormalVideosPath().size(); i++){
                    if(letvApplication.getNormalVideosPath().get(i).isSelected()){
                        String urlVideoPath = letvApplication.getNormalVideosPath().get(i).getFilepath_M();
                        int pos = urlVideoPath.lastIndexOf('/');
                        String urlVideoName = urlVideoPath.substring(pos + 1,urlVideoPath.length());
                        // downloadPath is overwritten on each match, so after the loop it holds
                        // the last selected path.
                        downloadPath = "/tmp/SD0/DRF/M_video/" +urlVideoName;
                        downloadFiles.add(downloadPath);
                    }
                }
                break;
            case DVR_NORMAL_VIDEO_DELETE:
                for(int i = 0; i < letvApplication.getNormalVideosPath().size(); i++){
                    if(letvApplication.getNormalVideosPath().get(i).isSelected()){
                        String urlVideoPath = letvApplication.getNormalVideosPath().get(i).getFilepath_M();
                        int pos = urlVideoPath.lastIndexOf('/');
                        String videoName = urlVideoPath.substring(pos + 1);
                        deletePaths.add("/tmp/SD0/DRF/M_video/" + videoName);
                        // deleteState is set only when at least one item is selected. With no
                        // selection it keeps its earlier value.
                        deleteState = DVR_NORMAL_VIDEO_DELETE;
                    }
                }
                break;
            case DVR_URGENT_VIDEO_DOWMLOAD:
                for(int i = 0; i < letvApplication.getUrgentVideosPath().size(); i++){
                    if(letvApplication.getUrgentVideosPath().get(i).isSelected()){
                        String urlVideoPath = letvApplication.getUrgentVideosPath().get(i).getFilepath_M();
                        int pos = urlVideoPath.lastIndexOf('/');
                        String videoName = urlVideoPath.substring(pos + 1,urlVideoPath.length());
                        downloadPath = "/tmp/SD0/EVT/M_video/" + videoName;
                        downloadFiles.add(downloadPath);
                    }
                }
                break;
            case DVR_URGENT_VIDEO_DELETE:
                for(int i = 0; i < letvApplication.getUrgentVideosPath().size(); i++){
                    if(letvApplication.getUrgentVideosPath().get(i).isSelected()){
                        String urlVideoPath = letvApplication.getUrgentVideosPath().get(i).getFilepath_M();
                        int pos = urlVideoPath.lastIndexOf('/');
                        String videoName = urlVideoPath.substring(pos + 1);
                        deletePaths.add("/tmp/SD0/EVT/M_video/" + videoName);
                        deleteState = DVR_URGENT_VIDEO_DELETE;
                    }
                }
                break;
            case DVR_PHOTOS_DOWMLOAD:
                for(int i = 0; i < letvApplication.getDvrPhotosPath().size(); i++){
                    if(letvApplication.getDvrPhotosPath().get(i).isSelected()){
                        String urlVideoPath = letvApplication.getDvrPhotosPath().get(i).getFilepath_M();
                        int pos = urlVideoPath.lastIndexOf('/');
                        String videoName = urlVideoPath.substring(pos + 1,urlVideoPath.length());
                        downloadPath = "/tmp/SD0/PHO/M_photo/" +videoName;
                        downloadFiles.add(downloadPath);
                    }
                }
                break;
            case DVR_PHOTOS_DELETE:
                for(int i = 0; i < letvApplication.getDvrPhotosPath().size(); i++){
                    if(letvApplication.getDvrPhotosPath().get(i).isSelected()){
                        String urlVideoPath = letvApplication.getDvrPhotosPath().get(i).getFilepath_M();
                        int pos = urlVideoPath.lastIndexOf('/');
                        String videoName = urlVideoPath.substring(pos + 1);
                        deletePaths.add("/tmp/SD0/PHO/M_photo/" + videoName);
                        deleteState = DVR_PHOTOS_DELETE;
                    }
                }
                break;
        }
    }

    /**
     * Prepares the head of the queue. For .mp4 and .jpg names, the local title is derived with
     * MontageFilePath.getTitleTime. If the local list already has that title, the head is dropped
     * and the method calls itself again, so the recursion goes as deep as there are consecutive
     * duplicates. Otherwise a progress dialog is created and the application is asked to download.
     * The dialog itself is shown later, by onDownloadStart.
     */
    public void downloadFiles(){
        if(downloadFiles.size()!=0){
            String filePath = downloadFiles.get(0);
            int pos = filePath.lastIndexOf('/');
            String fileName = filePath.substring(pos + 1,filePath.length());
            if(filePath.trim().toLowerCase().endsWith(".mp4")){
                downloadTitle = MontageFilePath.getTitleTime(fileName) + ".MP4";
                for(int i = 0; i < letvApplication.getLocalVideosPath().size(); i++){
                    if(MontageFilePath.getTitleTime(fileName).equals(letvApplication.getLocalVideosPath().get(i).getTitle())){
                        isDownloadExist = true;
                        // The "already exists" toast appears here only when the skipped file is
                        // the last one in the queue. Earlier skips are reported through
                        // isDownloadExist when a later file actually starts.
                        if(downloadFiles.size() == 1){
                            CustomToast.showToast(getApplicationContext(),"视频已经存在", 1000);
                        }
                        if(downloadFiles.size() != 0){
                            downloadFiles.remove(0);
                            downloadFiles();
                        }
                        // This return stops this call after the recursive call has dealt with the
                        // rest of the queue. Without it, a dialog and a download would also start
                        // for the dropped file.
                        return;
                    }
                }
                if(isDownloadExist){
                    isDownloadExist = false;
                    CustomToast.showToast(getApplicationContext(),"视频已经存在", 1000);
                }
            }
            if(filePath.trim().toLowerCase().endsWith(".jpg")){
                downloadTitle = MontageFilePath.getTitleTime(fileName) + ".JPG";
                for(int i = 0; i < letvApplication.getLocalPhotosPath().size(); i++){
                    if(MontageFilePath.getTitleTime(fileName).equals(letvApplication.getLocalPhotosPath().get(i).getTitle())){
                        isDownloadExist = true;
                        if(downloadFiles.size() == 1){
                            CustomToast.showToast(getApplicationContext(),"图片已经存在", 1000);
                        }
                        if(downloadFiles.size() != 0){
                            downloadFiles.remove(0);
                            downloadFiles();
                        }
                        return;
                    }
                }
                if(isDownloadExist){
                    isDownloadExist = false;
                    CustomToast.showToast(getApplicationContext(),"图片已经存在", 1000);
                }
            }

            // The counter shows the 1-based position of the file about to start: with
            // downloadFileCount = 5 captured at confirm time and 3 paths still queued, it reads
            // "3/5". It relies on downloadFileCount being set before the first downloadFiles() call.
            downloadDialog = new DownloadDialog(this,downloadTitle,(downloadFileCount - downloadFiles.size()+1)+"/"+downloadFileCount);
            downloadDialog.setOnCancelDownloadListener(this);
            Log.e(TAG,"filePath = " + filePath);
            letvApplication.downloadFile(filePath);
        }else {
            isSelected = false;
            isDownloadExist = false;
            onSelectedState();
        }
    }

    /**
     * Sends only the head to the camera. onRemoveFile drops it and calls this method again for the
     * next path.
     */
    public void deleteVideos(){
        if(deletePaths.size() != 0){
            String videoPath = deletePaths.get(0);
            letvApplication.deleteServerFile(videoPath);
        }
    }

    /**
     * Drops the head of the download queue without updating the dialog or the selection state.
     */
    public void romoveDownloadFiles(){
        if(downloadFiles.size()!=0){
            downloadFiles.remove(0);
        }
    }

    /**
     * Adds the downloaded file to the application's local lists, which is what the duplicate
     * checks in downloadFiles compare against. The title is the file name without its extension,
     * so "dir/clip.MP4" gives "clip". A name with no '.' makes lastIndexOf return -1, and
     * substring then throws.
     */
    public void addLocalPhotos(String filePath){
        int pos = filePath.lastIndexOf('/');
        String fileName = filePath.substring(pos + 1,filePath.length());
        String title = fileName.substring(0,fileName.lastIndexOf('.'));

        if(filePath.trim().toLowerCase().endsWith(".mp4")){
            Bitmap bitmap = LoadNetworkSource.GetVideoThumbnail(filePath);
            // For videos, the fourth PathEntity argument is true for paths containing "EVT" and
            // false for all other videos.
            if(filePath.contains("EVT")){
                PathEntity pathEntity = new PathEntity(title, false,true,true, bitmap,null, filePath, filePath);
                letvApplication.addLocalVideosPath(pathEntity);
            }else {
                PathEntity pathEntity = new PathEntity(title, false,true,false, bitmap,null, filePath, filePath);
                letvApplication.addLocalVideosPath(pathEntity);
            }
        }
        if(filePath.trim().toLowerCase().endsWith(".jpg")){
            PathEntity pathEntity = new PathEntity(title, false,false,false, null,filePath, filePath, filePath);
            letvApplication.addLocalPhotosPath(pathEntity);
        }
    }

    /**
     * Only sets the flag. Unlike onSelectedState, it does not refresh the UI or the fragments.
     */
    private void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public void onDownloadStart() {
        if(downloadFiles.size()!=0 && downloadDialog != null){
            Log.e(TAG,"onDownloadStart");
            downloadDialog.show();
            String localVideoPath = null;
            if(downloadFiles.get(0).contains("DRF")){//本地视频路径
                localVideoPath = Environment.getExternalStorageDirectory() + "/WifiCam/DRF/" +downloadTitle;
            }
            if(downloadFiles.get(0).contains("EVT")){
                localVideoPath = Environment.getExternalStorageDirectory() + "/WifiCam/EVT/" +downloadTitle;
            }
            if(downloadFiles.get(0).contains("PHO")){
                localVideoPath = Environment.getExternalStorageDirectory() + "/WifiCam/PHO/" +downloadTitle;
            }
            SharedPreferences  prefs = getSharedPreferences("downloading_path",MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("download_not_completion",localVideoPath);
            editor.commit();
        }
    }

    @Override
    public void onUpdateProgress(int val) {
        if(downloadDialog != null){
            downloadDialog.setProgressBar(val);
        }
    }

    /**
     * After 500 ms, message 1 is posted to mHandler, so the dialog is closed and the queue
     * continued on the UI thread, not on the Timer thread.
     */
    private void startDismissDialogDelayTimer() {
        if (dismissDialogDelayTimer != null)
            dismissDialogDelayTimer.cancel();
        dismissDialogDelayTimer = null;
        dismissDialogDelayTimer = new Timer();
        dismissDialogDelayTimer.schedule(new TimerTask() {
            public void run() {
                mHandler.sendEmptyMessage(DVR_NORMAL_VIDEO_DOWMLOAD);
            }
        }, 500);
    }

    @Override
    public void onDownloadEnd(String filepath) {
        SharedPreferences  prefs = getSharedPreferences("downloading_path",MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("download_not_completion","");
        editor.commit();
        addLocalPhotos(filepath);
        if(downloadFiles.size()!=0){
            downloadFiles.remove(0);
        }
        if(downloadDialog != null){
            downloadDialog.dismiss();
        }
        if(downloadFiles.size()!=0){
            downloadFiles();
        }else{
            isSelected = false;
            onSelectedState();
        }
    }

    @Override
    public void onRemoveFile(int code,String filePath) {
        switch (code){
            case IChannelListener.CMD_CHANNEL_NORMAL_VIDEO_REMOVE:
                deleteNormalVideo(filePath);
                break;
            case IChannelListener.CMD_CHANNEL_EVENT_VIDEO_REMOVE:
                deleteUrgentVideo(filePath);
                break;
            case IChannelListener.CMD_CHANNEL_PHOTO_REMOVE:
                deletePhoto(filePath);
                break;
        }
        if(deletePaths.size()!=0){
            deletePaths.remove(0);
        }
        if(deletePaths.size()!=0){
            deleteVideos();
        }
        else if(deleteState == DVR_NORMAL_VIDEO_DELETE || deleteState
         == DVR_URGENT_VIDEO_DELETE || deleteState == DVR_PHOTOS_DELETE){
         if(deletePaths.size() == 0){
             deleteState = NOT_STATE;
             startCancelTimer();
         }
        }
    }

    @Override
    public void onInitDvrPhotosFinish() {
        if(waitInitDvrPhotos.getVisibility() == View.VISIBLE){
            stopLoadDvrPhotosDataErrorTimer();
            animationDrawable.stop();
            waitInitDvrPhotos.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the partial local copy of the failing file, closes its progress dialog and moves on
     * to the next queued file, so one failure does not stop the batch.
     */
    @Override
    public void onNetworkError(String code) {
        // downloadTitle still names the failed file here, because downloadFiles has not yet run
        // for the next one. The local path therefore matches the one stored by onDownloadStart.
        if(downloadFiles.size()!=0){
            String localVideoPath = null;
            if(downloadFiles.get(0).contains("DRF")){//本地视频路径
                localVideoPath = Environment.getExternalStorageDirectory() + "/WifiCam/DRF/" +downloadTitle;
            }
            if(downloadFiles.get(0).contains("EVT")){
                localVideoPath = Environment.getExternalStorageDirectory() + "/WifiCam/EVT/" +downloadTitle;
            }
            if(downloadFiles.get(0).contains("PHO")){
                localVideoPath = Environment.getExternalStorageDirectory() + "/WifiCam/PHO/" +downloadTitle;
            }
            LoadNetworkSource.delFile(localVideoPath);
            downloadFiles.remove(0);
        }
        if(downloadDialog != null){
            downloadDialog.dismiss();
        }
        if(downloadFiles.size()!=0){
            downloadFiles();
        }else {
            isSelected = false;
            onSelectedState();
        }
    }

    @Override
    public void onSDCardRemove() {
        if(downloadFiles.size()!=0){
            letvApplication.cancelDataContinueRx();
            String localVideoPath = null;
            if(downloadFiles.get(0).contains("DRF")){//本地视频路径
                localVideoPath = Environment.getExternalStorageDirectory() + "/WifiCam/DRF/" +downloadTitle;
            }
            if(downloadFiles.get(0).contains("EVT")){
                localVideoPath = Environment.getExternalStorageDirectory() + "/WifiCam/EVT/" +downloadTitle;
            }
            if(downloadFiles.get(0).contains("PHO")){
                localVideoPath = Environment.getExternalStorageDirectory() + "/WifiCam/PHO/" +downloadTitle;
            }
            LoadNetworkSource.delFile(localVideoPath);
            if(downloadDialog != null){
                downloadDialog.dismiss();
            }
            isSelected = false;
            onSelectedState();
            downloadFiles.clear();
        }
    }

    @Override
    public void onCancelDownload() {
        if(downloadFiles.size()!=0){
            letvApplication.canceldownloadFile(downloadFiles.get(0));
            String localVideoPath = null;
            if(downloadFiles.get(0).contains("DRF")){//本地视频路径
                localVideoPath = Environment.getExternalStorageDirectory() + "/WifiCam/DRF/" +downloadTitle;
            }
            if(downloadFiles.get(0).contains("EVT")){
                localVideoPath = Environment.getExternalStorageDirectory() + "/WifiCam/EVT/" +downloadTitle;
            }
            if(downloadFiles.get(0).contains("PHO")){
                localVideoPath = Environment.getExternalStorageDirectory() + "/WifiCam/PHO/" +downloadTitle;
            }
            LoadNetworkSource.delFile(localVideoPath);
            if(downloadDialog != null){
                downloadDialog.dismiss();
            }
            isSelected = false;
            onSelectedState();
            downloadFiles.clear();
        }
    }

    /**
     * Replaces any pending timer. After 500 ms it posts NOT_STATE so that onSelectedState runs on
     * the UI thread.
     */
    private void startCancelTimer() {
        if (cancelSelectTimer != null)
            cancelSelectTimer.cancel();
        cancelSelectTimer = null;
        cancelSelectTimer = new Timer();
        cancelSelectTimer.schedule(new TimerTask() {
            public void run() {
                mHandler.sendEmptyMessage(NOT_STATE);
            }
        }, 500);
    }
    /**
     * The index passed to the fragment is the position of the first entry in the application's
     * list whose name after the last '/' equals file. If nothing matches, nothing is removed.
     */
    private void deleteNormalVideo(String file){
        for(int i = 0;i < letvApplication.getNormalVideosPath().size();i++){
            String videoPath = letvApplication.getNormalVideosPath().get(i).getFilepath_M();
            String videoName = videoPath.substring(videoPath.lastIndexOf('/') + 1);
            if(file.equals(videoName)){
                mNormalVideoFragment.deleteVideo(i);
                break;
            }
        }
    }

    /**
     * Photo counterpart of deleteNormalVideo, with the same bare-name match and first-match index.
     */
    private void deletePhoto(String file){
        for(int i = 0;i < letvApplication.getDvrPhotosPath().size();i++){
            String videoPath = letvApplication.getDvrPhotosPath().get(i).getFilepath_M();
            String videoName = videoPath.substring(videoPath.lastIndexOf('/') + 1);
            if(file.equals(videoName)){
                mDvrPhotosFragment.deletePhotos(i);
                break;
            }
        }
    }

    /**
     * Event-video counterpart of deleteNormalVideo, searching the application's event-video list.
     */
    private void deleteUrgentVideo(String file){
        for(int i = 0;i < letvApplication.getUrgentVideosPath().size();i++){
            String videoPath = letvApplication.getUrgentVideosPath().get(i).getFilepath_M();
            String videoName = videoPath.substring(videoPath.lastIndexOf('/') + 1);
            if(file.equals(videoName)){
                mUrgentVideoFragment.deleteVideo(i);
                break;
            }
        }
    }

//------------------------------------------------下载-删除-----------------------------------------------------------------------------------------------------------//

}
