package com.free.jzds;

/**
 * App-wide constants: the login flag values held by MyLeanCloudApp, and the switch that sends a
 * logged-out user from the add, detail and "my" screens to Login.
 */
public class Constant {

    public static final int NOT_LOGIN = 0;
    public static final int LOGIN = 1;

    public static final boolean LOGIN_SWITCH_ADD_PAGE = true;

}
