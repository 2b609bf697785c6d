/*
 * Derives file names and HTTP URLs on the camera from a recording's name or path. The name helpers
 * keep the text after the last '/', drop its final five characters and append a suffix with an
 * extension. The URL builders call one of those helpers and prefix the result with
 * CommonUtility.cameraHttpRoot() and an SD0 folder.
 */
package com.zalvenix.wificam;

import com.brisavio.remotecamera.CommonUtility;

public class MontageFilePath {

	private static LetvApplication letvApp = LetvApplication.getInstanst();


	public static String getTitleTime(String urlVideoName) {

		// Takes the text between the first '_' and the last five characters; '\005' is the char
		// value 5. Example: "REC_0001A.MP4" has length 13, so start 3 and end 8 give "0001". With
		// no '_', start is -1 and the text begins at index 0. A name shorter than five characters
		// makes substring throw.
		int start = urlVideoName.indexOf('_');
		int end = urlVideoName.length() - '\005';
		String date = urlVideoName.substring(start + 1, end);
		return date;

	}

	public static String getUrlThumbName(String urlVideoName) {

		// Example: "/SD0/DRF/M_video/REC_0001A.MP4" keeps "REC_0001A.MP4", drops the last five
		// characters to get "REC_0001" and returns "REC_0001T.JPG". Without a '/', lastIndexOf
		// gives -1 and the whole string is used.
		int lastPos = urlVideoName.lastIndexOf('/');
		int string_length = urlVideoName.length() - 5;
		urlVideoName = urlVideoName.substring(lastPos + 1, string_length);
		urlVideoName = (new StringBuilder(String.valueOf(urlVideoName)))
				.append("T.JPG").toString();
		return urlVideoName;

	}

	public static String getUrlVideo_M(String urlVideoName) {

		// Same trimming as getUrlThumbName but ending in "A.MP4", so "REC_0001B.MP4" gives
		// "REC_0001A.MP4".
		int lastPos = urlVideoName.lastIndexOf('/');
		int string_length = urlVideoName.length() - 5;
		urlVideoName = urlVideoName.substring(lastPos + 1, string_length);
		urlVideoName = (new StringBuilder(String.valueOf(urlVideoName)))
				.append("A.MP4").toString();
		return urlVideoName;

	}

	public static String getUrlVideo_S(String urlVideoName) {

		// Same trimming with the suffix "B.MP4", so "REC_0001A.MP4" becomes "REC_0001B.MP4".
		int lastPos = urlVideoName.lastIndexOf('/');
		String videoName = urlVideoName;
		int string_length = videoName.length() - 5;
		videoName = videoName.substring(lastPos + 1, string_length);
		videoName = (new StringBuilder(String.valueOf(videoName))).append("B.MP4")
				.toString();
		return videoName;

	}

	public static String getUrlPhoto_M(String urlVideoName) {

		// Same trimming with "A.JPG", so a name keeps its stem and gains that ending.
		int lastPos = urlVideoName.lastIndexOf('/');
		int string_length = urlVideoName.length() - 5;
		urlVideoName = urlVideoName.substring(lastPos + 1, string_length);
		String photoName = (new StringBuilder(String.valueOf(urlVideoName)))
				.append("A.JPG").toString();
		return photoName;

	}

	/**
	 * The URL builders prefix these names with the camera's HTTP root and a folder. The Normal and
	 * Event variants differ only in that folder.
	 */
	public static String getUrlNormalVideo_M(String urlVideoName) {

		String videoName = getUrlVideo_M(urlVideoName);

		urlVideoName = (new StringBuilder(
				CommonUtility.cameraHttpRoot() + "/SD0/DRF/M_video/")).append(videoName).toString();
		return urlVideoName;

	}

	public static String getUrlNormalVideo_S(String urlVideoName) {

		String videoName = getUrlVideo_S(urlVideoName);

		return (new StringBuilder(CommonUtility.cameraHttpRoot() + "/SD0/DRF/S_video/"))
				.append(videoName).toString();

	}

	public static String getUrlNormalThumb(String urlVideoName) {

		String thumbName = getUrlThumbName(urlVideoName);

		return (new StringBuilder(CommonUtility.cameraHttpRoot() + "/SD0/DRF/Thumb/"))
				.append(thumbName).toString();

	}

	public static String getUrlEventVideo_M(String urlVideoName) {

		String videoName = getUrlVideo_M(urlVideoName);

		return (new StringBuilder(CommonUtility.cameraHttpRoot() + "/SD0/EVT/M_video/"))
				.append(videoName).toString();

	}

	public static String getUrlEventVideo_S(String urlVideoName) {

		String videoName = getUrlVideo_S(urlVideoName);

		return (new StringBuilder(CommonUtility.cameraHttpRoot() + "/SD0/EVT/S_video/"))
				.append(videoName).toString();

	}

	public static String getUrlEventThumb(String urlVideoName) {

		String thumbName = getUrlThumbName(urlVideoName);

		return (new StringBuilder(CommonUtility.cameraHttpRoot() + "/SD0/EVT/Thumb/"))
				.append(thumbName).toString();

	}

	public static String getUrlPhotoPath(String urlVideoName) {

		String photoName = getUrlPhoto_M(urlVideoName);

		// Example: "REC_0001A.JPG" maps to cameraHttpRoot() + "/SD0/PHO/M_Photo/REC_0001A.JPG".
		return (new StringBuilder(CommonUtility.cameraHttpRoot() + "/SD0/PHO/M_Photo/"))
				.append(photoName).toString();

	}

	public static String getUrlPhotoThumb(String urlVideoName) {

		String thumbName = getUrlThumbName(urlVideoName);

		// The thumbnail name comes from getUrlThumbName, so "REC_0001A.JPG" maps to the PHO Thumb
		// folder as "REC_0001T.JPG".
		return (new StringBuilder(CommonUtility.cameraHttpRoot() + "/SD0/PHO/Thumb/"))
				.append(thumbName).toString();

	}

}
