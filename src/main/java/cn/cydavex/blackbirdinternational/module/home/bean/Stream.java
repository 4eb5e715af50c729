package cn.cydavex.blackbirdinternational.module.home.bean;

import cn.cydavex.blackbirdinternational.module.honor.bean.Kudos;
import cn.cydavex.blackbirdinternational.module.message.bean.Comment;
import cn.cydavex.blackbirdinternational.module.message.bean.LinkParam;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordSimple;
import cn.cydavex.blackbirdinternational.module.route.bean.Route;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One moment of a feed (a ride, a post with photos or a banner), built by StreamCreator. The item
 * type picks the feed row layout: the number of photos, 10 for a banner, 0 otherwise.
 * Serializable because it is passed to other screens in a Bundle.
 */
public class Stream implements Serializable, MultiItemEntity {

    /**
     * Changing this makes streams serialized with the old value unreadable.
     */
    private static final long serialVersionUID = -3390524717427915418L;

    private long streamId;
    /**
     * User, Route, RecordSimple, Album, Comment and Kudos must all be Serializable. Otherwise
     * serializing a stream throws NotSerializableException.
     */
    private User sender;
    /**
     * Set when the moment was forwarded. The forwarder is set alongside it.
     */
    private long forwardId;
    private User forwarder;
    private String time;
    private String content;
    private String category;
    private String faceImage;
    private String clientType;
    private int hotLevel;
    private int subSize;
    private int commentSize;
    private int forwardSize;
    /**
     * A whole number, so any fraction of the distance is lost.
     */
    private long distance;
    private String direction;
    /**
     * "Y" when the viewer has collected this moment, "N" otherwise.
     */
    private String subed;
    /**
     * Negative when the track of the ride is hidden.
     */
    private int isShowTrack;
    /**
     * Link of a recommended moment. LinkParam is Parcelable, not Serializable, so it is left out
     * when the stream is serialized.
     */
    private transient LinkParam linkParam;
    /**
     * Lists start empty, so their getters return null only after a setter is given null.
     */
    private List<Album> albums = new ArrayList<>();
    /**
     * All photos of the moment; editable, since deleted photos are removed from it in place.
     */
    private List<Album> albumsAll = new ArrayList<>();
    private List<Comment> comments = new ArrayList<>();
    private Route route;
    private RecordSimple record;
    /**
     * The kudosSize text is not derived from this list, so the two must be updated together.
     */
    private List<Kudos> kudoses = new ArrayList<>();
    /**
     * Number of kudos as text, e.g. "3".
     */
    private String kudosSize;
    /**
     * "Y" when the viewer has given kudos.
     */
    private String kudosed;
    /**
     * Positive when the moment is a journal entry.
     */
    private long journalId;
    /**
     * A post with 3 photos has type 3 and a banner has 10. It must match a layout registered by
     * the feed adapter.
     */
    private int itemType;

    public long getStreamId() {
        return streamId;
    }

    public void setStreamId(long streamId) {
        this.streamId = streamId;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public void setForwardId(long forwardId) {
        this.forwardId = forwardId;
    }

    public void setForwarder(User forwarder) {
        this.forwarder = forwarder;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public int getHotLevel() {
        return hotLevel;
    }

    public void setHotLevel(int hotLevel) {
        this.hotLevel = hotLevel;
    }

    public void setSubSize(int subSize) {
        this.subSize = subSize;
    }

    public int getCommentSize() {
        return commentSize;
    }

    public void setCommentSize(int commentSize) {
        this.commentSize = commentSize;
    }

    public void setForwardSize(int forwardSize) {
        this.forwardSize = forwardSize;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getSubed() {
        return subed;
    }

    public void setSubed(String subed) {
        this.subed = subed;
    }

    public int getIsShowTrack() {
        return isShowTrack;
    }

    public void setIsShowTrack(int isShowTrack) {
        this.isShowTrack = isShowTrack;
    }

    public LinkParam getLinkParam() {
        return linkParam;
    }

    public void setLinkParam(LinkParam linkParam) {
        this.linkParam = linkParam;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public List<Album> getAlbumsAll() {
        return albumsAll;
    }

    public void setAlbumsAll(List<Album> albumsAll) {
        this.albumsAll = albumsAll;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public RecordSimple getRecord() {
        return record;
    }

    public void setRecord(RecordSimple record) {
        this.record = record;
    }

    public List<Kudos> getKudoses() {
        return kudoses;
    }

    public void setKudoses(List<Kudos> kudoses) {
        this.kudoses = kudoses;
    }

    public String getKudosSize() {
        return kudosSize;
    }

    public void setKudosSize(String kudosSize) {
        this.kudosSize = kudosSize;
    }

    public String getKudosed() {
        return kudosed;
    }

    public void setKudosed(String kudosed) {
        this.kudosed = kudosed;
    }

    public long getJournalId() {
        return journalId;
    }

    public void setJournalId(long journalId) {
        this.journalId = journalId;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
