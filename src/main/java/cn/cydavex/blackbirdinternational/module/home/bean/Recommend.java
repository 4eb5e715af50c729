/*
 * Carries the fields of one recommended entry. Each field is written only through its own setter.
 */
package cn.cydavex.blackbirdinternational.module.home.bean;

import cn.cydavex.blackbirdinternational.module.message.bean.LinkParam;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;

import java.util.List;

/**
 * One recommended entry, built by RecommendCreator.
 */
public class Recommend {

    private long streamId;
    private String content;
    private String time;
    private String category;
    /**
     * The list passed in is stored as is, not copied, so later changes the caller makes to it show
     * here too.
     */
    private List<Album> albums;
    /**
     * Stored by reference, like the album list.
     */
    private LinkParam linkParams;
    private String showPattern;

    public void setStreamId(long streamId) {
        this.streamId = streamId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public void setLinkParams(LinkParam linkParams) {
        this.linkParams = linkParams;
    }

    public void setShowPattern(String showPattern) {
        this.showPattern = showPattern;
    }
}
