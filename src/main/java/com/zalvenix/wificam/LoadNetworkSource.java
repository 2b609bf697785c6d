/*
 * Builds the camera's three media lists (normal videos, event videos, photos) from folder listings
 * and hands every entry to the shared application object. The path methods turn a JSON "listing"
 * page into URL-only PathEntity items. The bitmap methods record each name and start one thread
 * per page that downloads a thumbnail and adds an ItemEntity. A volatile isLoadBitmap flag, set by
 * getAllUrlPath and cleared by the stop methods, is read by every worker between items and again
 * before each add. An inner AsyncTask scrapes HTML directory listings into the same init methods,
 * and static helpers decode subsampled bitmaps from URLs, files and videos.
 */
package com.zalvenix.wificam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.brisavio.remotecamera.CommonUtility;
import com.zalvenix.wificam.entity.ItemEntity;
import com.zalvenix.wificam.entity.PathEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoadNetworkSource {
	private final String TAG = "LoadNetworkSource";
	/**
	 * Application singleton that receives every built entity and the per-folder end-of-listing
	 * flags.
	 */
	private LetvApplication letvApp;
	private LoadImagesFromUrl loadImagesFromUrl;
	/**
	 * Volatile because worker threads and the AsyncTask read it while other threads clear it. It
	 * stays true from getAllUrlPath until stopLoadBitmap or stopGetAllUrlPath.
	 */
	private volatile boolean isLoadBitmap = false;
	
	public LoadNetworkSource() {
		if(letvApp == null)
			letvApp = LetvApplication.getInstanst();
	}
	
	/**
	 * Sets the flag before requesting folders so work started for this round is not halted at
	 * once. It clears the name lists so the round starts empty. Folders are requested in the order
	 * normal, event, photo.
	 */
	public void getAllUrlPath(){
		isLoadBitmap = true;
		
		normalVideoNames.clear();
		eventVideoNames.clear();
		dvrPhotoNames.clear();
		
		letvApp.requestFolder("normal");
		letvApp.requestFolder("event");
		letvApp.requestFolder("photo");
	}
	
	/**
	 * Each listing object must carry "filename", or the JSON exception ends the loop. Entries read
	 * before the failure stay added, and the end flag is then not set.
	 */
	public void loadNormalVideoPath(String json){
		try {
			JSONObject object = new JSONObject(json);
			JSONArray jArray = object.getJSONArray("listing");
			for(int k = 0; (k<jArray.length()); k++) {
				JSONObject jData = jArray.getJSONObject(k);
				String titleName = jData.getString("filename");
				addNormalVideosPath(titleName);
			}
			// A short page ends the normal listing: 7 entries sets the stop flag. Exactly 10
			// leaves it unset, so a full page never counts as the last.
			if(jArray.length() < 10)
				letvApp.setbStopLoadNormalSource(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public void addNormalVideosPath(String titleName){
     	String urlNormalThumb = MontageFilePath.getUrlNormalThumb(titleName);
     	String urlNormalVideo_M = MontageFilePath.getUrlNormalVideo_M(titleName);
     	String urlNormalVideo_S = MontageFilePath.getUrlNormalVideo_S(titleName);
     	String title = MontageFilePath.getTitleTime(titleName);
     	// Normal entries use the boolean pattern false, true, false. Their thumbnail and both
     	// video URLs are all derived from the same filename.
     	PathEntity pathEntity = new PathEntity(title, false, true, false, null, urlNormalThumb, urlNormalVideo_M, urlNormalVideo_S);
     	letvApp.addNormalVideosPath(pathEntity);
    }
    
	public void loadUrgentVideoPath(String json){
		try {
			JSONObject object = new JSONObject(json);
			JSONArray jArray = object.getJSONArray("listing");
			for(int k = 0; (k<jArray.length()); k++) {
				JSONObject jData = jArray.getJSONObject(k);
				String titleName = jData.getString("filename");
				addUrgentVideosPath(titleName);
			}
			if(jArray.length() < 10)
				letvApp.setbStopLoadEventSource(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public void addUrgentVideosPath(String titleName){
     	String urlEventThumb = MontageFilePath.getUrlEventThumb(titleName);
     	String urlEventVideo_M = MontageFilePath.getUrlEventVideo_M(titleName);
     	String urlEventVideo_S = MontageFilePath.getUrlEventVideo_S(titleName);
     	String title = MontageFilePath.getTitleTime(titleName);
     	// Differs from a normal entry only in the third boolean, which is true here.
     	PathEntity pathEntity = new PathEntity(title, false, true, true, null, urlEventThumb, urlEventVideo_M, urlEventVideo_S);
     	letvApp.addUrgentVideosPath(pathEntity);
    }

	public void loadDvrPhotoPath(String json){
		try {
			JSONObject object = new JSONObject(json);
			JSONArray jArray = object.getJSONArray("listing");
			for(int k = 0; (k<jArray.length()); k++) {
				JSONObject jData = jArray.getJSONObject(k);
				String titleName = jData.getString("filename");
				addDvrPhotosPath(titleName);
			}
			if(jArray.length() < 10)
				letvApp.setbStopLoadPhotoSource(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void addDvrPhotosPath(String photoPathName){
    	String urlPhotoThumb = MontageFilePath.getUrlPhotoThumb(photoPathName);
    	String urlPhotoPath = MontageFilePath.getUrlPhotoPath(photoPathName);
    	String title = MontageFilePath.getTitleTime(photoPathName);
     	// Photos have the second boolean false and pass the single photo URL in both video slots.
     	PathEntity pathEntity = new PathEntity(title, false, false, false, null, urlPhotoThumb, urlPhotoPath, urlPhotoPath);
     	letvApp.addDvrPhotosPath(pathEntity);
    }

	/**
	 * Names accumulate across pages on the caller's thread and are cleared only by getAllUrlPath.
	 */
	private List<String> normalVideoNames = new ArrayList<String>();
	private List<String> eventVideoNames = new ArrayList<String>();
	private List<String> dvrPhotoNames = new ArrayList<String>();
	
	/**
	 * Names go to the shared list and to a local page list. Only the page is handed to the new
	 * thread.
	 */
	public void loadNormalBitmap(String json){
		final List<String> page = new ArrayList<String>();
		try {
			JSONObject object = new JSONObject(json);
			JSONArray jArray = object.getJSONArray("listing");
			for(int k = 0; (k<jArray.length()); k++) {
				JSONObject jData = jArray.getJSONObject(k);
				String titleName = jData.getString("filename");
				addNormalVideoNames(titleName);
				page.add(titleName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The worker takes only this page's names, so an earlier page is not loaded again and a
		// new listing clearing the name list does not touch it. If parsing failed midway, it
		// still processes the names read before the failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is checked before each download, so a stop halts the page between
				// items. A download already in progress finishes but is dropped by the check
				// inside initNormalEntity.
				for(int i=0; ((i<page.size())&&(isLoadBitmap)); i++){
					initNormalEntity(page.get(i));
				}
			}
		}).start();
 	}
	
	
	/**
	 * Same flow as loadNormalBitmap, with entities sent to the application's urgent-video list.
	 */
	public void loadEventBitmap(String json){
		final List<String> page = new ArrayList<String>();
		try {
			JSONObject object = new JSONObject(json);
			JSONArray jArray = object.getJSONArray("listing");
			for(int k = 0; (k<jArray.length()); k++) {
				JSONObject jData = jArray.getJSONObject(k);
				String titleName = jData.getString("filename");
				addEventVideoNames(titleName);
				page.add(titleName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i=0; ((i<page.size())&&(isLoadBitmap)); i++){
					initEventEntity(page.get(i));
				}
			}
		}).start();
 	}
	
	/**
	 * Same flow for photos; each worker decodes full photo URLs, so every item costs a whole image
	 * download.
	 */
	public void loadDvrPhotoBitmap(String json){
		final List<String> page = new ArrayList<String>();
		try {
			JSONObject object = new JSONObject(json);
			JSONArray jArray = object.getJSONArray("listing");
			for(int k = 0; (k<jArray.length()); k++) {
				JSONObject jData = jArray.getJSONObject(k);
				String titleName = jData.getString("filename");
				addDvrPhotoNames(titleName);
				page.add(titleName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i=0; ((i<page.size())&&(isLoadBitmap)); i++){
					initPhotoEntity(page.get(i));
				}
			}
		}).start();
 	}
	
	/**
	 * Only clears the flag. Running threads exit at their next check rather than at once.
	 */
	public void stopLoadBitmap(){
		isLoadBitmap = false;
	}
	
	public void stopGetAllUrlPath(){
		// getAllUrlPath starts no task, so the flag it set is cleared whether or not one runs.
		isLoadBitmap = false;
		if(loadImagesFromUrl != null){
			// Cancels only an unfinished task. cancel(true) may interrupt a blocking read, and the
			// task's loop also stops on the cleared flag.
			if(loadImagesFromUrl.getStatus() != AsyncTask.Status.FINISHED){
				loadImagesFromUrl.cancel(true);
			}
		}
		
	}
	
	/**
	 * Returns the live list, so callers see later additions and the clear done by getAllUrlPath.
	 */
	public List<String> getNormalVideoNames() {
		return normalVideoNames;
	}

	public void addNormalVideoNames(String normalVideoName) {
		// Logs every recorded name at error level.
		Log.e(TAG,"name = "+normalVideoName);
		normalVideoNames.add(normalVideoName);
	}
	
	public List<String> getEventVideoNames() {
		return eventVideoNames;
	}
	
	public void addEventVideoNames(String eventVideoName) {
		Log.e(TAG,"name = "+eventVideoName);
		eventVideoNames.add(eventVideoName);
	}
	
	public List<String> getDvrPhotoNames() {
		return dvrPhotoNames;
	}
	
	public void addDvrPhotoNames(String dvrPhotoName) {
		Log.e(TAG,"name = "+dvrPhotoName);
		dvrPhotoNames.add(dvrPhotoName);
	}
	
    /**
     * Downloads the thumbnail synchronously on the calling worker thread. The flag is checked only
     * after the download, because a stop can arrive while it runs. A failed download still adds an
     * entity, with a null bitmap.
     */
    private void initNormalEntity(String name) {
    	String urlNormalThumb = MontageFilePath.getUrlNormalThumb(name);
    	Bitmap bmpBitmap = GetUrlBitmap(urlNormalThumb);
    	String urlNormalVideo_M = MontageFilePath.getUrlNormalVideo_M(name);
    	String urlNormalVideo_S = MontageFilePath.getUrlNormalVideo_S(name);
    	String title = MontageFilePath.getTitleTime(name);
		if(isLoadBitmap){
			ItemEntity itemEntity = new ItemEntity(title, false, true, bmpBitmap,urlNormalVideo_M, urlNormalVideo_S);
			letvApp.addNormalVideos(itemEntity);
		}
    }
    
    private void initEventEntity(String name) {
    	String urlEventThumb = MontageFilePath.getUrlEventThumb(name);
    	Bitmap bmpBitmap = GetUrlBitmap(urlEventThumb);
    	String urlEventVideo_M = MontageFilePath.getUrlEventVideo_M(name);
    	String urlEventVideo_S = MontageFilePath.getUrlEventVideo_S(name);
    	String title = MontageFilePath.getTitleTime(name);
		if(isLoadBitmap){
			ItemEntity itemEntity = new ItemEntity(title, false, true, bmpBitmap,urlEventVideo_M, urlEventVideo_S);
			letvApp.addUrgentVideos(itemEntity);
		}
    }
	
	/**
	 * The bitmap comes from the full photo URL, subsampled by GetUrlBitmap, not from the thumbnail
	 * URL.
	 */
	private void initPhotoEntity(String name) {
    	String urlPhotoThumb = MontageFilePath.getUrlPhotoThumb(name);
    	String urlPhotoPath = MontageFilePath.getUrlPhotoPath(name);
    	String title = MontageFilePath.getTitleTime(name);
		Bitmap bmpBitmap = GetUrlBitmap(urlPhotoPath);
		if(isLoadBitmap){
			ItemEntity itemEntity = new ItemEntity(title, false, false, bmpBitmap, urlPhotoPath,urlPhotoPath);
			letvApp.addUrlBitmaps(itemEntity);
		}
	}
	
    /**
     * Issues a GET and decodes only on HTTP 200, with a subsampling factor of 6. It returns null
     * on any other status or on any exception, including a malformed URL.
     */
    public static Bitmap GetUrlBitmap(String urlPath) {     
        URL url;     
        Bitmap bitmap = null;     
        try {     
            url = new URL(urlPath);     
            // Always true after the URL constructor succeeds; a bad URL has already thrown into
            // the catch.
            if (url != null) {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();       
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 6;
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeStream(inputStream,null,options);
                    inputStream.close();
                }
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
   } 

    /**
     * Same subsampled decode from a file path; returns null if the file cannot be opened or
     * decoded.
     */
    public static Bitmap GetLocalBitmap(String url) {
         Bitmap bitmap = null;
         try {
            FileInputStream fis = new FileInputStream(url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 6;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(fis,null,options);
            fis.close();
         } catch (Exception e) {
              e.printStackTrace();
         }
         return bitmap;
    } 
    
    /**
     * The first decode reads only dimensions, which pick a sample factor that keeps both sides at
     * least 160. Example: 4000x3000 gives 25 and 18, so 18 is requested. A 100x100 image gives 0,
     * which is raised to 1. The sampled bitmap is then scaled and cropped to 160x160, and the
     * intermediate bitmap is recycled.
     */
    public static Bitmap GetImageThumbnail(String localPath) {
        int THUMBNAIL_HEIGHT = 160;
        int THUMBNAIL_WIDTH = 160;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, opts);
        opts.inJustDecodeBounds = false;
        int nh = opts.outHeight;
        int nw = opts.outWidth;
        int beWidth = nw / THUMBNAIL_WIDTH;
        int beHeight = nh / THUMBNAIL_HEIGHT;
        int be = beWidth < beHeight ? beWidth : beHeight;
        if (be <= 0) be = 1;
        opts.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, opts);
        // extract thumbnail
        return ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
    
    /**
     * Takes a MINI_KIND frame from the video, then reduces it to 160x160 and recycles the frame
     * bitmap.
     */
    public static Bitmap GetVideoThumbnail(String videoPath) {
        int THUMBNAIL_WIDTH = 160;
        int THUMBNAIL_HEIGHT = 160;
        int kind = MediaStore.Images.Thumbnails.MINI_KIND;
        Bitmap mBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return mBitmap;
    }
    
    /**
     * The result of delete is ignored, so a failed deletion is silent.
     */
    public static void delFile(String pathName) {
        File file = new File(pathName);
        if (file.exists()) {
            file.delete();
        }
    }
	
	/**
	 * Scrapes the HTML listings of three folders in index order. Index 0 is built as normal
	 * videos, index 1 as event videos and index 2 as photos.
	 */
	class LoadImagesFromUrl extends AsyncTask<Object, ItemEntity, Object> {
		private String[] listPath_M = {
				CommonUtility.cameraHttpRoot() + "/SD0/DRF/M_video",
				CommonUtility.cameraHttpRoot() + "/SD0/EVT/M_video",
				CommonUtility.cameraHttpRoot() + "/SD0/PHO/M_photo",};
		
		@Override
		protected Object doInBackground(Object... params) {
			for(int folderIndex = 0; (folderIndex < listPath_M.length); folderIndex++){
				// Marks normal-video loading as ended when the loop reaches the event folder, even
				// if the normal folder failed.
				if(folderIndex == 1){
					letvApp.setLoad_NormalVideos_End(true);
				}
				try {
					String urlFilePath = listPath_M[folderIndex];
					URL url = new URL(urlFilePath);
					if (url != null) {
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						InputStreamReader in = new InputStreamReader(conn.getInputStream());
						BufferedReader buffer = new BufferedReader(in);
						String inputLine = null;
						String resultData = "";
						// On any status other than 200 the body is not read. The empty string then
						// parses to no anchors, and the folder adds nothing.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							while (((inputLine = buffer.readLine()) != null)) {
								// Concatenation drops line breaks, which does not affect HTML
								// parsing.
								resultData += inputLine;
							}
						}
						in.close();
						conn.disconnect();
						
						// every file of the directory listing is an <a> element
						Elements resourceElement = Jsoup.parse(resultData).select("a");
						
						for (Element data : resourceElement) {
							// Checked per anchor, so a stop ends this folder's loop. The outer
							// loop still advances and reaches the next folder.
							if(!isLoadBitmap) break;
							
							// Takes the text of elements with class "link" inside the anchor.
							// Anchors without such elements give empty text and are skipped.
							String urlFilePath_M = data.getElementsByClass("link").text();
							if(!urlFilePath_M.isEmpty()){
								Log.e(TAG,"urlFilePath_M = "+urlFilePath_M);
								switch (folderIndex) {
								case 0:
									initNormalEntity(urlFilePath_M);
									break;
									
								case 1:
									initEventEntity(urlFilePath_M);
									break;
									
								case 2:
									initPhotoEntity(urlFilePath_M);
									break;

								default:
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					// An exception aborts only the current folder; the outer loop continues with
					// the next one.
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
	}
	

}
