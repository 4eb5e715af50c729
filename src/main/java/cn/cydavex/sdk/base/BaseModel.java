package cn.cydavex.sdk.base;

/**
 * Base of the models; each model is reached through its own getInstance().
 */
public abstract class BaseModel implements IBaseModel {
}
