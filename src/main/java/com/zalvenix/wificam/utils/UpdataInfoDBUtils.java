/*
 * Owns one static xUtils database handle for UpdataInfo rows. creatUpdataDB must run first, and
 * until it succeeds the handle stays null. While it is null, the other methods quietly do nothing:
 * saveOrUpdate skips the write, getUpdataInfoByModel returns null and getUpdataInfoAll returns an
 * empty map.
 */
package com.zalvenix.wificam.utils;

import android.util.Log;

import com.zalvenix.wificam.LetvApplication;
import com.zalvenix.wificam.entity.UpdataInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class UpdataInfoDBUtils {
    private static final String TAG = "UpdataInfoDBUtils";

    private static String updataDB = "updata.db" ;

    private static DbManager dbManager = null;

    public static void creatUpdataDB(){
        // The directory path is a plain concatenation of apkDir and DB, with no separator added
        // here, and the database file is updata.db inside that directory.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName(updataDB)
                .setDbDir(new File(LetvApplication.apkDir + "DB"))
                .setDbVersion(1)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // Write-ahead logging is turned on each time the database opens.
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });
        try {
            dbManager = x.getDb(daoConfig);
        } catch (DbException e) {
            Log.e(TAG, "creatUpdataDB: ", e);
        }
    }

    public static void saveOrUpdate(Object entity) throws DbException {
        if (dbManager != null){
            Log.i(TAG, "saveOrUpdate: ");
            dbManager.saveOrUpdate(entity);
        }
    }

    public static UpdataInfo getUpdataInfoByModel(String model) throws DbException {
        if (dbManager == null){
            return null ;
        }else {
            Log.i(TAG, "getUpdataInfoByModel: ");
            return dbManager.selector(UpdataInfo.class).where("model", "=", model).findFirst();
        }
    }

    public static Map<String, UpdataInfo> getUpdataInfoAll() throws DbException {
        Map<String, UpdataInfo> updataInfoMap = new HashMap<>() ;
        if (dbManager != null){
            List<UpdataInfo> updataInfos = dbManager.selector(UpdataInfo.class).findAll();
            Log.i(TAG, "getUpdataInfoAll: " + updataInfos);
            if (updataInfos != null){
                for (UpdataInfo updataInfo : updataInfos) {
                    // Entries are keyed by model, so when two rows share a model, the later one in
                    // query order replaces the earlier one.
                    updataInfoMap.put(updataInfo.getModel() , updataInfo) ;
                }
            }
        }
        return updataInfoMap ;
    }
}
