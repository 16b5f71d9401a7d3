/*
 * ORMLite entity for the "find" table, built either by ORMLite through the no-argument constructor
 * or from a server JSON object through the second constructor. Each column name constant is used
 * in the matching DatabaseField annotation. Keys missing from the JSON leave 0 in int fields and
 * "" in string fields, because optInt and optString return those defaults. uid is never read from
 * JSON and stays 0 until setUid is called.
 */
package com.bellanex.sdc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName = ItemFind.TABLE_NAME)
public class ItemFind implements Serializable {
    //创建表名常量
    public static final String TABLE_NAME = "find";

    /**
     * Column names only; the JSON keys the JSON constructor reads differ for several fields.
     */
    public static final String ID_COLUMN = "_id";
    public static final String ICON_COLUMN = "icon";
    public static final String FINDNAME_COLUMN = "find_name";
    public static final String FIND_DETAIL = "find_detail";
    public static final String FIND_URL = "find_url";
    public static final String VERSION = "version";
    public static final String UPDATETIME = "updateTime";
    public static final String URLSCHEME = "urlScheme";
    public static final String UID_COLUMN = "uid";
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = VERSION)
    private String version;


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @DatabaseField(columnName = UID_COLUMN)
    private int uid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @DatabaseField(columnName = FIND_URL)
    private String find_url;

    public String getFind_url() {
        return find_url;
    }

    public void setFind_url(String find_url) {
        this.find_url = find_url;
    }

    @DatabaseField(columnName = UPDATETIME)
    private String updateTime;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @DatabaseField(columnName = URLSCHEME)
    private String urlScheme;

    public String getUrlScheme() {
        return urlScheme;
    }

    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

    /**
     * ORMLite creates rows through this no-argument constructor and then sets the annotated
     * fields.
     */
    public ItemFind() {

    }

    public ItemFind(JSONObject resultJson) {
        setFind_id(resultJson.optInt("id"));
        setFind_icon(resultJson.optString("icon"));
        // The "name" key feeds find_name, and "description" feeds find_detail.
        setFind_name(resultJson.optString("name"));
        setFind_detail(resultJson.optString("description"));
        setFind_url(resultJson.optString("url"));
        setVersion(resultJson.optString("version"));
        setUpdateTime(resultJson.optString("updateTime"));
        // The "androidPackage" key is stored in urlScheme.
        setUrlScheme(resultJson.optString("androidPackage"));
    }

    /**
     * Primary key: ORMLite finds, updates and replaces rows by this value. A JSON object without
     * "id" maps to 0.
     */
    @DatabaseField(columnName = ID_COLUMN, unique = true, id = true)
    private int find_id;
    public int getFind_id() {
        return find_id;
    }

    public void setFind_id(int find_id) {
        this.find_id = find_id;
    }
    @DatabaseField(columnName = ICON_COLUMN)
    private String find_icon;
    public String getFind_icon() {
        return find_icon;
    }
    public void setFind_icon(String find_icon) {
        this.find_icon = find_icon;
    }
    @DatabaseField(columnName = FINDNAME_COLUMN)
    private String find_name;
    public String getFind_name() {
        return find_name;
    }
    public void setFind_name(String find_name) {
        this.find_name = find_name;
    }
    @DatabaseField(columnName = FIND_DETAIL)
    private String find_detail;
    public String getFind_detail() {
        return find_detail;
    }
    public void setFind_detail(String find_detail) {
        this.find_detail = find_detail;
    }
}
