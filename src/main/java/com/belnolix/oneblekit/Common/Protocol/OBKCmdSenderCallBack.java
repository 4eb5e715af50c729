package com.belnolix.oneblekit.Common.Protocol;

/**
 * Callbacks of OBKCmdSender.
 */
public interface OBKCmdSenderCallBack {

    /**
     * Write this command's packets now.
     */
    void sendBleCmdData(OBKCmdValues value);

    /**
     * The device answered this command (a frame with its sid arrived).
     */
    void sendBleCmdOK(OBKCmdValues value);
}
