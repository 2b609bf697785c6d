/*
 * Maps one row of the updata_info table through xUtils annotations and holds update metadata for a
 * device model: three version strings, a folder URL and a file list stored as JSON text.
 * UpdataInfoDBUtils saves these rows and reads them back either by model or as a map keyed by
 * model. Model therefore serves as the lookup key, even though id is the declared primary key.
 */
package com.zalvenix.wificam.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "updata_info")
public class UpdataInfo {

    /*
     * model: 型号
     * http_ver：http版本
     * pho_ver: pho版本
     * dvr_ver：dvr版本
     * folder_url：升级文件夹的网络路径
     * fwlist：文件列表，json格式
     * */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "model")
    private String model;

    @Column(name = "http_ver")
    private String http_ver;

    @Column(name = "pho_ver")
    private String pho_ver;

    @Column(name = "dvr_ver")
    private String dvr_ver;

    @Column(name = "folder_url")
    private String folder_url;

    @Column(name = "fwlist")
    private String fwlist;

    /**
     * Gives every string a non-null default and sets fwlist to an empty JSON array, so code that
     * parses the list or trims a version gets valid input from a fresh instance; id stays 0.
     */
    public UpdataInfo() {
        this.model = "";
        this.http_ver = "";
        this.pho_ver = "";
        this.dvr_ver = "";
        this.folder_url = "";
        this.fwlist = "[]";
    }

    /**
     * Stores the values as given, including null, and does not check that fwlist is JSON.
     */
    public UpdataInfo(int id, String model, String http_ver, String pho_ver, String dvr_ver, String folder_url, String fwlist) {
        this.id = id;
        this.model = model;
        this.http_ver = http_ver;
        this.pho_ver = pho_ver;
        this.dvr_ver = dvr_ver;
        this.folder_url = folder_url;
        this.fwlist = fwlist;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getHttp_ver() {
        return http_ver;
    }

    public void setHttp_ver(String http_ver) {
        this.http_ver = http_ver;
    }

    public String getPho_ver() {
        return pho_ver;
    }

    public void setPho_ver(String pho_ver) {
        this.pho_ver = pho_ver;
    }

    public String getDvr_ver() {
        return dvr_ver;
    }

    public void setDvr_ver(String dvr_ver) {
        this.dvr_ver = dvr_ver;
    }

    public String getFolder_url() {
        return folder_url;
    }

    public void setFolder_url(String folder_url) {
        this.folder_url = folder_url;
    }

    public String getFwlist() {
        return fwlist;
    }

    public void setFwlist(String fwlist) {
        this.fwlist = fwlist;
    }

    @Override
    public String toString() {
        return "UpdataInfo{" +
                "id=" + id +
                ", model='" + model + '\'' +
                ", http_ver='" + http_ver + '\'' +
                ", pho_ver='" + pho_ver + '\'' +
                ", dvr_ver='" + dvr_ver + '\'' +
                ", folder_url='" + folder_url + '\'' +
                ", fwlist='" + fwlist + '\'' +
                '}';
    }
}
