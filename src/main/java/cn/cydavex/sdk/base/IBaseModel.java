package cn.cydavex.sdk.base;

/**
 * Marker of a contract's model side.
 */
public interface IBaseModel {
}
