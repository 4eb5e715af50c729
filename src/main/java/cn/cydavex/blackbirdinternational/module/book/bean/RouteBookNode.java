/*
 * Represents one waypoint of a route book: an id, a location string, a type code, a description,
 * attachment URLs and an elevation. RouteBook.toRbxString embeds each node's toRbxString output
 * inside an item element. The Parcel constructor reads the six fields in the same order
 * writeToParcel writes them.
 */
package cn.cydavex.blackbirdinternational.module.book.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RouteBookNode implements Parcelable {
	private int id;
	/** 格式1："lat,lng" 格式2："lat-lng" */
	private String latlng;
	/** 类型 */
	private int type;
	/** 说明 */
	private String description;
	/** 附件，多个时用斜杆"/"分割 */
	private String url;
	/**海拔**/
	private double ele;
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLatlng() {
		return latlng;
	}

	public void setLatlng(String latlng) {
		this.latlng = latlng;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getEle() {
		return ele;
	}

	public void setEle(double ele) {
		this.ele = ele;
	}

	public RouteBookNode() {
		super();
	}

	/**
	 * Produces only the inner tags. RouteBook.toRbxString wraps each node in an item element.
	 * The description and url are XML-escaped, and null prints as "null".
	 */
	public static String toRbxString(RouteBookNode rb) {
		// id, latlng, type and ele are appended without escaping, so a null latlng prints as null.
		// The argument's getters are called directly, so a null node throws NullPointerException.
		StringBuffer split=new StringBuffer();
		split.append("<id>" + rb.getId() + "</id>");
		split.append("<latlng>" + rb.getLatlng() + "</latlng>");
		split.append("<type>" + rb.getType() + "</type>");
		split.append("<description>" + TextUtils.htmlEncode(String.valueOf(rb.getDescription())) + "</description>");
		split.append("<url>" + TextUtils.htmlEncode(String.valueOf(rb.getUrl()))+ "</url>");
		split.append("<ele>" + rb.getEle()+ "</ele>");

		return split.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order id, latlng, type, description, url, ele must match the Parcel constructor
		// below; any mismatch shifts every later read.
		dest.writeInt(id);
		dest.writeString(latlng);
		dest.writeInt(type);
		dest.writeString(description);
		dest.writeString(url);
		dest.writeDouble(ele);
	}

	public RouteBookNode(Parcel source) {
		id = source.readInt();
		latlng = source.readString();
		type = source.readInt();
		description = source.readString();
		url = source.readString();
		ele = source.readDouble();
	}

	/**
	 * Lets Android rebuild nodes from a Parcel through the Parcel constructor, and create typed
	 * arrays for parcelled node arrays.
	 */
	public static final Parcelable.Creator<RouteBookNode> CREATOR = new Parcelable.Creator<RouteBookNode>() {

		@Override
		public RouteBookNode[] newArray(int size) {
			return new RouteBookNode[size];
		}

		@Override
		public RouteBookNode createFromParcel(Parcel source) {
			return new RouteBookNode(source);
		}
	};

	@Override
	public String toString() {
		return "RouteBookNode [id=" + id + ", latlng=" + latlng + ", type="
				+ type + ", description=" + description + ", url=" + url
				+ ", ele=" + ele + "]";
	}
	
	
}
