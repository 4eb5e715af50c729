package com.belnolix.oneblekit.BikeComputer.Protocol.Analytical;

/**
 * Identifies what kind of payload is passed to analyticalResult, so the receiver can cast the
 * result object to the matching type.
 */
public enum BikeComputerResultId {
    BikeResultDeviceInfo, //A device information
    BikeResultFitList, //File list
    BikeResultSettingJson, //Setting.json result
    BikeResultDebugInfo,  //debug information
    BikeResultFitData,  //fit data
    BikeResultFitDataProgress,  //fit data transmission progress
    BikeResultFileNotExist,  //File does not exist
    BikeResultFileStatus,   //File Status
    BikeResultGetStorage,  //storage
    BikeResultGetFunction,
    BikeResultGetSupport,
    BikeResultGetCustomer,
    BikeResultLocalSensor,
    BikeResultScanDevice,
    BikeResultPower,
    BikeResultFileInfo,
    BikeResultGetFileOver,
    BikeResultStopFile,
    BikeResultUpFileOK,
    BikeResultUpFileProgress,
    BikeResultDownFileOK,

    /**
     * Sent with a null payload whenever a frame fails its CRC check, despite the name.
     */
    BikeResultCheckNoError, //check no error
    RunResultInformation,  //run information
}
