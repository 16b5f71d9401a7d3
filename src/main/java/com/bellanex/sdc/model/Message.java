/*
 * ORMLite entity for the "message" table: a post with author data, counters and media. The JSON
 * constructor fills most columns. Images become two ";"-terminated strings, one of "url" values
 * and one of "cUrl" values, which getImageListurl and getImageListCurl split back into lists.
 * Videos are kept as the array's JSON text, which getvideoList parses into Video objects through
 * ResourceMaker.jsonVideo. islogin, ismytiezi and categoryName are never read from JSON, and
 * categoryName has no DatabaseField, so it is not stored.
 */
package com.bellanex.sdc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = Message.TABLE_NAME)
public class Message implements Serializable {

    //创建表名常量
    public static final String TABLE_NAME = "message";

    public static final String ID_COLUMN = "_id";
    public static final String CID_COLUMN = "cid";
    public static final String UID_COLUMN = "uid";
    public static final String Gender_COLUMN = "gender";
    public static final String Nickname_COLUMN = "nickname";
    public static final String Praise_COLUMN = "praise";
    public static final String CreateTime_COLUMN = "createTime";
    public static final String Content_COLUMN = "content";
    public static final String Inform_COLUMN = "inform";
    public static final String Elite_COLUMN = "elite";
    public static final String ComCount_COLUMN = "comCount";
    public static final String PraiCount_COLUMN = "praiCount";
    public static final String TOP_COLUMN = "top";
    public static final String ImageListurl_COLUMN = "imageListurl";
    public static final String ImageListCurl_COLUMN = "imageListCurl";
    public static final String VideoList_COLUMN = "videoList";
    public static final String ShareCount_COLUMN = "shareCount";
    public static final String ISMYTIEZI_COLUMN = "ismytiezi";
    public static final String ISLOGIN_COLUMN = "islogin";
    /**
     * Static accessor that returns the ISLOGIN_COLUMN constant.
     */
    public static String getIsloginColumn() {
        return ISLOGIN_COLUMN;
    }
    /**
     * Not set from JSON; false until setIslogin is called.
     */
    @DatabaseField(columnName = ISLOGIN_COLUMN)
    private boolean islogin;



    /**
     * ORMLite creates instances through this constructor before it sets the stored fields.
     */
    public Message() {

    }

    public boolean isIslogin() {
        return islogin;
    }

    public void setIslogin(boolean islogin) {
        this.islogin = islogin;
    }

    private static final long serialVersionUID = 1L;
    /**
     * Keys are read case-sensitively, for example "cId" and "uId". Absent int keys give 0 and
     * absent string keys give "".
     */
    public Message(JSONObject resultJson) {
        setId(resultJson.optInt("id"));
        setcId(resultJson.optInt("cId"));
        setuId(resultJson.optInt("uId"));
        setContent(resultJson.optString("content"));
        setCreateTime(resultJson.optString("createTime"));
        setTop(resultJson.optInt("top"));
        setElite(resultJson.optInt("elite"));
        setInform(resultJson.optInt("inform"));
        setComCount(resultJson.optInt("comCount"));
        setPraiCount(resultJson.optInt("praiCount"));
        setGender(resultJson.optString("gender"));
        setNickname(resultJson.optString("nickname"));
        setPraise(resultJson.optInt("praise"));
        JSONArray jsonArray = resultJson.optJSONArray("images");
          // Without "images" or with an empty array, both image fields keep their default "".
          if (jsonArray!=null&&jsonArray.length()>0){
              String imageListurl="";
              String imageListCurl="";

              // image URLs are stored as ";"-separated strings
              for (int i=0;i<jsonArray.length();i++){
                  JSONObject jsonObject=jsonArray.optJSONObject(i);

                  // Two entries with url "u1" and "u2" give "u1;u2;"; the cUrl values build the
                  // second string the same way.
                  imageListurl+=jsonObject.optString("url")+";";
                  imageListCurl+=jsonObject.optString("cUrl")+";";
              }
              setImageListCurl(imageListCurl);
              setImageListurl(imageListurl);
          }
        setShareCount(resultJson.optInt("shareCount"));
        JSONArray jsonArray2 = resultJson.optJSONArray("videos");
        // Stored as the array's JSON text; without "videos" the default "" stays.
        if (jsonArray2!=null) setvideoList(jsonArray2.toString());
    }

    /**
     * Rebuilds the list from the stored text on every call. For a post stored without videos the
     * text is "", which JSONArray cannot parse, so the exception is printed and an empty list is
     * returned.
     */
    public ArrayList<Video> getvideoList() {
     try {
         return ResourceMaker.jsonVideo(new JSONArray(videoList));
     } catch (JSONException e) {
         e.printStackTrace();

     }
        return new ArrayList<>(0);
    }

    public boolean isIsmytiezi() {
        return ismytiezi;
    }

    public void setIsmytiezi(boolean ismytiezi) {
        this.ismytiezi = ismytiezi;
    }

    public void setvideoList(String videoList) {
        this.videoList = videoList;
    }

    /**
     * Primary key, marked uniqueCombo together with cId, so ORMLite also builds a unique index
     * over the pair.
     */
    @DatabaseField(columnName = ID_COLUMN, id = true,uniqueCombo=true)
    private int id;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    @DatabaseField(columnName = TOP_COLUMN)
    private int top;
    public int getTop() {
        return top;
    }
    public void setTop(int top) {
        this.top = top;
    }
    @DatabaseField(columnName = CreateTime_COLUMN)
    private String createTime;
    public String getCreateTime() {
        return createTime;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    @DatabaseField(columnName = Elite_COLUMN)
    private int elite;
    public int getElite() {
        return elite;
    }
    public void setElite(int elite) {
        this.elite = elite;
    }
    @DatabaseField(columnName = Inform_COLUMN)
    private int inform;
    public int getInform() {
        return inform;
    }
    public void setInform(int inform) {
        this.inform = inform;
    }
    @DatabaseField(columnName = ComCount_COLUMN)
    private int comCount;
    @DatabaseField(columnName = ImageListurl_COLUMN)
    private String imageListurl = "";
    @DatabaseField(columnName = ImageListCurl_COLUMN)
    private String imageListCurl = "";
    /**
     * Raw JSON array text, for example "[]" when the server sends an empty array.
     */
    @DatabaseField(columnName = VideoList_COLUMN)
    private String videoList = "";
    public int getComCount() {
        return comCount;
    }
    /**
     * Has no DatabaseField, so it is not persisted; only setCategoryName sets it.
     */
    private String categoryName;
    public void setComCount(int comCount) {
        this.comCount = comCount;
    }
    @DatabaseField(columnName = PraiCount_COLUMN)
    private int praiCount;

    @DatabaseField(columnName = CID_COLUMN,uniqueCombo=true)
    private int cId;

    @DatabaseField(columnName = UID_COLUMN)
    private int uId;



    @DatabaseField(columnName = Gender_COLUMN)
    private String gender;
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    @DatabaseField(columnName = Nickname_COLUMN)
    private String nickname;
    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @DatabaseField(columnName = Content_COLUMN)
    private String content;

    @DatabaseField(columnName = Praise_COLUMN)
    private int praise;


    @DatabaseField(columnName = ShareCount_COLUMN)
    private int shareCount;

    /**
     * Not read from JSON; false until setIsmytiezi is called.
     */
    @DatabaseField(columnName = ISMYTIEZI_COLUMN)
    private boolean ismytiezi;

    /**
     * Each call builds a new list, so changing the list does not alter the stored string.
     */
    public ArrayList<String> getImageListCurl() {
        // split drops trailing empty strings, so "a;b;" gives [a, b]. The default "" (a post
        // without pictures) gives an empty list.
        if (imageListCurl.isEmpty()) return new ArrayList<String>(0);
        // Empty middle parts are kept: "c1;;c3;" gives [c1, "", c3].
        String[]  strs=imageListCurl.split(";");
        ArrayList<String > list=new ArrayList<String >(strs.length);
        for (int i=0;i<strs.length;i++){
            list.add(strs[i]);
        }
        return list;
    }

    public ArrayList<String> getImageListurl() {
        // Same splitting as getImageListCurl: "a;b;" gives [a, b], and "" gives [].
        if (imageListurl.isEmpty()) return new ArrayList<String>(0);
        String[]  strs=imageListurl.split(";");
        ArrayList<String > list=new ArrayList<String >(strs.length);
        for (int i=0;i<strs.length;i++){
            list.add(strs[i]);
        }
        return list;
    }

    public int getPraiCount() {
        return praiCount;
    }
    public void setPraiCount(int praiCount) {
        this.praiCount = praiCount;
    }
    public int getPraise() {
        return praise;
    }
    public void setPraise(int praise) {
        this.praise = praise;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }


    /**
     * Takes the joined ";"-terminated string, not a list.
     */
    public void setImageListCurl(String imageListCurl) {
        this.imageListCurl = imageListCurl;
    }

    public void setImageListurl(String imageListurl) {
        this.imageListurl = imageListurl;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }
    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public int getuId() {
        return uId;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }
    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }



}
