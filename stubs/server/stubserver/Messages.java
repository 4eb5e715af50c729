package stubserver;

import static stubserver.StubServer.RET_BAD_PARAM;
import static stubserver.StubServer.RET_NOT_FOUND;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Call;

/**
 * Messages to an account: private chat between two accounts, system messages, the comments on the
 * account's streams and those that mention it, the message list that sums them up with their unread
 * counts, and the reading of the last system message.
 */
final class Messages {

    /** Entries a page holds. */
    static final int PAGE = 20;

    /** Message list types (the app's MessageType codes). */
    static final int TYPE_PRIVATE = 0;
    static final int TYPE_AT = 10;
    static final int TYPE_REF = 11;
    static final int TYPE_SYSTEM = 100;

    private Messages() {
    }

    static void register() {
        StubServer.on("message_getUnreadMessageSimple", "getUnreadMessageSimple", Messages::unreadCount);
        StubServer.on("message_readLastSystemMessage", "readLastSystemMessage", Messages::readLastSystemMessage);
        StubServer.on("message_getUserMessage", "getUserMessage", Messages::userMessages);
        StubServer.on("message_getUserPrivateMessageWithOneFriend", "getUserPrivateMessageWithOneFriend", Messages::chat);
        StubServer.on("message_sendMessageV2", "sendMessageV2", Messages::send);
        StubServer.on("message_getSystemMessages", "getSystemMessages", Messages::systemMessages);
        StubServer.on("bk_getRefStreams", "getRefStreams", Messages::refComments);
        StubServer.on("bk_getAtStreams", "getAtStreams", Messages::atComments);
        // the operator's notice to one account (toAccountId) or to all; no screen of the app sends it
        StubServer.on("message_sendSystemMessage", "sendSystemMessage", Messages::sendSystem);
    }

    /**
     * Unread private and system messages, plus unseen comments on the caller's streams and mentions of it;
     * the newest unread system message comes along (content, param, time) for the home page's alert.
     */
    private static void unreadCount(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        int n = 0;
        for (State.Message m : call.state.messages) {
            if (m.toAccountId == a.accountId && !m.read) {
                n++;
                if (m.fromAccountId == 0) {
                    reply.put("systemMessage", new JSONObject().put("content", m.content).put("param", m.param).put("time", m.time));
                }
            }
        }
        n += refs(call.state, a, false).size() + ats(call.state, a, false).size();
        reply.put("messageNumber", n);
    }

    /** Marks the newest system message to the caller read and answers it (nothing when there is none). */
    private static void readLastSystemMessage(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.Message last = null;
        for (State.Message m : call.state.messages) {
            if (m.toAccountId == a.accountId && m.fromAccountId == 0 && (last == null || m.time >= last.time)) {
                last = m;
            }
        }
        if (last != null) {
            last.read = true;
            reply.put("messageId", last.messageId);
            reply.put("content", last.content);
            reply.put("time", last.time);
        }
    }

    /**
     * The caller's message list, newest first: one entry a chat partner (its last message and how many
     * of its messages are unread), one for the comments on the caller's streams, one for the comments
     * that mention it, one for the system messages.
     */
    private static void userMessages(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State s = call.state;
        int page = call.intParam("page", 0);
        List<JSONObject> entries = new ArrayList<>();
        Map<Long, State.Message> lastOfPartner = new LinkedHashMap<>();
        Map<Long, Integer> unreadOfPartner = new LinkedHashMap<>();
        State.Message lastSystem = null;
        int unreadSystem = 0;
        for (State.Message m : s.messages) {
            if (m.fromAccountId == 0) {
                if (m.toAccountId == me.accountId) {
                    lastSystem = m;
                    unreadSystem += m.read ? 0 : 1;
                }
                continue;
            }
            long partner = m.toAccountId == me.accountId ? m.fromAccountId : m.fromAccountId == me.accountId ? m.toAccountId : -1;
            if (partner < 0) {
                continue;
            }
            lastOfPartner.put(partner, m);
            unreadOfPartner.merge(partner, m.toAccountId == me.accountId && !m.read ? 1 : 0, Integer::sum);
        }
        for (Map.Entry<Long, State.Message> e : lastOfPartner.entrySet()) {
            State.Account partner = s.accounts.get(e.getKey());
            if (partner != null) {
                State.Message m = e.getValue();
                entries.add(entry(m.messageId, TYPE_PRIVATE, partner, m.content, unreadOfPartner.get(e.getKey()), m.time));
            }
        }
        addCommentEntry(s, entries, TYPE_REF, refs(s, me, true), refs(s, me, false).size());
        addCommentEntry(s, entries, TYPE_AT, ats(s, me, true), ats(s, me, false).size());
        if (lastSystem != null) {
            entries.add(entry(lastSystem.messageId, TYPE_SYSTEM, null, lastSystem.content, unreadSystem, lastSystem.time));
        }
        entries.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        reply.put("messages", page(entries, page));
        reply.put("more", entries.size() > (page + 1) * PAGE ? "YES" : "NO");
    }

    /**
     * The messages between the caller and friendId, newest first: those after lastMessageId when it is
     * set, else the page (from 0). The friend's messages to the caller are read now.
     */
    private static void chat(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State s = call.state;
        long friendId = call.longParam("friendId", -1);
        long after = call.longParam("lastMessageId", 0);
        int page = call.intParam("page", 0);
        List<JSONObject> list = new ArrayList<>();
        for (int i = s.messages.size() - 1; i >= 0; i--) {
            State.Message m = s.messages.get(i);
            boolean between = (m.fromAccountId == me.accountId && m.toAccountId == friendId)
                    || (m.fromAccountId == friendId && m.toAccountId == me.accountId && friendId != 0);
            if (!between || m.messageId <= after) {
                continue;
            }
            if (m.toAccountId == me.accountId) {
                m.read = true;
            }
            State.Account sender = s.accounts.get(m.fromAccountId);
            JSONObject j = entry(m.messageId, TYPE_PRIVATE, sender, m.content, 0, m.time);
            j.put("param", m.param);
            list.add(j);
        }
        reply.put("messages", after > 0 ? new JSONArray(list) : page(list, page));
        reply.put("more", after == 0 && list.size() > (page + 1) * PAGE ? "YES" : "NO");
    }

    /**
     * Sends a private message to friendId; messageParam "img=ADDRESS" names a picture, which must be
     * an object the storage holds.
     */
    private static void send(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State s = call.state;
        long friendId = call.longParam("friendId", -1);
        if (friendId == me.accountId || s.accounts.get(friendId) == null) {
            throw new StubServer.Failure(RET_NOT_FOUND, "No such friend: " + friendId);
        }
        String text = call.required("message");
        String param = call.param("messageParam") == null ? "" : call.param("messageParam").trim();
        if (param.startsWith("img=")) {
            String key = URI.create(param.substring(4)).getPath().replaceFirst("^/", "");
            if (!s.files.containsKey(key)) {
                throw new StubServer.Failure(RET_NOT_FOUND, "No such object: " + key);
            }
        }
        State.Message m = new State.Message();
        m.messageId = s.newId();
        m.fromAccountId = me.accountId;
        m.toAccountId = friendId;
        m.content = text;
        m.param = param;
        m.time = System.currentTimeMillis();
        s.messages.add(m);
        reply.put("msgId", m.messageId);
    }

    /** The caller's system messages, newest first, by page (from 0); those answered are read now. */
    private static void systemMessages(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        int page = call.intParam("page", 0);
        List<State.Message> list = new ArrayList<>();
        for (int i = call.state.messages.size() - 1; i >= 0; i--) {
            State.Message m = call.state.messages.get(i);
            if (m.toAccountId == me.accountId && m.fromAccountId == 0) {
                list.add(m);
            }
        }
        JSONArray messages = new JSONArray();
        for (int i = page * PAGE; i < Math.min(list.size(), (page + 1) * PAGE); i++) {
            State.Message m = list.get(i);
            m.read = true;
            JSONObject j = entry(m.messageId, TYPE_SYSTEM, null, m.content, 0, m.time);
            j.put("param", m.param);
            messages.put(j);
        }
        reply.put("messages", messages);
        reply.put("more", list.size() > (page + 1) * PAGE ? "YES" : "NO");
    }

    /** Others' comments on the caller's streams, newest first, by page; those answered are seen now. */
    private static void refComments(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        List<State.Comment> list = refs(call.state, me, true);
        reply.put("comments", comments(call, list, c -> c.seen = true));
        reply.put("more", list.size() > (call.intParam("page", 0) + 1) * PAGE ? "YES" : "NO");
    }

    /** Comments that mention the caller, newest first, by page; those answered are seen now. */
    private static void atComments(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        List<State.Comment> list = ats(call.state, me, true);
        reply.put("comments", comments(call, list, c -> c.atSeen = true));
        reply.put("more", list.size() > (call.intParam("page", 0) + 1) * PAGE ? "YES" : "NO");
    }

    private static void sendSystem(Call call, JSONObject reply) throws Exception {
        String content = call.required("content");
        String param = call.param("param") == null ? "" : call.param("param").trim();
        long to = call.longParam("toAccountId", 0);
        if (to != 0 && call.state.accounts.get(to) == null) {
            throw new StubServer.Failure(RET_BAD_PARAM, "No such account: " + to);
        }
        int n = 0;
        for (State.Account a : call.state.accounts.values()) {
            if (to == 0 || a.accountId == to) {
                State.Message m = new State.Message();
                m.messageId = call.state.newId();
                m.toAccountId = a.accountId;
                m.content = content;
                m.param = param;
                m.time = System.currentTimeMillis();
                call.state.messages.add(m);
                n++;
            }
        }
        reply.put("sent", n);
    }

    /* ---------------------------------------------------------------------------------------- */

    /** Others' comments on the account's streams (all, or only the unseen), newest first. */
    private static List<State.Comment> refs(State s, State.Account me, boolean all) {
        List<State.Comment> list = new ArrayList<>();
        for (int i = s.comments.size() - 1; i >= 0; i--) {
            State.Comment c = s.comments.get(i);
            State.Stream st = Streams.find(s, c.streamId);
            if (st != null && st.accountId == me.accountId && c.accountId != me.accountId && (all || !c.seen)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Others' comments that mention the account (all, or only the unseen), newest first. */
    private static List<State.Comment> ats(State s, State.Account me, boolean all) {
        List<State.Comment> list = new ArrayList<>();
        for (int i = s.comments.size() - 1; i >= 0; i--) {
            State.Comment c = s.comments.get(i);
            if (c.accountId != me.accountId && Arrays.asList(c.atlist.split(",")).contains(String.valueOf(me.accountId))
                    && (all || !c.atSeen)) {
                list.add(c);
            }
        }
        return list;
    }

    private interface Mark {
        void seen(State.Comment c);
    }

    private static JSONArray comments(Call call, List<State.Comment> list, Mark mark) throws Exception {
        int page = call.intParam("page", 0);
        JSONArray comments = new JSONArray();
        for (int i = page * PAGE; i < Math.min(list.size(), (page + 1) * PAGE); i++) {
            mark.seen(list.get(i));
            comments.put(Streams.commentJson(call.state, list.get(i)));
        }
        return comments;
    }

    private static void addCommentEntry(State s, List<JSONObject> entries, int type, List<State.Comment> all, int unseen)
            throws JSONException {
        if (!all.isEmpty()) {
            State.Comment last = all.get(0);
            entries.add(entry(last.commentId, type, s.accounts.get(last.accountId), last.content, unseen, last.time));
        }
    }

    /** A message as the app's Message reads it; sender null for the system. */
    private static JSONObject entry(long id, int type, State.Account sender, String text, int unread, long time)
            throws JSONException {
        JSONObject j = new JSONObject();
        j.put("messageId", id);
        j.put("type", type);
        if (sender != null) {
            j.put("sender", Streams.accountJson(sender));
        }
        j.put("message", text);
        j.put("messageSize", unread);
        j.put("time", Streams.TIME.format(Instant.ofEpochMilli(time)));
        return j;
    }

    private static JSONArray page(List<JSONObject> list, int page) {
        JSONArray a = new JSONArray();
        for (int i = page * PAGE; i < Math.min(list.size(), (page + 1) * PAGE); i++) {
            a.put(list.get(i));
        }
        return a;
    }
}
