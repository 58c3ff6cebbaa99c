/*
 * Keeps app-wide values in the default SharedPreferences through one shared instance: a user JSON
 * object, the mobile number and PIN, and a checked flag. Initialize must run with a Context before
 * any other method, because every read and write goes through mPrefs. Writes use apply, which
 * commits in memory at once and saves to disk in the background.
 */
package com.ixlefen.interpayairtime.ServiceClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixlefen.interpayairtime.Model.HTUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class PrefsManager {

    private static final PrefsManager sharedInstance = new PrefsManager();
    private Context mContext;

    private SharedPreferences mPrefs;

    public static PrefsManager getSharedInstance(){

        return sharedInstance;
    }

    public void Initialize(Context context) {
        // The stored Context serves only to obtain the preferences. A later call replaces both
        // fields.
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void saveHTUser(JSONObject user) {
        SharedPreferences.Editor editor = mPrefs.edit();
        // String.valueOf stores the object's JSON text, or the text "null" when user is null.
        editor.putString("USER", String.valueOf(user));
        editor.apply();
    }

    public HTUser getHTUser() {
        Gson gson = new Gson();
        Type type = new TypeToken<HTUser>() {
        }.getType();
        // Gson maps the stored JSON onto HTUser by field name. An unset key makes the default
        // value the input.
        return gson.fromJson(mPrefs.getString("USER", ""), type);
    }

    public void saveMobileAndPIN(String mobileNumber, String pin) {
        // Both values go into one editor so that they are applied together.
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("MobileNumber", mobileNumber);
        editor.putString("PIN", pin);
        editor.apply();
    }

    public String getPIN() {
        return mPrefs.getString("PIN", "");
    }

    public String getMobileNumber() {
        return mPrefs.getString("MobileNumber", "");
    }

    public void saveCheckedState(Boolean checked) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("Checked", checked);
        editor.apply();
    }

    public boolean getCheckedState() {
        return mPrefs.getBoolean("Checked", false);
    }

}
