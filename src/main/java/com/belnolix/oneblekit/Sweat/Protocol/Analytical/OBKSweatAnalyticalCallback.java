package com.belnolix.oneblekit.Sweat.Protocol.Analytical;

import com.belnolix.oneblekit.Common.Protocol.OBKAnalyValues;

/**
 * Receives parsed frames; results is a protobuf message, a Boolean, or null depending on oid.
 */
public interface OBKSweatAnalyticalCallback {
    /**
     * 解析结果回调主程序
     * @param results 解析结果
     * @param oid 数据类型oid
     */
    void analyticalResult(Object results, int oid);

    /**
     * 接收数据回调
     * @param values  //接收数据集合model
     */
    void receiveDataAck(OBKAnalyValues values);

}
