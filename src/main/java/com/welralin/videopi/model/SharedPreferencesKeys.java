/*
 * Holds string key constants, currently one, used for saved data.
 */
package com.welralin.videopi.model;

public class SharedPreferencesKeys {
    public static final String SAVE_DATA="SaveData";
}
