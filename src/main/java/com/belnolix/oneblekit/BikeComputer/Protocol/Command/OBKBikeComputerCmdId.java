/*
 * Declares a fixed set of command identifiers as plain enum constants with no fields or methods.
 */
package com.belnolix.oneblekit.BikeComputer.Protocol.Command;

/**
 * Declaration order sets each ordinal(), starting at zero, so inserting or reordering constants
 * shifts every later one.
 */
public enum OBKBikeComputerCmdId {





    /** 单车码表命令集 */
    BikeComputerStartRunning,
    BikeComputerGetDeviceInfo,
    BikeComputerPostUtcInfo,
    BikeComputerPostReset,
    BikeComputerGetFunction,
    BikeComputerGetSupport,
    BikeComputerGetHistory,
    BikeComputerGetFile,
    BikeComputerPostDeleteFile,
    BikeComputerPostFileInfo,
    BikeComputerUploadFile,
    BikeComputerPostStopFile,
    BikeComputerGetFileStatus,
    BikeComputerGetStorage,
    BikeComputerGetCustomer,
    BikeComputerScanDevice,
    BikeComputerSaveDevice,
    BikeComputerOffDevice,
    BikeComputerCheckPower,
    BikeComputerResultPower,
    /**
     * As the last of 21 constants, this has ordinal 20.
     */
    BikeComputerTestCmd;


}
