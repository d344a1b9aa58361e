/*
 * Process-wide holder for an Activity's private SharedPreferences and a single Editor. init must
 * run before the getters return anything but null. Every caller shares the same Editor, so edits
 * from different places are saved together by whichever caller commits or applies.
 */
package com.welralin.videopi.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class MySharePreferences {
    private static final MySharePreferences ourInstance = new MySharePreferences();

    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    public static MySharePreferences getInstance() {
        return ourInstance;
    }

    private MySharePreferences() {

    }

    public void init(Activity activity) {
        // Only the preferences are kept: a kept Activity would outlive its screen.
        sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPref;
    }



}
