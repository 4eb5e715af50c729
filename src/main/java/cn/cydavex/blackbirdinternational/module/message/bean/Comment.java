/*
 * Holds one comment on a stream, with its sender, text, attached albums and related ids. It is
 * filled either through the constructor or from a server JSON object by parseFromJson.
 * parseFromJson copies only the keys that are present, so absent keys keep their field defaults,
 * and getAlbums never returns null. The class is Serializable, so its set of fields defines the
 * serialized form.
 */
package cn.cydavex.blackbirdinternational.module.message.bean;

import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论
 *
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 unless it is set directly or the key is present in parsed JSON.
	 */
	private long commentId = 0;// 评论的ID 默认为0
	private long streamId = 0;// 关联动态ID 默认为0
	private User sender = null;
	private String comment;// 评论内容
	private String atlist;
	private long distance = 0;
	/**
	 * Starts as an empty string rather than null, so reads before any time is set return "".
	 */
	private String time = ""; // 创建时间
	private List<Album> albums;// 头图
	private String journalId;// 足迹ID

	public Comment() {
		super();
	}

	/**
	 * Formats time with the device's default locale using the pattern yyyy-MM-dd HH:mm:ss.
	 * commentId and streamId keep their 0 defaults.
	 */
	public Comment(String comment, User sender, Date time, List<Album> albums) {
		super();
		this.comment = comment;
		this.sender = sender;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		this.time = sdf.format(new Date());
		this.albums = albums;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public User getSender() {
		return sender;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public String getAtlist() {
		return atlist;
	}

	public void setAtlist(String atlist) {
		this.atlist = atlist;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getJournalId() {
		return journalId;
	}

	public void setJournalId(String journalId) {
		this.journalId = journalId;
	}

	/**
	 * Builds a Comment from the optional JSON keys streamId, commentId, sender, content, distance,
	 * atlist, time, albums and journalId. Type errors on most keys propagate to the caller as
	 * exceptions. A bad distance is the exception: it is logged and replaced by 0.
	 */
	public static Comment parseFromJson(JSONObject jsonComment) throws Exception {
		Comment comment = new Comment();

		if (jsonComment.has("streamId")) {
			comment.setStreamId(jsonComment.getLong("streamId"));
		}
		if (jsonComment.has("commentId")) {
			comment.setCommentId(jsonComment.getLong("commentId"));
		}
		// The whole sender object goes to the User constructor, so its layout is whatever User
		// expects.
		if (jsonComment.has("sender")) {
			JSONObject jSender = jsonComment.getJSONObject("sender");

			// 构建User
			User user = new User(jSender);
			comment.setSender(user);
		}
		if (jsonComment.has("content")) {
			comment.setComment(jsonComment.getString("content"));
		}
		if (jsonComment.has("distance")){
			try{
				comment.setDistance(jsonComment.getLong("distance"));
			}catch (Exception e){
				LogUtil.e("Comment","parse comment distance error",e);
				comment.setDistance(0);
			}
		}
		if (jsonComment.has("atlist")) {
			comment.setAtlist(jsonComment.getString("atlist"));
		}
		if (jsonComment.has("time")) {
			comment.setTime(jsonComment.getString("time"));
		}
		// Each array element is converted by Album.parseAlbum in array order. An empty array
		// yields an empty list, not null.
		if (jsonComment.has("albums")) {
			JSONArray jAlbums = jsonComment.getJSONArray("albums");

			List<Album> alist = new ArrayList<>();
			for (int j = 0, l = jAlbums.length(); j < l; ++j) {
				alist.add(Album.parseAlbum(jAlbums.getJSONObject(j)));
			}

			comment.setAlbums(alist);
		}
		// A missing journalId becomes the string "0" rather than null, so callers can compare it
		// without a null check.
		if (jsonComment.has("journalId")){
			comment.setJournalId(jsonComment.getString("journalId"));
		} else {
			comment.setJournalId("0");
		}
		return comment;
	}

	public long getStreamId() {
		return streamId;
	}

	public void setStreamId(long streamId) {
		this.streamId = streamId;
	}

	public List<Album> getAlbums() {
		// Creates and stores an empty list on first access, so items added to the returned list
		// stay on this comment.
		if (null == albums) {
			albums = new ArrayList<Album>();
		}
		return albums;
	}

	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}

}
