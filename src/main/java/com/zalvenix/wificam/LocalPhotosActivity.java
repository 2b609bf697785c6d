/*
 * Shows locally saved videos and photos on two ViewPager pages, with tab buttons and a sliding
 * indicator that track the current page. The activity runs a selection mode. The Select button, an
 * item callback from either fragment, a page scroll, a tab click and the back key all turn it on
 * or off, and each change goes through onSelectedState. To delete, the delete button records which
 * page is active and opens a confirm dialog. On confirm, the selected entries in the application's
 * path lists are collected into a queue, and each file and its list item are removed. A timer then
 * ends selection mode on the main thread. initFilePathList scans the WifiCam folders on external
 * storage, and its results are turned into PathEntity items stored in the application.
 */
package com.zalvenix.wificam;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvenix.wificam.entity.PathEntity;
import com.zalvenix.wificam.inter.OnRecyItemSelectedListener;
import com.zalvenix.wificam.widget.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements OnRecyItemSelectedListener so both fragments can report an item selection to
 * onItemSelected, which switches on selection mode.
 */
public class LocalPhotosActivity extends AppCompatActivity implements OnRecyItemSelectedListener {

    private ImageView ivBack;
    private LinearLayout btnBack;

    private LinearLayout btnAllSelect;
    private TextView tvAllSelecte;
    private LinearLayout btnSelected;
    private TextView tvSelected;
    private TextView tvLocalVideo,tvLocalPhotos;
    private LinearLayout btnLocalVideo, btnLocalPhotos,btnDelete;

    private LocalVideoFragment mLocalVideoFragment;
    private LocalPhotosFragment mLocalPhotosFragment;
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Indicator image for each page, in the same order as mFragmentList, so a page position
     * indexes both lists.
     */
    private List<ImageView> mSelectedList = new ArrayList<>();

    private ViewPager mViewPage;
    private FragmentAdapter mFragmentAdapter;

    private int screenWidth;
    private ImageView ivVideoSelected;
    private ImageView ivPhotosSelected;

    /**
     * Whether selection mode is on. Every write to it is followed by onSelectedState, which
     * updates the header text, the control bar and the current fragment.
     */
    private boolean isSelected;
    private RelativeLayout btnControl;
    /**
     * Indicator now shown. swopAnimation reads its position as the start of the slide, so it must
     * be replaced only after the animation has begun.
     */
    private ImageView curSelected;

    /**
     * Paths still to delete, used as a queue: the delete methods always take and remove index 0.
     */
    private List<String> deletePaths = new ArrayList<>();
    /**
     * Page now shown: 0 is videos and 1 is photos. The page listener updates it, and several
     * methods use it to pick a fragment.
     */
    private int currentIndex = 0;
    private static final int NOT_LOCAL_STATE = 0;
    private static final int LOCAL_VIDEO_DELETE = 1;
    private static final int LOCAL_PHOTOS_DELETE = 2;

    /**
     * Set by the delete button just before the dialog opens, and read in doConfirm to decide which
     * list to delete from.
     */
    private int nDialogState = NOT_LOCAL_STATE;
    private ConfirmDialog mTipsDialog;
    private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    /**
     * These three lists are cleared and refilled by initFilePathList, one for each scanned folder.
     */
    private List<String> videoFilePaths_DRF = new ArrayList<>();
    private List<String> videoFilePaths_EVT = new ArrayList<>();
    private List<String> photoFilePaths = new ArrayList<>();

    private LinearLayout btnDvr;
    private LinearLayout btnGeneral;
    private LetvApplication letvApplication;
    private ImageView dvr_Image;
    private TextView dvr_Text;
    private TextView txBottonUpdataFlag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_photos);

        letvApplication = (LetvApplication) getApplication();

        findById();
        init();
    }

    public void initButtonStatus() {

        // The DVR button is enabled and drawn active only while the application reports a session.
        // Otherwise it is disabled and grayed.
        if (letvApplication.isSessionState())
        {
            btnDvr.setEnabled(true);
            dvr_Image.setBackgroundResource(R.drawable.my_general_dvr);
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.tx_dvr_or_localphotos);
            if(csl != null){
                dvr_Text.setTextColor(csl);
            }
        } else {
            btnDvr.setEnabled(false);
            dvr_Image.setBackgroundResource(R.mipmap.luxiang_o);
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.useless_dvr_text);
            if(csl != null){
                dvr_Text.setTextColor(csl);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the Wi-Fi link is reported lost, the activity closes at once and none of the UI below
        // is refreshed.
        if (this.letvApplication.isDisConnectWifi()) {

            this.finish();

        } else {

            letvApplication.setCurrentActivity("LocalPhotosActivity");
            initButtonStatus();

            // The update flag on the bottom bar follows the application's update flag each time
            // the activity resumes.
            if (letvApplication.isAppNeetUpdata()) {
                txBottonUpdataFlag.setVisibility(View.VISIBLE);
            } else {
                txBottonUpdataFlag.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void loadLocalSource()
    {
        new AsyncTask<Void,Void,Integer>()
        {
            @Override
            protected Integer doInBackground(Void... params) {
                initFilePathList();
                return null;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadThumbFromLocalVideo();
                    }
                });

                cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        addLocalPhotosPath();
                    }
                });
            }
        }.execute();
    }

    /**
     * Builds a video entry for each scanned file, with its thumbnail and a title taken from the
     * file name. DRF entries pass false as the fourth constructor flag and EVT entries pass true.
     * Example: "/sdcard/WifiCam/DRF/clip01.mp4" gives pos at the last '/' and the title "clip01",
     * because substring drops the last four characters, which here are ".mp4".
     */
    private void loadThumbFromLocalVideo() {
        for (int i = 0; i < videoFilePaths_DRF.size(); i++) {
            Bitmap bitmap = LoadNetworkSource.GetVideoThumbnail(videoFilePaths_DRF.get(i));
            int pos = videoFilePaths_DRF.get(i).lastIndexOf('/');
            String videoTitle = videoFilePaths_DRF.get(i).substring(pos+1,videoFilePaths_DRF.get(i).length()-4);
            PathEntity pathEntity = new PathEntity(videoTitle,false,true,false,bitmap,null,
                    videoFilePaths_DRF.get(i),videoFilePaths_DRF.get(i));
            letvApplication.addLocalVideosPath(pathEntity);

        }

        for (int i = 0; i < videoFilePaths_EVT.size(); i++) {
            Bitmap bitmap = LoadNetworkSource.GetVideoThumbnail(videoFilePaths_EVT.get(i));
            int pos = videoFilePaths_EVT.get(i).lastIndexOf('/');
            String videoTitle = videoFilePaths_EVT.get(i).substring(pos+1,videoFilePaths_EVT.get(i).length()-4);
            PathEntity pathEntity = new PathEntity(videoTitle,false,true,true,bitmap,null,
                    videoFilePaths_EVT.get(i),videoFilePaths_EVT.get(i));
            letvApplication.addLocalVideosPath(pathEntity);

        }
    }

    /**
     * Photo entries get no bitmap. The file path is passed as the image source and also as both
     * path arguments, and the title is cut from the name the same way as for videos.
     */
    private void addLocalPhotosPath() {
        for (int i = 0 ; i <photoFilePaths.size() ; i++)
        {
            int pos = photoFilePaths.get(i).lastIndexOf('/');
            String photoTitle = photoFilePaths.get(i).substring(pos+1,photoFilePaths.get(i).length()-4);
            PathEntity pathEntity = new PathEntity(photoTitle,false,false,false,null,photoFilePaths.get(i),
                    photoFilePaths.get(i),photoFilePaths.get(i));

            letvApplication.addLocalPhotosPath(pathEntity);
        }
    }

    /**
     * Clears the three lists and refills them from the DRF, EVT and PHO folders under WifiCam.
     * listFiles returns null when a folder is missing or unreadable, so that list stays empty.
     * Subfolders are skipped, not searched, and entries keep the order listFiles returns, which
     * java.io.File does not define.
     */
    public void initFilePathList() {
        String filePath = Environment.getExternalStorageDirectory() + "/WifiCam/";
        String filePath_DRF = filePath + "DRF";
        String filePath_EVT = filePath + "EVT";
        String filePath_PHO = filePath + "PHO";

        if (videoFilePaths_DRF.size() != 0) {
            videoFilePaths_DRF.clear();
        }

        if (videoFilePaths_EVT.size() != 0) {
            videoFilePaths_EVT.clear();
        }

        if (photoFilePaths.size() != 0) {
            photoFilePaths.clear();
        }

        File file_DRF = new File(filePath_DRF);
        File subFile_DRF[] = file_DRF.listFiles();

        if (subFile_DRF != null) {
            for (int iFileLength = 0; iFileLength < subFile_DRF.length; iFileLength++) {
                if (!subFile_DRF[iFileLength].isDirectory()) {
                    String filename = subFile_DRF[iFileLength].getName();
                    videoFilePaths_DRF.add(filePath_DRF + "/" + filename);
                }
            }
        }

        File file_EVT = new File(filePath_EVT);
        File subFile_EVT[] = file_EVT.listFiles();

        if (subFile_EVT != null) {
            for (int iFileLength = 0; iFileLength < subFile_EVT.length; iFileLength++) {
                if (!subFile_EVT[iFileLength].isDirectory()) {
                    String filename = subFile_EVT[iFileLength].getName();
                    videoFilePaths_EVT.add(filePath_EVT + "/" + filename);
                }
            }
        }

        File file_PHO = new File(filePath_PHO);
        File subFile_PHO[] = file_PHO.listFiles();

        if(subFile_PHO != null) {
            for(int iFileLength = 0; iFileLength < subFile_PHO.length; iFileLength++) {
                if(!subFile_PHO[iFileLength].isDirectory()) {
                    String filename = subFile_PHO[iFileLength].getName();
                    photoFilePaths.add(filePath_PHO + "/" + filename);
                }
            }
        }
    }

    private void findById() {
        btnBack = (LinearLayout) findViewById(R.id.btn_local_photos_back);
        ivBack = (ImageView) findViewById(R.id.iv_bcak_local);
        btnAllSelect = (LinearLayout) findViewById(R.id.btn_all_select);
        btnSelected = (LinearLayout) findViewById(R.id.btn_local_photos_selected);
        tvSelected = (TextView) findViewById(R.id.tv_local_photos_selected);

        tvLocalVideo = (TextView) findViewById(R.id.tv_local_video);
        tvLocalPhotos = (TextView) findViewById(R.id.tv_local_photo);

        ivVideoSelected = (ImageView) findViewById(R.id.iv_current_selected_3);
        ivPhotosSelected = (ImageView) findViewById(R.id.iv_current_selected_4);

        btnLocalVideo = (LinearLayout) findViewById(R.id.btn_local_video);
        btnLocalPhotos = (LinearLayout) findViewById(R.id.btn_local_photo);

        mViewPage = (ViewPager) findViewById(R.id.local_photos_page);

        btnControl = (RelativeLayout) findViewById(R.id.btn_local_photos_control);

        btnDelete = (LinearLayout) findViewById(R.id.btn_local_photos_delete);

        btnDvr = (LinearLayout) findViewById(R.id.btn_local_dvr);
        btnDvr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LocalPhotosActivity.this, LivePlayerActivity.class);
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are finished and it comes to the front instead of a second copy being
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        btnGeneral = (LinearLayout) findViewById(R.id.btn_local_general);
        btnGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocalPhotosActivity.this, GeneralActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        dvr_Image = (ImageView) findViewById(R.id.iv_local_dvr);
        dvr_Text = (TextView) findViewById(R.id.tx_local_dvr);

        txBottonUpdataFlag = (TextView) findViewById(R.id.tx_local_updata_flag);
    }

    /**
     * tipsDialog must run before the page listener is attached, because onPageSelected sets the
     * dialog title. The video fragment and its indicator are both added first, so position 0 means
     * videos in every list.
     */
    private void init() {
        isSelected = false;
        tipsDialog(this);
        mLocalVideoFragment = new LocalVideoFragment();
        mLocalPhotosFragment = new LocalPhotosFragment();
        mLocalVideoFragment.setOnRecyItemSelectedListener(this);
        mLocalPhotosFragment.setOnRecyItemSelectedListener(this);
        mFragmentList.add(mLocalVideoFragment);
        mFragmentList.add(mLocalPhotosFragment);

        mSelectedList.add(ivVideoSelected);
        mSelectedList.add(ivPhotosSelected);

        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPage.setAdapter(mFragmentAdapter);

        // Starts on the indicator for currentIndex 0, the video page.
        curSelected = mSelectedList.get(currentIndex);
        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // All tabs and indicators are reset first, and then only the selected page's tab
                // is marked and the dialog title is set for that content.
                resetTextView();
                switch (position) {
                    case 0:
                        tvLocalVideo.setSelected(true);
                        mTipsDialog.setTitle("删除选中的视频？");
                        break;
                    case 1:
                        tvLocalPhotos.setSelected(true);
                        mTipsDialog.setTitle("删除选中的照片？");
                        break;
                    default:
                        break;
                }

                // The indicator slides only when the page actually changes. Selecting the same
                // page again just keeps its indicator visible.
                ImageView ivSelected = mSelectedList.get(position);
                if (curSelected != ivSelected) {
                    curSelected.setVisibility(View.INVISIBLE);
                    ivSelected.setVisibility(View.VISIBLE);
                    swopAnimation(ivSelected);
                } else {
                    curSelected.setVisibility(View.VISIBLE);
                }
                curSelected = ivSelected;
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll state change, including the start of a drag, ends selection mode.
                // This way a selection made on one page never carries over to the other.
                if (isSelected) {
                    isSelected = false;
                    onSelectedState();
                }

            }
        });

        btnLocalVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selection mode is ended before switching pages because onSelectedState acts on
                // currentIndex, which still points at the old page. The onPageSelected call that
                // setCurrentItem triggers then moves currentIndex.
                if (currentIndex != 0) {
                    isSelected = false;
                    onSelectedState();
                    mViewPage.setCurrentItem(0);
                }
            }
        });

        btnLocalPhotos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentIndex != 1) {
                    isSelected = false;
                    onSelectedState();
                    mViewPage.setCurrentItem(1);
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

        btnSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Select button toggles the mode. Both directions also clear the current
                // fragment's selections, through onSelectedState.
                isSelected = !isSelected;
                onSelectedState();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any index other than 0 is treated as the photo page.
                if(currentIndex == 0) {
                    nDialogState = LOCAL_VIDEO_DELETE;
                    mTipsDialog.setTitle("删除选中的视频?");
                } else {
                    nDialogState = LOCAL_PHOTOS_DELETE;
                    mTipsDialog.setTitle("删除选中的照片?");
                }
                mTipsDialog.show();
            }
        });
    }

    /**
     * Clears the selected state of both tabs and hides both indicators, so that onPageSelected can
     * then mark just one.
     */
    private void resetTextView() {
        tvLocalVideo.setSelected(false);
        tvLocalPhotos.setSelected(false);

        ivVideoSelected.setVisibility(View.INVISIBLE);
        ivPhotosSelected.setVisibility(View.INVISIBLE);
    }

    /**
     * Slides the new indicator from the old indicator's spot to its own. The start offset is old
     * position minus new position, and the end is 0. Example: old x 0 and new x 540 give a move
     * from -540 to 0 over 150 ms.
     */
    private void swopAnimation(View view) {
        if (view != null) {
            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    curSelected.getX() - view.getX(), 0,
                    curSelected.getY() - view.getY(), 0);
            translateAnimation.setDuration(150);
            animationSet.addAnimation(translateAnimation);
            view.startAnimation(animationSet);
        }
    }

    /**
     * Passes select-all to the fragment for the current page only.
     */
    public void selectAllItem() {
        switch (currentIndex) {
            case 0:
                mLocalVideoFragment.selectedAllItem();
                break;
            case 1:
                mLocalPhotosFragment.selectedAllItem();
                break;
            default:
                break;
        }
    }

    /**
     * The current fragment's selections are cleared on both entry and exit, so each selection
     * session starts empty.
     */
    public void onSelectedState() {
        if (isSelected) {
            tvSelected.setText("取消");
            btnControl.setVisibility(View.VISIBLE);
        } else {
            tvSelected.setText("选择");
            btnControl.setVisibility(View.GONE);
        }
        switch (currentIndex) {
            case 0:
                mLocalVideoFragment.clearAllItem();
                mLocalVideoFragment.setSelected(isSelected);
                break;
            case 1:
                mLocalPhotosFragment.clearAllItem();
                mLocalPhotosFragment.setSelected(isSelected);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back: if the dialog is open it is dismissed, and the key still goes on to the default
        // handling. Otherwise, in selection mode, back only leaves that mode and the key is
        // consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (mTipsDialog.isShowing()) {
                mTipsDialog.dismiss();
            } else {
                if (isSelected) {
                    isSelected = false;
                    onSelectedState();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the one confirm dialog used for every deletion. Its title is changed later by the
     * page listener and the delete button.
     */
    public void tipsDialog(Context context) {
        mTipsDialog = new ConfirmDialog(context, "删除选中的照片","确定", "取消");
        mTipsDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // The state saved by the delete button picks the source list. The paths are
                // gathered first, and only then are the files deleted.
                switch (nDialogState) {
                    case LOCAL_VIDEO_DELETE:
                        initSelectFile(LOCAL_VIDEO_DELETE);
                        deleteSelectVideo();
                        break;

                    case LOCAL_PHOTOS_DELETE:
                        initSelectFile(LOCAL_PHOTOS_DELETE);
                        deleteSelectPhoto();
                        break;

                    default:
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

    /**
     * Refills deletePaths with getFilepath_M of each entry whose selected flag is set, in the
     * order of the application's list. Any other state leaves the queue empty.
     */
    private void initSelectFile(int deleteState) {

        deletePaths.clear();

        switch (deleteState) {
            case LOCAL_VIDEO_DELETE:
                for (int i = 0; i < letvApplication.getLocalVideosPath().size(); i++) {
                    if(letvApplication.getLocalVideosPath().get(i).isSelected()) {
                        String filePath = letvApplication.getLocalVideosPath().get(i).getFilepath_M();
                        deletePaths.add(filePath);
                    }
                }
                break;

            case LOCAL_PHOTOS_DELETE:
                for (int i = 0; i < letvApplication.getLocalPhotosPath().size(); i++) {
                    if(letvApplication.getLocalPhotosPath().get(i).isSelected()) {
                        String filePath = letvApplication.getLocalPhotosPath().get(i).getFilepath_M();
                        deletePaths.add(filePath);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Deletes recursively: each call removes the head file and its list item, drops the head, and
     * calls itself again. The recursion depth equals the number of selected files. Example: three
     * paths give four calls, and the fourth finds the queue empty and starts the cancel timer.
     */
    private void deleteSelectVideo() {
        if (deletePaths.size() != 0) {
            File file = new File(deletePaths.get(0));
            file.delete();
            deleteVideoItemEntity(deletePaths.get(0));
            deletePaths.remove(0);
            deleteSelectVideo();
        } else {
            startCancelTimer();
        }
    }

    // Leaves selection mode shortly after the deletion has finished
    private void startCancelTimer() {
        // A TimerTask runs on the timer's own thread, so the UI change is routed through
        // cancelSelectHandler instead of touching views here. Each call creates a new Timer, which
        // is cancelled after its one task so its thread ends.
        final Timer timer = new Timer();
        TimerTask cancelSelectStateTask = new TimerTask() {

            @Override
            public void run() {
                cancelSelectHandler.sendEmptyMessage(0);
                timer.cancel();
            }

        };
        timer.schedule(cancelSelectStateTask, 500);
    }

    /**
     * Searches the application's video list for the first entry with the same path and passes its
     * index to the fragment. If nothing matches, nothing is removed.
     */
    private void deleteVideoItemEntity(String path) {
        for (int i = 0; i < letvApplication.getLocalVideosPath().size(); i++) {
            String videoPath = letvApplication.getLocalVideosPath().get(i).getFilepath_M();
            if (path.equals(videoPath)) {
                mLocalVideoFragment.deleteVideo(i);
                break;
            }
        }
    }

    /**
     * Same flow as deleteSelectVideo, applied to photo paths and the photo fragment.
     */
    private void deleteSelectPhoto() {
        if (deletePaths.size() != 0) {
            File file = new File(deletePaths.get(0));
            file.delete();
            deletePhotoItemEntity(deletePaths.get(0));
            deletePaths.remove(0);
            deleteSelectPhoto();
        } else {
            startCancelTimer();
        }
    }

    /**
     * Searches the photo list for the first entry whose path matches and has the fragment remove
     * that index.
     */
    private void deletePhotoItemEntity(String path) {
        for (int i = 0; i < letvApplication.getLocalPhotosPath().size(); i++) {
            String photoPath = letvApplication.getLocalPhotosPath().get(i).getFilepath_M();
            if (path.equals(photoPath)) {
                mLocalPhotosFragment.deletePhotos(i);
                break;
            }
        }
    }

    /**
     * Built in a field initializer while the activity is being constructed on the main thread, so
     * handleMessage runs there too and can change views. Any message ends selection mode.
     */
    Handler cancelSelectHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isSelected = false;
            onSelectedState();
        }

    };

    private void setIsSelected(boolean state) {
        isSelected = state;
    }

    @Override
    public void onItemSelected() {
        if (!isSelected) {
            isSelected = true;
            onSelectedState();
        }
    }
}
