package com.belnolix.oneblekit.Common.Devices;

/**
 * Outcome of a file upload or download.
 */
public enum OBKFileResultStatus {
    /**
     * The two existence outcomes are separate values from FileResultFailed.
     */
    FileResultOK,
    FileResultFailed,
    FileResultIsExist,
    FileResultNoExist
}
