package com.beltafen.updatedcodedudemoney.Constants;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (user, token, current step), kept in one SharedPreferences file.
 */
public class UserPref {

    private final SharedPreferences preferences;

    private UserPref(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("UserPref", Context.MODE_PRIVATE);
    }

    public static UserPref getInstance(Context context) {
        return new UserPref(context);
    }

    /**
     * Returns "" for a key that was never set.
     */
    public String getData(String key) {
        return preferences.getString(key, "");
    }

    public void putData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
