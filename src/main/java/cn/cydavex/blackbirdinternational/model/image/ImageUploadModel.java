/*
 * Model for the image upload contract; it adds no behaviour of its own beyond a factory that
 * returns a fresh instance.
 */
package cn.cydavex.blackbirdinternational.model.image;

import cn.cydavex.blackbirdinternational.contract.image.ImageUploadContract;
import cn.cydavex.sdk.base.BaseModel;

public class ImageUploadModel extends BaseModel implements ImageUploadContract.IImageUploadModel{
    public static ImageUploadModel newInstance(){
        return new ImageUploadModel();
    }
}
