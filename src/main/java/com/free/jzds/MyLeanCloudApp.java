package com.free.jzds;

import android.app.Application;

import cn.leancloud.AVOSCloud;

/**
 * The application: initialises LeanCloud from the settings in res/values/settings.xml and holds
 * the login flag that the screens read.
 */
public class MyLeanCloudApp extends Application {

    private int loginState = Constant.NOT_LOGIN;

    @Override
    public void onCreate() {
        super.onCreate();
        AVOSCloud.initialize(this, getString(R.string.leancloud_app_id),
                getString(R.string.leancloud_app_key), getString(R.string.leancloud_server_url));
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

}
