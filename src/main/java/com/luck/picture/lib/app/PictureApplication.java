/*
 * Application subclass whose onCreate only defers to BaseApplication's startup.
 */
package com.luck.picture.lib.app;

import cn.cydavex.sdk.app.BaseApplication;

public class PictureApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }


}
