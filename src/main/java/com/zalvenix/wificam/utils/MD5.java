/*
 * Computes a file's MD5 digest as lowercase hex and compares two digests while ignoring case.
 */
package com.zalvenix.wificam.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5 {
    public static String fileMD5(String srcFile){
        File file = new File(srcFile);
        FileInputStream in ;
        String md5 = "";
        try {
            in = new FileInputStream(file);
            // Reads 4096 bytes at a time, so large files are hashed without loading them whole.
            byte buf[] = new byte[4096];
            int len = 0;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buf))>0) {
                digest.update(buf, 0, len);
            }
            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff and padding to two digits yields exactly 32 hex characters for
                // the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            md5 = sb.toString();
            in.close() ;
            return md5 ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5 ;
    }

    public static boolean checkMD5(String srcMD5 , String dstMD5){
        Log.i("md5", "checkMD5: " + srcMD5 + "," + dstMD5);
        if (srcMD5.toLowerCase().equals(dstMD5.toLowerCase())){
            return true ;
        }else {
            return false ;
        }
    }

}
