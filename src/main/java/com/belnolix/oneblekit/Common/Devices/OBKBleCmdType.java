package com.belnolix.oneblekit.Common.Devices;

/**
 * Command type of a frame, sent in bits 6-7 of its first header byte as the ordinal; the order is
 * therefore part of the wire format. Each type has its own characteristic (get, post, push).
 */
public enum OBKBleCmdType {
    /**
     * This is ordinal 0. Adding or reordering constants changes the bits sent on the wire.
     */
    BleCmdTypeGet,
    BleCmdTypePost,
    BleCmdTypePush
}
