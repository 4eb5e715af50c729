/*
 * Builds a Stream from one JSON object by copying each recognised key when it is present, so
 * absent keys leave the Stream's initial values in place. Nested pieces go to other parsers:
 * Album.parseAlbum, Comment.parseFromJson, Kudos.parseFramJSON, Route and RecordSimple
 * parseFramJSON, LinkParam.jsonToLinkParam and the User JSON constructor. The sender, by contrast,
 * is assembled here key by key. The display item type is derived at the end from fields already
 * set, so that step must stay after the albumsAll and category parsing. Exceptions from any getter
 * or nested parser propagate through the throws clause.
 */
package cn.cydavex.blackbirdinternational.module.home.bean.creator;

import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.honor.bean.Kudos;
import cn.cydavex.blackbirdinternational.module.message.bean.Comment;
import cn.cydavex.blackbirdinternational.module.message.bean.LinkParam;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordSimple;
import cn.cydavex.blackbirdinternational.module.route.bean.Route;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamCreator {
    // 解析Json字串成Stream对象
    public static Stream parseFramJSON(JSONObject jsonObject) throws Exception {
        // Fields are filled independently in the order below, except the item type, which reads
        // values set earlier.
        Stream stream = new Stream();

        if (jsonObject.has("streamId"))// streamId
        {
            stream.setStreamId(jsonObject.getLong("streamId"));
        }
        if (jsonObject.has("sender"))// sender
        {
            // The sender is built by hand from seven keys only, so any other keys in the sender
            // object are ignored, unlike the forwarder below.
            JSONObject sJson = jsonObject.getJSONObject("sender");
            User user = new User();
            if (sJson.has("accountId"))// user-accountId
            {
                user.setAccountid(sJson.getLong("accountId"));
            }
            if (sJson.has("portrait"))// user-portrait
            {
                user.setPortrait(sJson.getString("portrait"));
            }
            if (sJson.has("nickname"))// user-nickname
            {
                user.setNickname(sJson.getString("nickname"));
            }
            if (sJson.has("age"))// user-age
            {
                user.setAge(sJson.getInt("age"));
            }
            if (sJson.has("gender"))// user-gender
            {
                user.setGender(sJson.getString("gender"));
            }
            if (sJson.has("level"))// user-level
            {
                user.setLevel(sJson.getInt("level"));
            }
            if (sJson.has("tags"))// user-tag
            {
                // The plural JSON key tags is stored through setTag as a single string.
                user.setTag(sJson.getString("tags"));
            }
            // The sender is attached only when the key exists; otherwise the Stream keeps whatever
            // sender it was created with.
            stream.setSender(user);// sender
        }
        if (jsonObject.has("forwardId"))// forwardId
        {
            stream.setForwardId(jsonObject.getLong("forwardId"));
        }
        if (jsonObject.has("forwarder"))// forwarder
        {
            JSONObject sJson = jsonObject.getJSONObject("forwarder");
            // The forwarder goes through the User constructor that takes JSON, so that constructor
            // decides which keys are read.
            stream.setForwarder(new User(sJson));
        }
        if (jsonObject.has("time"))// time
        {
            stream.setTime(jsonObject.getString("time"));
        }
        if (jsonObject.has("content"))// content
        {
            stream.setContent(jsonObject.getString("content"));
        }
        if (jsonObject.has("category"))// category
        {
            stream.setCategory(jsonObject.getString("category"));
        } else {
            // A missing category becomes an empty string, which then fails the banner comparison
            // at the end.
            stream.setCategory("");
        }
        if (jsonObject.has("faceImage"))// faceImage
        {
            stream.setFaceImage(jsonObject.getString("faceImage"));
        } else {
            // A missing faceImage becomes an empty string.
            stream.setFaceImage("");
        }
        if (jsonObject.has("clientType"))// clientType
        {
            stream.setClientType(jsonObject.getString("clientType"));
        }
        if (jsonObject.has("hotLevel"))// hotLevel
        {
            stream.setHotLevel(jsonObject.getInt("hotLevel"));
        }
        if (jsonObject.has("subSize"))// subSize
        {
            stream.setSubSize(jsonObject.getInt("subSize"));
        }
        if (jsonObject.has("commentSize"))// commentSize
        {
            stream.setCommentSize(jsonObject.getInt("commentSize"));
        }
        if (jsonObject.has("forwardSize"))// forwardSize
        {
            stream.setForwardSize(jsonObject.getInt("forwardSize"));
        }
        if (jsonObject.has("distance"))// distance
        {
            stream.setDistance(jsonObject.getLong("distance"));
        }
        if (jsonObject.has("direction"))// direction
        {
            stream.setDirection(jsonObject.getString("direction"));
        }
        if (jsonObject.has("subed"))// subed
        {
            // subed is kept as a string, not converted to a boolean.
            stream.setSubed(jsonObject.getString("subed"));
        }
        if (jsonObject.has("isShowTrack"))// isShowTrack
        {
            // isShowTrack is read as an int, not a boolean.
            stream.setIsShowTrack(jsonObject.getInt("isShowTrack"));
        }
        if (jsonObject.has("linkParam"))// linkParam
        {
            stream.setLinkParam(LinkParam.jsonToLinkParam(jsonObject.getJSONObject("linkParam")));
        }
        if (jsonObject.has("albums"))// albums
        {
            // albums and albumsAll are parsed the same way into separate lists, and only albumsAll
            // drives the item type.
            JSONArray array = jsonObject.getJSONArray("albums");
            List<Album> list = new ArrayList<Album>();
            for (int i = 0, len = array.length(); i < len; i++) {
                list.add(Album.parseAlbum(array.getJSONObject(i)));
            }
            stream.setAlbums(list);
        }
        if (jsonObject.has("albumsAll"))// albumsAll
        {
            JSONArray array = jsonObject.getJSONArray("albumsAll");
            List<Album> list = new ArrayList<Album>();
            for (int i = 0, len = array.length(); i < len; i++) {
                list.add(Album.parseAlbum(array.getJSONObject(i)));
            }
            stream.setAlbumsAll(list);
        }

        if (jsonObject.has("comments"))// comments
        {
            JSONArray array = jsonObject.getJSONArray("comments");
            List<Comment> list = new ArrayList<Comment>();
            for (int i = 0, len = array.length(); i < len; i++) {
                // Comments keep the order of the JSON array.
                list.add(Comment.parseFromJson(array.getJSONObject(i)));
            }
            stream.setComments(list);
        }
        if (jsonObject.has("route"))// route
        {
            stream.setRoute(Route.parseFramJSON(jsonObject.getJSONObject("route")));
        }
        if (jsonObject.has("record"))// record
        {
            stream.setRecord(RecordSimple.parseFramJSON(jsonObject.getJSONObject("record")));
        }
        if (jsonObject.has("kudos"))// kudos
        {
            JSONArray kudosArray = jsonObject.getJSONArray("kudos");
            List<Kudos> kudosList = new ArrayList<>();
            for (int i = 0, len = kudosArray.length(); i < len; i++) {
                kudosList.add(Kudos.parseFramJSON(kudosArray.getJSONObject(i)));
            }
            stream.setKudoses(kudosList);
        }
        if (jsonObject.has("kudosSize")) {
            // kudosSize is stored as a string, and when it is absent it becomes the string 0 so
            // that display code still gets a count.
            stream.setKudosSize(jsonObject.getString("kudosSize"));
        } else {
            stream.setKudosSize("0");
        }
        if (jsonObject.has("kudosed")) {
            stream.setKudosed(jsonObject.getString("kudosed"));
        } else {
            // kudosed defaults to the empty string when it is missing.
            stream.setKudosed("");
        }
        if (jsonObject.has("journalId")) {
            stream.setJournalId(jsonObject.getLong("journalId"));
        } else {
            // journalId defaults to 0 when it is missing.
            stream.setJournalId(0L);
        }
        // Item type: album count if any, 10 for banners, otherwise 0
        if (stream.getAlbumsAll().size() > 0) {
            stream.setItemType(stream.getAlbumsAll().size());
        } else if ("banner".equals(stream.getCategory())) {
            stream.setItemType(10);
        } else {
            stream.setItemType(0);
        }

        return stream;
    }
}
