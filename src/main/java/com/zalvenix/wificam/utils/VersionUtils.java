/*
 * Version and environment helpers for update checks. They read an app version from the package
 * manager, report external storage, compare two version strings, fetch a text file from a URL and
 * test whether a package is installed. Both compare methods return 1 when the first argument is
 * newer, -1 when it is older, and 0 when the two are equal or cannot be split into numbers. An
 * empty string counts as older than any non-empty one, and a null argument throws
 * NullPointerException at the first trim.
 */
package com.zalvenix.wificam.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class VersionUtils {
    private static String TAG = "Version";
    /**
     * Lookups use this fixed name rather than the context's own package, so they report that
     * package's version.
     */
    private static String packageName = "com.zalvenix.wificam";

    /**
     * 取的本地的Verison
     */
    public static int getVerCode(Context context) {
        // Stays -1 when the package is not installed; getVerName returns the empty string in that
        // case.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verCode;
    }

    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verName;
    }


    public static boolean isSdCardExist() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as absent.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    public static String getSdCardPath() {
        String sdpath = "";
        if (isSdCardExist()) {
            File sdDir = Environment.getExternalStorageDirectory();
            sdpath = sdDir.getAbsolutePath();
        }
        return sdpath;
    }


    public static int compareApkVersion(String srcVersion, String dstVersion) {
        int retValue = 0;
        if (srcVersion.trim().equals("") && dstVersion.trim().equals("")) return 0;
        if (!srcVersion.trim().equals("") && dstVersion.trim().equals("")) return 1;
        if (srcVersion.trim().equals("") && !dstVersion.trim().equals("")) return -1;

        // Both strings must contain the prefix; otherwise the result stays 0, even when they
        // differ.
        if ((srcVersion.contains("WifiCam_v")) && (dstVersion.contains("WifiCam_v"))) {
            srcVersion = srcVersion.replace("WifiCam_v", "");
            dstVersion = dstVersion.replace("WifiCam_v", "");
            // Splits at the last dot. For WifiCam_v1.10 against WifiCam_v1.9, the parts are 1 and
            // 10 against 1 and 9, so 10 > 9 returns 1. If either string has no dot, the result
            // stays 0.
            int index = srcVersion.lastIndexOf('.');
            int dstIndex = dstVersion.lastIndexOf('.');

            if (index >= 0 && dstIndex >= 0) {
                // The part before the last dot must parse as one integer, so a remainder like
                // 1.2.3 makes Integer.valueOf throw NumberFormatException.
                int srcVersionOne = Integer.valueOf(srcVersion.substring(0, index));
                int srcVersionTwo = Integer.valueOf(srcVersion.substring(index+1));
                int dstVersionOne = Integer.valueOf(dstVersion.substring(0, dstIndex));
                int dstVersionTwo = Integer.valueOf(dstVersion.substring(dstIndex+1));

                if(srcVersionOne > dstVersionOne) {
                    retValue =1;
                }else if(srcVersionOne < dstVersionOne) {
                    retValue=-1;
                }else if(srcVersionTwo > dstVersionTwo) {
                    retValue =1;
                }else if(srcVersionTwo < dstVersionTwo) {
                    retValue=-1;
                }else {
                    retValue=0;
                }
            }

        }

        return retValue;
    }

    public static int compareFwVersion(String srcVersion, String dstVersion) {
        int retValue = 0;
        Log.i(TAG, "srcVersion: " + srcVersion + ",dstVersion:" + dstVersion);
        if (srcVersion.trim().equals("") && dstVersion.trim().equals("")) return retValue;
        if (!srcVersion.trim().equals("") && dstVersion.trim().equals("")) return 1;
        if (srcVersion.trim().equals("") && !dstVersion.trim().equals("")) return -1;

        // Only the text after the last hyphen is compared; for X-1.2.3 that is 1.2.3. A string
        // with no hyphen is used whole, because -1 + 1 is 0. A string ending in a hyphen gives the
        // empty string, which fails the dot test below and yields 0.
        int indexSrc = srcVersion.lastIndexOf('-');
        indexSrc++;
        int indexDst = dstVersion.lastIndexOf('-');
        indexDst++;
        String srcVer = (srcVersion.length() == indexSrc) ? "" : srcVersion.substring(indexSrc);
        String dstVer = (dstVersion.length() == indexDst) ? "" : dstVersion.substring(indexDst);
        Log.i(TAG, "srcVersion: " + srcVer + ",dstVersion: " + dstVer);

        int index = srcVer.indexOf('.');
        int lastIndex = srcVer.lastIndexOf('.');
        int dstIndex = dstVer.indexOf('.');
        int dstLastIndex = dstVer.lastIndexOf('.');

        // src and dst each need two distinct dots, else 0. "1.2.10" vs "1.2.9" gives 1; a
        // non-integer piece throws NumberFormatException.
        if (index >= 0 && lastIndex > index && dstIndex >= 0 && dstLastIndex > dstIndex) {
            int srcVersionOne = Integer.valueOf(srcVer.substring(0, index));
            int srcVersionTwo = Integer.valueOf(srcVer.substring(index+1, lastIndex));
            int srcVersionThree = Integer.valueOf(srcVer.substring(lastIndex+1));

            int dstVersionOne = Integer.valueOf(dstVer.substring(0, dstIndex));
            int dstVersionTwo = Integer.valueOf(dstVer.substring(dstIndex+1, dstLastIndex));
            int dstVersionThree = Integer.valueOf(dstVer.substring(dstLastIndex+1));

            if(srcVersionOne > dstVersionOne) {
                retValue =1;
                Log.e(TAG, "srcOne > dstOne: " + srcVersionOne + " > " + dstVersionOne);
            }else if(srcVersionOne < dstVersionOne) {
                retValue=-1;
                Log.e(TAG, "srcOne < dstOne: " + srcVersionOne + " < " + dstVersionOne);
            }else if(srcVersionTwo > dstVersionTwo) {
                retValue =1;
                Log.e(TAG, "srcTwo > dstTwo: " + srcVersionTwo + " > " + dstVersionTwo);
            }else if(srcVersionTwo < dstVersionTwo) {
                retValue=-1;
                Log.e(TAG, "srcTwo < dstTwo: " + srcVersionTwo + " < " + dstVersionTwo);
            }else if(srcVersionThree > dstVersionThree) {
                retValue =1;
                Log.e(TAG, "srcThree > dstThree: " + srcVersionThree + " > " + dstVersionThree);
            }else if(srcVersionThree < dstVersionThree) {
                retValue=-1;
                Log.e(TAG, "srcThree < dstThree: " + srcVersionThree + " < " + dstVersionThree);
            }else {
                Log.e(TAG, "----");
                retValue=0;
            }
        }

        return retValue;
    }

    public static String getFileFromUrl(String url) {
        StringBuffer sb = new StringBuffer();
        try {
            URL myUrl = new URL(url);
            // The connection does blocking network I/O, so the caller must not be on the Android
            // main thread, where such I/O is refused.
            URLConnection conn = myUrl.openConnection();
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String readline = "";
            while ((readline = br.readLine()) != null) {
                // Lines are appended without separators, so line breaks are dropped from the
                // result, and the reader uses the platform default charset.
                sb.append(readline);
            }
            br.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 判断是否安装了指定包名的应用程序
     */
    public static boolean checkApplication(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also finds apps that were removed but kept their data; any
            // lookup failure means not installed.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
