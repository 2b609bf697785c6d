/*
 * Splash screen that requests the app's runtime permissions and, once they are granted, prepares
 * local media before opening ConnectActivity. A background task deletes any file named in shared
 * preferences, lists the files in the DRF, EVT and PHO folders under WifiCam on external storage,
 * and then waits one second. When that task completes, it passes thumbnail loading and photo
 * registration to a cached thread pool and starts ConnectActivity without waiting for either.
 * initFilePathList fills the three path lists, and the loader methods read them to add PathEntity
 * records to the LetvApplication instance. A refusal closes the activity.
 */
package com.zalvenix.wificam;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zalvenix.wificam.entity.ItemEntity;
import com.zalvenix.wificam.entity.PathEntity;
import com.zalvenix.wificam.utils.UpdataInfoDBUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StartActivity extends AppCompatActivity{
    /**
     * Paths listed from the DRF folder. The background task fills this list and a pool thread
     * reads it afterwards.
     */
    private List<String> videoFilePaths_DRF = new ArrayList<>();
    private List<String> videoFilePaths_EVT = new ArrayList<>();
    private List<String> photoFilePaths = new ArrayList<>();
    private LetvApplication letvApplication;

    /**
     * Runs the two loaders. Their work continues after this activity has finished and
     * ConnectActivity is showing.
     */
    private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        letvApplication = (LetvApplication) getApplication();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i("StartActivity", "width: " + dm.widthPixels + ", height: " + dm.heightPixels);

        requestPermissions(StartActivity.this);
    }

    /**
     * Asks for every listed permission in one combined request, so the consumer receives a single
     * outcome for all of them.
     */
    public void requestPermissions(Activity activity) {
        RxPermissions rxPermission = new RxPermissions(activity);
        rxPermission
                .requestEachCombined(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE
                )
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            UpdataInfoDBUtils.creatUpdataDB();
                            new AsyncTask<Void, Void,Integer>() {
                                @Override
                                protected Integer doInBackground(Void... params) {
                                    // A non-empty download_not_completion entry names a file to
                                    // delete before the folders are scanned; the default empty
                                    // string skips the deletion.
                                    SharedPreferences mShared = getSharedPreferences("downloading_path", MODE_PRIVATE);
                                    String dnNotCompletion = mShared.getString("download_not_completion", "");
                                    if (!dnNotCompletion.equals("")) {
                                        LoadNetworkSource.delFile(dnNotCompletion);
                                    }
                                    initFilePathList();
                                    try {
                                        // Keeps the splash on screen for one more second after the
                                        // scan.
                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Integer integer) {
                                    super.onPostExecute(integer);
                                    // Both loaders run in parallel and nothing waits for them, so
                                    // the application's lists may still be filling when
                                    // ConnectActivity opens.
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


                                    Intent intent = new Intent (StartActivity.this, ConnectActivity.class);
                                    StartActivity.this.startActivity(intent);
                                    StartActivity.this.finish();

                                    // Replaces the default transition with a fade.
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            }.execute();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            StartActivity.this.finish();
                        } else {
                            StartActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * Builds one PathEntity for each listed video, decoding a thumbnail for each on the pool
     * thread. DRF and EVT entries differ only in the fourth constructor argument: false for DRF,
     * true for EVT.
     */
    private void loadThumbFromLocalVideo() {

        for(int i = 0; i < videoFilePaths_DRF.size(); i++) {
            Bitmap bmp = LoadNetworkSource.GetVideoThumbnail(videoFilePaths_DRF.get(i));

            // The title is the file name without its last four characters, so .../DRF/clip01.mp4
            // gives clip01. A name shorter than four characters makes substring throw.
            int pos = videoFilePaths_DRF.get(i).lastIndexOf('/');
            String videoTitle = videoFilePaths_DRF.get(i).substring(pos + 1, videoFilePaths_DRF.get(i).length() -4);
            PathEntity pathEntity = new PathEntity(videoTitle,
                    false,
                    true,
                    false,
                    bmp,
                    null,
                    videoFilePaths_DRF.get(i),
                    videoFilePaths_DRF.get(i));
            letvApplication.addLocalVideosPath(pathEntity);
        }

        for(int i = 0; i < videoFilePaths_EVT.size(); i++) {
            Bitmap bmp = LoadNetworkSource.GetVideoThumbnail(videoFilePaths_EVT.get(i));

            int pos = videoFilePaths_EVT.get(i).lastIndexOf('/');
            String videoTitle = videoFilePaths_EVT.get(i).substring(pos + 1, videoFilePaths_EVT.get(i).length() -4);
            PathEntity pathEntity = new PathEntity(videoTitle,
                    false,
                    true,
                    true,
                    bmp,
                    null,
                    videoFilePaths_EVT.get(i),
                    videoFilePaths_EVT.get(i));
            letvApplication.addLocalVideosPath(pathEntity);
        }
    }

    /**
     * Registers photos by path only, with no thumbnail decoded here. The same path fills all three
     * path arguments.
     */
    private void addLocalPhotosPath() {

        for(int i = 0; i < photoFilePaths.size(); i++) {
            int pos = photoFilePaths.get(i).lastIndexOf('/');
            String photoTitle = photoFilePaths.get(i).substring(pos + 1, photoFilePaths.get(i).length() -4);
            PathEntity pathEntity = new PathEntity(photoTitle,
                    false,
                    false,
                    false,
                    null,
                    photoFilePaths.get(i),
                    photoFilePaths.get(i),
                    photoFilePaths.get(i));
            letvApplication.addLocalPhotosPath(pathEntity);
        }
    }

    /**
     * Decodes a full bitmap for each photo and adds ItemEntity records to the application's photo
     * list, titled the same way as the videos.
     */
    private void loadThumbFromLocalPhoto() {

        for(int i = 0; i < photoFilePaths.size(); i++) {
            Bitmap bmp = LoadNetworkSource.GetLocalBitmap(photoFilePaths.get(i));
            int pos = photoFilePaths.get(i).lastIndexOf('/');
            String photoTitle = photoFilePaths.get(i).substring(pos + 1, photoFilePaths.get(i).length() -4);
            ItemEntity itemEntity = new ItemEntity(photoTitle,
                    false,
                    false,
                    bmp,
                    photoFilePaths.get(i),
                    photoFilePaths.get(i));

            letvApplication.addLocalPhotos(itemEntity);
        }
    }

    /**
     * Rebuilds the three lists from scratch: each list is cleared, then refilled with the
     * non-directory entries of its folder. A missing folder makes listFiles return null, which
     * leaves that list empty.
     */
    public void initFilePathList() {

        // External storage root joined with WifiCam/; each folder name is then appended without a
        // trailing slash.
        String filePath = Environment.getExternalStorageDirectory() + "/WifiCam/";

        String filePath_DRF = filePath + "DRF";
        String filePath_EVT = filePath + "EVT";
        String filePath_PHO = filePath + "PHO";

        if(videoFilePaths_DRF.size() != 0){
            videoFilePaths_DRF.clear();
        }

        if(videoFilePaths_EVT.size() != 0){
            videoFilePaths_EVT.clear();
        }

        if(photoFilePaths.size() != 0){
            photoFilePaths.clear();
        }

        File file_DRF = new File(filePath_DRF);
        File[] subFile_DRF = file_DRF.listFiles();

        int fileIndex;

        String filename;
        if (subFile_DRF != null) {
            for (fileIndex = 0; fileIndex < subFile_DRF.length; fileIndex++) {
                // 判断是否为文件夹
                if (!subFile_DRF[fileIndex].isDirectory()) {
                    filename = subFile_DRF[fileIndex].getName();
                    // Stores the folder path plus the file name. The order follows listFiles,
                    // which guarantees no particular order.
                    videoFilePaths_DRF.add(filePath_DRF + "/" + filename);
                }
            }
        }

        File file_EVT = new File(filePath_EVT);
        File[] subFile_EVT = file_EVT.listFiles();

        if (subFile_EVT != null) {
            for (fileIndex = 0; fileIndex < subFile_EVT.length; fileIndex++) {
                // 判断是否为文件夹
                if (!subFile_EVT[fileIndex].isDirectory()) {
                    filename = subFile_EVT[fileIndex].getName();
                    videoFilePaths_EVT.add(filePath_EVT + "/" + filename);
                }
            }
        }

        File file_PHO = new File(filePath_PHO);
        File[] subFile_PHO = file_PHO.listFiles();

        if (subFile_PHO != null) {
            for (fileIndex = 0; fileIndex < subFile_PHO.length; fileIndex++) {
                // 判断是否为文件夹
                if (!subFile_PHO[fileIndex].isDirectory()) {
                    filename = subFile_PHO[fileIndex].getName();
                    // Photos are collected the same way as the videos; addLocalPhotosPath later
                    // reads this list.
                    photoFilePaths.add(filePath_PHO + "/" + filename);
                }
            }
        }
    }
}
