/*
 * Gson-mapped persona record, plus static helpers that keep the selected persona's id and name in
 * the app's default SharedPreferences. The helpers write and clear both keys together.
 */
package com.ralrevik.android.wink.api.winkmicroapi.concierge.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;
import com.ralrevik.android.wink.api.ApiElement;

public class Persona extends ApiElement {

    public static String PREF_PERSONA_ID = "persona_id";
    public static String PREF_PERSONA_NAME = "persona_name";

    /**
     * JSON key avatar_color is mapped onto a camel-case field. The other fields keep their JSON
     * names directly.
     */
    @SerializedName("avatar_color")
    private String avatarColor;

    private String object_type;
    private String object_id;
    private Double updated_at;
    private Double created_at;
    private String user_id;
    private String name;
    private int mobile_id;

    public int getAvatarColor() {
        // Parses the stored color string into an ARGB int. Color.parseColor throws
        // IllegalArgumentException for a string it does not recognise.
        return Color.parseColor(avatarColor);
    }

    public String getName() {
        return name;
    }

    public int getPersonaId() {
        // The server sends object_id as a string, so it is parsed here. Integer.valueOf throws
        // NumberFormatException for a non-numeric id.
        return Integer.valueOf(object_id);
    }

    public static void setPersonaPref(Context c, Persona p) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putInt(PREF_PERSONA_ID, p.getPersonaId());
        editor.putString(PREF_PERSONA_NAME, p.getName());
        // apply() commits to memory at once and writes to disk asynchronously, with no result
        // reported.
        editor.apply();
    }

    public static void clearPersonaPref(Context c) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.remove(PREF_PERSONA_NAME);
        editor.remove(PREF_PERSONA_ID);
        editor.apply();
    }

    public static int getPersonaIdPref(Context c) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        // Returns -1 when no persona has been stored or after clearPersonaPref.
        return sharedPref.getInt(PREF_PERSONA_ID, -1);
    }
}
