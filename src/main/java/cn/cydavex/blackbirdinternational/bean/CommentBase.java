/*
 * Holds one comment record and can fill itself from a JSON object, reading each known key when it
 * is present and otherwise using a fixed default. The no-arg constructor plus the setters give a
 * second way to build it, where any field left unset keeps its Java default instead. The sender
 * arrives as a nested JSON object and is turned into a User.
 */
package cn.cydavex.blackbirdinternational.bean;

import cn.cydavex.blackbirdinternational.module.user.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentBase {

	protected long commentId;// 评论ID
	protected String commentPara;// 资格参数
	protected long frAccountId;// 评论人ID
	protected String commentTime;// 评论时间
	protected String commentBody;// 评论内容
	protected String commentImage;// 评论图片
	/**
	 * Boxed so it can be null: it is null after the no-arg constructor and -1 when the JSON has no
	 * topLevel key.
	 */
	protected Integer topLevel;// 是否置顶
	protected User sender;// 发送者

	public CommentBase() {
		super();
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public String getCommentPara() {
		return commentPara;
	}

	public void setCommentPara(String commentPara) {
		this.commentPara = commentPara;
	}

	public long getFrAccountId() {
		return frAccountId;
	}

	public void setFrAccountId(long frAccountId) {
		this.frAccountId = frAccountId;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentBody() {
		return commentBody;
	}

	public void setCommentBody(String commentBody) {
		this.commentBody = commentBody;
	}

	public String getCommentImage() {
		return commentImage;
	}

	public void setCommentImage(String commentImage) {
		this.commentImage = commentImage;
	}

	public Integer getTopLevel() {
		return topLevel;
	}

	/**
	 * Takes a primitive, so once a value is set a caller cannot put null back through this setter.
	 */
	public void setTopLevel(int topLevel) {
		this.topLevel = topLevel;
	}

	public User getSender() {
		return sender;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}

	/**
	 * Keys are read in declaration order. If any getter throws JSONException, for example
	 * "commentId":"abc" failing getLong, the exception is swallowed and every later field keeps
	 * its Java default (0 or null) rather than the defaults written below. A null json throws
	 * NullPointerException, which is not caught.
	 */
	public CommentBase(JSONObject json) {
		super();
		try {
			if (json.has("commentId")) {
                commentId = json.getLong("commentId");
			}else {
                commentId = 0;
            }

			if (json.has("commentPara")) {
                commentPara = json.getString("commentPara");
			}else {
                commentPara = "";
            }

			if (json.has("frAccountId")) {
                frAccountId = json.getLong("frAccountId");
			}else {
                frAccountId = 0;
            }

			if (json.has("commentTime")) {
                commentTime = json.getString("commentTime");
			}else {
                commentTime = "";
            }

			if (json.has("commentBody")) {
                commentBody = json.getString("commentBody");
			}else {
                commentBody = "";
            }

			if (json.has("commentImage")) {
				commentImage = json.getString("commentImage");
			} else {
				commentImage = "";
			}

			if (json.has("topLevel")) {
                topLevel = json.getInt("topLevel");
			}else {
                topLevel = -1;
            }

			// sender stays null unless a "sender" key exists; a non-object value under that key
			// throws and ends parsing at this step.
			if (json.has("sender")) {
				JSONObject senderObject = json.getJSONObject("sender");
				sender = new User(senderObject);
			} else {
				sender = null;
			}
		} catch (JSONException e) {
		}
	}
}
