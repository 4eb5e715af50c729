/*
 * Holds one album photo or GIF with its URLs, description, track-map marker, group ID and account
 * ID, and builds instances from a JSON object. parseAlbum copies only the keys that are present
 * and leaves the rest at their defaults.
 */
package cn.cydavex.blackbirdinternational.module.user.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class Album implements Serializable  {

    /**
     * Keeping this constant lets serialized Albums still be read after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 6646088840886353926L;

    private long photoId = 0L;      //相片的ID
    private String photoPreUrl;     //相片(或GIF)的压缩地址
    private String photoUrl;        //相片(或GIF)的原图地址
    private String photoDesc;       //相片(或GIF)的描述,默认为空
    private String isTrackMap;      //如果内容为Y则表示该图为轨迹图
    private long teamPhotoId;          //所属的分组ID
    private long accountId = 0L;      //所属账户的ID

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPreUrl() {
        return photoPreUrl;
    }

    public void setPhotoPreUrl(String photoPreUrl) {
        this.photoPreUrl = photoPreUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoDesc() {
        return photoDesc;
    }

    public void setPhotoDesc(String photoDesc) {
        this.photoDesc = photoDesc;
    }

    public String getIsTrackMap() {
        return isTrackMap;
    }

    public void setIsTrackMap(String isTrackMap) {
        this.isTrackMap = isTrackMap;
    }

    public long getTeamPhotoId() {
        return teamPhotoId;
    }

    public void setTeamPhotoId(long teamPhotoId) {
        this.teamPhotoId = teamPhotoId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * Missing photoDesc, photoPreUrl, photoUrl and isTrackMap stay null, and a missing photoId
     * stays 0. If a key is present but getLong or getString cannot convert its value, a
     * JSONException is thrown and passed on to the caller, so no partly filled Album is returned.
     */
    public static Album parseAlbum(JSONObject jsonObject) throws Exception {
        Album album = new Album();
        if(jsonObject.has("photoDesc")) {
            album.setPhotoDesc(jsonObject.getString("photoDesc"));
        }
        if(jsonObject.has("photoId")){
            album.setPhotoId(jsonObject.getLong("photoId"));
        }
        if(jsonObject.has("photoPreUrl")){
            album.setPhotoPreUrl(jsonObject.getString("photoPreUrl"));
        }
        if(jsonObject.has("photoUrl")){
            album.setPhotoUrl(jsonObject.getString("photoUrl"));
        }
        if(jsonObject.has("isTrackMap")){
            album.setIsTrackMap(jsonObject.getString("isTrackMap"));
        }
        if(jsonObject.has("teamPhotoId")){
            album.setTeamPhotoId(jsonObject.getLong("teamPhotoId"));
        }else{
            // Written explicitly, though teamPhotoId has no initializer and would already be 0
            // here.
            album.setTeamPhotoId(0L);
        }
        if(jsonObject.has("accountId")){
            album.setAccountId(jsonObject.getLong("accountId"));
        }else{
            album.setAccountId(0L);
        }
        return album;
    }
}
