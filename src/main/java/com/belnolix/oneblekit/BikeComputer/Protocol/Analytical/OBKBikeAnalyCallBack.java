package com.belnolix.oneblekit.BikeComputer.Protocol.Analytical;

import com.belnolix.oneblekit.Common.Protocol.OBKAnalyValues;

/**
 * Results of OBKBikeComputerAnalytical.
 */
public interface OBKBikeAnalyCallBack {

    /**
     * A frame passed its CRC check (called before its result, so it can be acknowledged).
     */
    void receiveDataAck(OBKAnalyValues value);

    /**
     * A parsed result; resultValues is of the type resultId names.
     */
    void analyticalResult(Object resultValues, BikeComputerResultId resultId);
}
