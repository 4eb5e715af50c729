package stubserver;

import org.json.JSONObject;

import stubserver.StubServer.Call;

/**
 * Messages to an account: the unread count and the reading of the last system message.
 */
final class Messages {

    private Messages() {
    }

    static void register() {
        StubServer.on("message_getUnreadMessageSimple", "getUnreadMessageSimple", Messages::unreadCount);
        StubServer.on("message_readLastSystemMessage", "readLastSystemMessage", Messages::readLastSystemMessage);
    }

    private static void unreadCount(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        int n = 0;
        for (State.Message m : call.state.messages) {
            if (m.toAccountId == a.accountId && !m.read) {
                n++;
            }
        }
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
}
