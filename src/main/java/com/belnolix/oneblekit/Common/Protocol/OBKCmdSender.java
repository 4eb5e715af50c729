package com.belnolix.oneblekit.Common.Protocol;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Sends queued commands one at a time: the next goes out once the device answers the current one
 * (a frame with its sid, reported through sendCmdSuseed), or when no answer came within
 * ANSWER_TIMEOUT_MS, when the current one is given up. Sids run 0..15 and wrap.
 */
public class OBKCmdSender {

    /**
     * The window starts when the command is handed over, so time its writes spend waiting in the
     * manager's queue counts against it.
     */
    private static final long ANSWER_TIMEOUT_MS = 3000;

    private final OBKCmdSenderCallBack m_callBack;
    private final LinkedList<OBKCmdValues> m_queue = new LinkedList<>();
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    /**
     * This is a single Runnable instance, so removeCallbacks cancels exactly the timeout that was
     * posted.
     */
    private final Runnable m_timeout = this::answerTimeout;
    private OBKCmdValues m_sending;
    private int m_sidNumber = 0;

    public OBKCmdSender(OBKCmdSenderCallBack callBack) {
        m_callBack = callBack;
    }

    /**
     * Hands out the next sid: each call returns a new one (0, 1, ... 15, 0, ...).
     */
    public synchronized int getSidNumber() {
        int sid = m_sidNumber;
        // Masking keeps four bits: 15 + 1 = 16, and 16 & 0x0f = 0. At most 16 commands can be told
        // apart.
        m_sidNumber = (m_sidNumber + 1) & 0x0f;
        return sid;
    }

    public synchronized void insertQueueData(OBKCmdValues value) {
        m_queue.add(value);
        sendNext();
    }

    /**
     * The device sent a frame with this sid: if it answers the command in flight, that one is done
     * and the next is sent.
     */
    public synchronized void sendCmdSuseed(int sid) {
        // A late answer to a command that was given up is ignored, unless the command now in
        // flight has the same sid.
        if (m_sending == null || m_sending.getSidNumber() != sid) {
            return;
        }
        OBKCmdValues done = m_sending;
        m_sending = null;
        m_handler.removeCallbacks(m_timeout);
        // This is reported before the next command is sent, so the callback sees this command
        // finished first.
        m_callBack.sendBleCmdOK(done);
        sendNext();
    }

    /**
     * Drops the file packets (waiting or in flight), as when a file transfer is stopped.
     */
    public synchronized void clearFileSender() {
        for (Iterator<OBKCmdValues> it = m_queue.iterator(); it.hasNext(); ) {
            if (it.next().isFile()) {
                it.remove();
            }
        }
        // A non-file command in flight keeps waiting for its answer.
        if (m_sending != null && m_sending.isFile()) {
            m_sending = null;
            m_handler.removeCallbacks(m_timeout);
            sendNext();
        }
    }

    /**
     * The link broke: everything waiting is dropped.
     */
    public synchronized void sendError() {
        // Dropped commands get no callback, and the sid counter is not reset.
        m_queue.clear();
        m_sending = null;
        m_handler.removeCallbacks(m_timeout);
    }

    /**
     * A command that timed out is dropped without any callback.
     */
    private synchronized void answerTimeout() {
        if (m_sending != null) {
            m_sending = null;
            sendNext();
        }
    }

    /**
     * Callers hold the lock.
     */
    private void sendNext() {
        if (m_sending != null || m_queue.isEmpty()) {
            return;
        }
        m_sending = m_queue.poll();
        // The timeout is posted before the command is handed over. An answer that arrives during
        // sendBleCmdData then cancels it; posted afterwards, it would time out the next command.
        m_handler.postDelayed(m_timeout, ANSWER_TIMEOUT_MS);
        m_callBack.sendBleCmdData(m_sending);
    }
}
