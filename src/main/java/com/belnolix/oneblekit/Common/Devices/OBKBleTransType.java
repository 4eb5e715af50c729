package com.belnolix.oneblekit.Common.Devices;

/**
 * Transaction type of a frame, sent in bits 4-5 of its first header byte as the ordinal: a request
 * (or a reply carrying data) is answered with an ack of the same sid.
 */
public enum OBKBleTransType {
    /**
     * The ordinal is what is sent, so reordering these constants changes the header bits.
     */
    BleTransTypeRequest,
    BleTransTypeAck
}
