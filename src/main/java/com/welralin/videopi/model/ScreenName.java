/*
 * Names the screens the app can switch between; GlobalData starts at LOGIN.
 */
package com.welralin.videopi.model;

public enum ScreenName {
    FIRST_OPEN,
    LOGIN,
    USER_LIST
}
