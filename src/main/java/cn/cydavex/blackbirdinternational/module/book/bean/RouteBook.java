/*
 * Holds one route book: its metadata, a track stored as a single string of "lat,lng,alt;" entries,
 * and an optional list of RouteBookNode waypoints. setTracksWithGeoPoints and
 * setTracksWithGeoPoints2 write the track string and set codingType to WGS-84. The parsing methods
 * read the string back and sample inputs of more than 2000 entries. jsonToRouteBook builds an
 * instance from JSON, filling defaults for absent keys. toRbxString renders the object as
 * routebook XML, and the Parcel constructor reads fields in the same order writeToParcel writes
 * them.
 */
package cn.cydavex.blackbirdinternational.module.book.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteBook implements Parcelable{
	/** 路记名称 */
	private String name = null;
	/** 路记轨迹坐标  纬度,经度,高度*/
	private String tracks;
	/** 路记总里程 */
	private long distance;
	/** 路记拍摄时间 */
	private int timeFrame;
	/** 坐标编码类型 */
	private String codingType;
	/** 版本信息 */
	private int version = 3;
	/**
	 * Starts at 1 for new instances, but jsonToRouteBook sets it to 0 when the JSON has no
	 * smallVersion key. toRbxString and the parcel carry it; toString does not.
	 */
	private int smallVersion = 1;
	/** 对应record表中id字段 */
	private String refRecordId;
	/** 服务器上创建路记后返回的路记id */
	private String routebookId;
	/** 路记时长 */
	private String duration;
	/** 爬升高度 */
	private String rampHeight;
	private String createTime;
	/**
	 * accountId, nickname and portrait are set by jsonToRouteBook only from a nested creater
	 * object. Without that object they stay null, and toRbxString then prints them as the text
	 * null.
	 */
	private String accountId;
	private String nickname;
	private String alias;
	private String bookUrl;
	private int downloadTimes;
	private String lastDownloadTime;
	private String portrait;
	private String trackMap;
	/**
	 * Null unless set. toRbxString writes an empty place element for null, and both parcel methods
	 * touch nodes only when the list is non-null.
	 */
	private List<RouteBookNode> routebookNodeList;

	public RouteBook() {
		super();
	}

	public String getTrackMap() {
		return trackMap;
	}

	public void setTrackMap(String trackMap) {
		this.trackMap = trackMap;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getRefRecordId() {
		return refRecordId;
	}

	public void setRefRecordId(String refRecordId) {
		this.refRecordId = refRecordId;
	}

	public String getRoutebookId() {
		return routebookId;
	}

	public void setRoutebookId(String routebookId) {
		this.routebookId = routebookId;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getRampHeight() {
		return rampHeight;
	}

	public void setRampHeight(String rampHeight) {
		this.rampHeight = rampHeight;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	public int getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(int downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public String getLastDownloadTime() {
		return lastDownloadTime;
	}

	public void setLastDownloadTime(String lastDownloadTime) {
		this.lastDownloadTime = lastDownloadTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCodingType() {
		return codingType;
	}

	public void setCodingType(String codingType) {
		this.codingType = codingType;
	}

	public String getTracks() {
		return tracks;
	}

	public void setTracks(String tracks) {
		this.tracks = tracks;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getTimeFrame() {
		return timeFrame;
	}

	public void setTimeFrame(int timeFrame) {
		this.timeFrame = timeFrame;
	}

	public List<RouteBookNode> getRoutebookNodeList() {
		return routebookNodeList;
	}

	public void setRoutebookNodeList(List<RouteBookNode> routebookNodeList) {
		this.routebookNodeList = routebookNodeList;
	}

	public int getSmallVersion() {
		return smallVersion;
	}

	public void setSmallVersion(int smallVersion) {
		this.smallVersion = smallVersion;
	}

	/**
	 * 根据坐标列表生成路记中的tracks字段
	 * 
	 * @param geoPoints 坐标列表
	 */
	public void setTracksWithGeoPoints(List<LatLng> geoPoints) {
		// Each point becomes "lat,lng,0;" with the altitude fixed at 0. For example, points (1.5,
		// 2.5) and (3, 4) give "1.5,2.5,0;3.0,4.0,0;", and an empty list gives "". The trailing
		// semicolon is harmless because String.split drops trailing empty strings.
		StringBuffer sb = new StringBuffer();
		LatLng geoPoint;

		for (int i = 0; i < geoPoints.size(); i++) {
			geoPoint = geoPoints.get(i);
			sb.append(geoPoint.latitude + "," + geoPoint.longitude + ",0" + ";");
		}
		// The new coordinates are labelled WGS-84, which overwrites any earlier value such as the
		// GCJ-02 default set by jsonToRouteBook.
		this.codingType = "WGS-84";
		this.tracks = sb.toString();
	}
	
	public void setTracksWithGeoPoints2(List<TrackPoint> geoPoints) {
		// Uses the same format as setTracksWithGeoPoints, but the third field is each point's
		// getHeight value instead of 0, so getRouteBookTrack can keep the altitudes.
		StringBuffer sb = new StringBuffer();
		TrackPoint geoPoint;

		for (int i = 0; i < geoPoints.size(); i++) {
			geoPoint = geoPoints.get(i);
			LatLng le = geoPoint.getLatLng();
			sb.append(le.latitude + "," + le.longitude + "," + geoPoint.getHeight() + ";");
		}
		this.codingType = "WGS-84";
		this.tracks = sb.toString();
	}

	/**
	 * 获取路记中的轨迹坐标列表
	 * 
	 * @return 坐标列表
	 */
	public List<LatLng> getGeoPointsFromTracks() {
		List<LatLng> geoPoints = new ArrayList<LatLng>();
		LatLng geoPoint;

		// Without this check, "".split(";") would yield one empty entry and parseDouble would
		// throw on it.
		if (tracks.length() == 0) {
			return geoPoints;
		}
		String[] temp = tracks.split(";");
		// 坐标数量太大影响 路由结果的绘制，再合理区间内抽样就行；2000个点以上再抽样
		int total = temp.length;
		// The stride is 1 by default. Above 2000 entries it is total/2000 using integer division.
		// For example, 5000 entries give stride 2 and keep indices 0, 2, 4 and so on (2500
		// points), while 3999 entries still give stride 1 and keep every entry.
		int collectPoint=1;
		if(total>2000){
			collectPoint = total/2000;
		}
		for (int i = 0; i < total; i++) {
			String str = temp[i];
			
			// Keeps only indices that are multiples of the stride, always starting with index 0.
			if(i%collectPoint==0){
			// Only the first two comma fields are used and the altitude is ignored. An entry
			// without two numeric fields throws here instead of being skipped.
			String[] t = str.split(",");
			double lat = Double.parseDouble(t[0]);
			double lng = Double.parseDouble(t[1]);
			geoPoint = new LatLng(lat, lng);
			
			geoPoints.add(geoPoint);
			}
		}
		return geoPoints;
	}
	
	/**
	 * Parses the given string instead of the tracks field, using the same sampling. Entries with
	 * fewer than two fields, or with an empty latitude or longitude, are skipped instead of
	 * throwing, so an empty string gives an empty list.
	 */
	public List<LatLng> getGeoPointsFromTracks(String key) {
		List<LatLng> geoPoints = new ArrayList<LatLng>();
		LatLng geoPoint;

		String[] temp = key.split(";");
		// 坐标数量太大影响 路由结果的绘制，再合理区间内抽样就行；2000个点以上再抽样
		int total = temp.length;
		int collectPoint=1;
		if(total>2000){
			collectPoint = total/2000;
		}
		for (int i = 0; i < total; i++) {
			String str = temp[i];
			
			if(i%collectPoint==0){
			String[] t = str.split(",");
			// The skip happens after the stride check, so a skipped entry is not replaced by a
			// neighbour and the result can hold fewer points than the stride alone implies.
			if(t.length<2  || StringUtil.isEmpty(t[0]) || StringUtil.isEmpty(t[1])){
				continue;
			}
			double lat = Double.parseDouble(t[0]);
			double lng = Double.parseDouble(t[1]);
			geoPoint = new LatLng(lat, lng);
			
			geoPoints.add(geoPoint);
			}
		}
		return geoPoints;
	}
	
	
	/**
	 * Builds track points that carry altitude from a "lat,lng,alt;" string, using the same
	 * 2000-entry sampling. An entry is kept only when it has three fields and its latitude,
	 * longitude and altitude are all non-empty.
	 */
	public List<RouteBookTrack> getRouteBookTrack(String key) {
		List<RouteBookTrack> geoPoints = new ArrayList<RouteBookTrack>();

		String[] temp = key.split(";");
		// 坐标数量太大影响 路由结果的绘制，再合理区间内抽样就行；2000个点以上再抽样
		int total = temp.length;
		int collectPoint=1;
		if(total>2000){
			collectPoint = total/2000;
		}
		double lat;
		double lng;
		double alitude;
		double allalitude=0;
		RouteBookTrack rt;
		RouteBookTrack prt = null;

		double distance=0;
		for (int i = 0; i < total; i++) {
			String str = temp[i];
			
			if(i%collectPoint==0){
			String[] t = str.split(",");
			
			// Requiring three fields drops entries written without altitude. An empty altitude
			// field is checked separately below, after latitude and longitude have been parsed.
			if(t.length<3  || StringUtil.isEmpty(t[0]) || StringUtil.isEmpty(t[1]) ){
				continue;
			}
			// 没有传递海拔的点不要
			lat = Double.parseDouble(t[0]);
			lng = Double.parseDouble(t[1]);
			if(StringUtil.isEmpty(t[2])){
				continue;
			}else{
				alitude = Double.parseDouble(t[2]);
			}
			// The running altitude total is used only by the final check, which can discard the
			// whole list.
			allalitude=allalitude+alitude;
			
			rt = new RouteBookTrack();
			rt.setLatLng(new LatLng(lat, lng));
			rt.setmAltitude(alitude);
			
			// The first kept point gets distance 0. Each later point gets the previous point's
			// distance plus altitudeDistance, which is 0d here, so the value carried forward stays
			// 0.
			if(geoPoints.size()>0 && prt!=null){
				double altitudeDistance = 0d;
				distance = prt.getDistance()+ altitudeDistance;
			}else{
				distance =0d;
			}
			rt.setDistance(distance);
			geoPoints.add(rt);
			// prt is kept so that the next point can read this point's distance.
			prt = rt;
		}
	}
		// 海拔总和过小视为没有海拔数据
		if(allalitude<1){
			geoPoints.clear();
		}
		return geoPoints;
	}
	
	
	/**
	 * 将路记对象转换为Rbx xml格式字符串
	 * 
	 * @return xml字符串
	 */
	public String toRbxString() {
		// Elements are appended in a fixed order. The creater element nests accountId and
		// nickname, and place holds one item per node.
		StringBuffer xmlStringBuffer = new StringBuffer();
		xmlStringBuffer
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xmlStringBuffer.append("<routebook>");
		// The texts a person gives (name, alias, nickname) are XML-escaped; null fields come out
		// as the text "null".
		xmlStringBuffer.append("<name>" + TextUtils.htmlEncode(String.valueOf(name)) + "</name>");
		xmlStringBuffer.append("<version>" + version + "</version>");
		xmlStringBuffer.append("<smallVersion>" + smallVersion + "</smallVersion>");
		// codingType, tracks, the ids, duration, rampHeight and createTime are appended as they
		// are, so a null value prints as the text null.
		xmlStringBuffer.append("<codingType>" + codingType + "</codingType>");
		xmlStringBuffer.append("<track>" + tracks + "</track>");
		
		xmlStringBuffer.append("<distance>" + distance + "</distance>");
		xmlStringBuffer.append("<alias>" + TextUtils.htmlEncode(String.valueOf(alias)) + "</alias>");
		xmlStringBuffer.append("<routebookId>" + this.routebookId
				+ "</routebookId>");
		xmlStringBuffer.append("<duration>" + this.duration + "</duration>");

		xmlStringBuffer.append("<rampHeight>" + this.rampHeight
				+ "</rampHeight>");

		xmlStringBuffer.append("<refRecordId>" + this.refRecordId
				+ "</refRecordId>");
		xmlStringBuffer.append("<creater>");
		xmlStringBuffer.append("<accountId>" + this.accountId + "</accountId>");
		xmlStringBuffer.append("<nickname>" + TextUtils.htmlEncode(String.valueOf(this.nickname)) + "</nickname>");
		xmlStringBuffer.append("</creater>");
		xmlStringBuffer.append("<createTime>" + this.createTime
				+ "</createTime>");
		// Both branches write timeFrame, place and the closing routebook tag. A null node list
		// gives an empty place element; otherwise each node becomes one item element, in list
		// order.
		if (this.routebookNodeList != null) {
			xmlStringBuffer.append("<timeFrame>" + this.timeFrame
					+ "</timeFrame>");
			xmlStringBuffer.append("<place>");
			for (int i =0;i<routebookNodeList.size();i++) {
				RouteBookNode routeBookNode = routebookNodeList.get(i);
				xmlStringBuffer.append("<item>" + RouteBookNode.toRbxString(routeBookNode)
						+ "</item>");
			}
			xmlStringBuffer.append("</place>");
			xmlStringBuffer.append("</routebook>");
		} else {
			xmlStringBuffer.append("<timeFrame>" + this.timeFrame
					+ "</timeFrame>");
			xmlStringBuffer.append("<place>");
			xmlStringBuffer.append("</place>");
			xmlStringBuffer.append("</routebook>");
		}

		return xmlStringBuffer.toString();
	}

	@Override
	public String toString() {
		// A track of 20 or more characters shows only its first 15 characters; a shorter or null
		// track prints in full, with null shown as "null". smallVersion and the node list are not
		// printed.
		if(this.tracks !=null && this.tracks.length()>=20){
			return "RouteBook [name=" + name + ", tracks="
					+ this.tracks.substring(0, 15) + ", distance=" + distance
					+ ", timeFrame=" + timeFrame + ", codingType=" + codingType
					+ ", version=" + version + ", refRecordId=" + refRecordId
					+ ", routebookId=" + routebookId + ", duration=" + duration
					+ ", rampHeight=" + rampHeight + ", createTime="
					+ createTime + ", accountId=" + accountId + ", nickname="
					+ nickname + ", alias=" + alias + ", bookUrl=" + bookUrl
					+ ", downloadTimes=" + downloadTimes
					+ ", lastDownloadTime=" + lastDownloadTime + ", portrait="
					+ portrait + ", trackMap=" + trackMap + "]";
			
		}
		
		return "RouteBook [name=" + name + ", tracks="
				+ this.tracks + ", distance=" + distance
				+ ", timeFrame=" + timeFrame + ", codingType=" + codingType
				+ ", version=" + version + ", refRecordId=" + refRecordId
				+ ", routebookId=" + routebookId + ", duration=" + duration
				+ ", rampHeight=" + rampHeight + ", createTime="
				+ createTime + ", accountId=" + accountId + ", nickname="
				+ nickname + ", alias=" + alias + ", bookUrl=" + bookUrl
				+ ", downloadTimes=" + downloadTimes
				+ ", lastDownloadTime=" + lastDownloadTime + ", portrait="
				+ portrait + ", trackMap=" + trackMap + "]";
	}

	/**
	 * 将json反序列化为RouteBook对象
	 * 
	 * @param	json		待反序列化的json对象
	 * @return				RouteBook对象
	 * @throws JSONException 解析失败时抛出
	 */
	public static RouteBook jsonToRouteBook(JSONObject json) throws JSONException {
		
		// Each absent key gets a default: an empty string for most text fields, "GCJ-02" for
		// codingType, "0" for refRecordId, and 0 for distance, downloadTimes and smallVersion.
		// version, timeFrame and the node list are never read here, so they stay at 3, 0 and null.
		// A present value that cannot be converted makes its getter throw JSONException.
		RouteBook rb = new RouteBook();
		
		if (json.has("codingType")) {
			rb.setCodingType(json.getString("codingType"));
		} else {
			rb.setCodingType("GCJ-02");
		}
		if (json.has("createTime")) {
			rb.setCreateTime(json.getString("createTime"));
		} else {
			rb.setCreateTime("");
		}
		if (json.has("creater")) {
			// When creater is present it must contain accountId, nickname and portrait. Any
			// missing key throws JSONException and aborts the whole parse.
			JSONObject creater = json.getJSONObject("creater");
			rb.setAccountId(creater.getString("accountId"));
			rb.setNickname(creater.getString("nickname"));
			rb.setPortrait(creater.getString("portrait"));
		}
		if (json.has("routebookId")) {
			rb.setRoutebookId(json.getString("routebookId"));
		} else {
			rb.setRoutebookId("");
		}
		if (json.has("refRecordId")) {
			rb.setRefRecordId(json.getString("refRecordId"));
		} else {
			rb.setRefRecordId("0");
		}
		if (json.has("duration")) {
			rb.setDuration(json.getString("duration"));
		} else {
			rb.setDuration("");
		}
		if (json.has("distance")) {
			rb.setDistance(json.getLong("distance"));
		} else {
			rb.setDistance(0l);
		}
		if (json.has("trackMap")) {
			rb.setTrackMap(json.getString("trackMap"));
		} else {
			rb.setTrackMap("");
		}
		if (json.has("lastDownloadTime")) {
			rb.setLastDownloadTime(json.getString("lastDownloadTime"));
		} else {
			rb.setLastDownloadTime("");
		}
		if (json.has("bookUrl")) {
			rb.setBookUrl(json.getString("bookUrl"));
		} else {
			rb.setBookUrl("");
		}
		// The name is read from the routebookName key, not from a key called name.
		if (json.has("routebookName")) {
			rb.setName(json.getString("routebookName"));
		} else {
			rb.setName("");	
		}
		if (json.has("downloadTimes")) {
			rb.setDownloadTimes(json.getInt("downloadTimes"));	
		} else {
			rb.setDownloadTimes(0);
		}
		if (json.has("rampHeight")) {
			rb.setRampHeight(json.getString("rampHeight"));	
		} else {
			rb.setRampHeight("");
		}
		if (json.has("tracks")) {
			rb.setTracks(json.getString("tracks"));
		} else {
			rb.setTracks("");
		}
		if( json.has("alias")){
			rb.setAlias(json.getString("alias"));
		}else{
			rb.setAlias("");
		}
		if (json.has("smallVersion")) {
			rb.setSmallVersion(json.getInt("smallVersion"));
		}else{
			rb.setSmallVersion(0);
		}
		return rb;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 使外部类能够从Parcel类中反序列化出本类的对象
	 */
	public static final Parcelable.Creator<RouteBook> CREATOR = new Parcelable.Creator<RouteBook>() {

		@Override
		public RouteBook createFromParcel(Parcel source) {
			// Delegates to the Parcel constructor, which reads fields in the order writeToParcel
			// writes them.
			return new RouteBook(source);
		}

		@Override
		public RouteBook[] newArray(int size) {
			return new RouteBook[size];
		}
	};
	
	/**
	 * 从Parcel类中反序列化出本类的私有成员
	 * @param source	包含持久数据的parcel类
	 */
	public RouteBook(Parcel source) {
		// 注意反序列化各变量的顺序应与序列化时一致
		name = source.readString();
		tracks = source.readString();
		distance = source.readLong();
		timeFrame = source.readInt();
		codingType = source.readString();
		version = source.readInt();
		refRecordId = source.readString();
		routebookId = source.readString();
		duration = source.readString();
		rampHeight = source.readString();
		createTime = source.readString();
		accountId = source.readString();
		nickname = source.readString();
		alias = source.readString();
		bookUrl = source.readString();
		downloadTimes = source.readInt();
		lastDownloadTime = source.readString();
		portrait = source.readString();
		trackMap = source.readString();
		// smallVersion is the last scalar field in both this constructor and writeToParcel. A new
		// field must go at the same position in both, or every later read shifts.
		smallVersion =source.readInt();
		if(routebookNodeList!=null){
			Parcelable[] tempArray;
			tempArray = source.readParcelableArray(RouteBook.class
					.getClassLoader());
			for (int i = 0; i < tempArray.length; i++) {
				routebookNodeList.add((RouteBookNode) tempArray[i]);
			}
		}
	}
	
	/**
	 * 将本类进行序列化写入Parcel类
	 * @param dest	存放持久化数据的Parcel类
	 * @param flags	其他标记，无需设置
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 注意序列化各变量的顺序应与反序列化时一致
		dest.writeString(name);
		dest.writeString(tracks);
		dest.writeLong(distance);
		dest.writeInt(timeFrame);
		dest.writeString(codingType);
		dest.writeInt(version);
		dest.writeString(refRecordId);
		dest.writeString(routebookId);
		dest.writeString(duration);
		dest.writeString(rampHeight);
		dest.writeString(createTime);
		dest.writeString(accountId);
		dest.writeString(nickname);
		dest.writeString(alias);
		dest.writeString(bookUrl);
		dest.writeInt(downloadTimes);
		dest.writeString(lastDownloadTime);
		dest.writeString(portrait);
		dest.writeString(trackMap);
		dest.writeInt(smallVersion);
		if(routebookNodeList!=null){
			Parcelable[] tempArryRouteBookNode = new Parcelable[routebookNodeList
		       				.size()];
		       		for (int i = 0; i < routebookNodeList.size(); i++) {
		       			tempArryRouteBookNode[i] = routebookNodeList.get(i);
		       		}
		}
	}
}
