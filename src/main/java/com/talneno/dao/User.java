package com.talneno.dao;

import android.util.Log;

import com.talneno.me.Talneno;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public int id;
    public String email;
    public String[] avatar = new String[2];
    public String username;
    public String role;
    public static final int PHOTO_THUMB = 0;
    public static final int PHOTO_NORMAL = 1;


    public User() {
    }

    /**
     * Fields absent from the object are left unset; the remaining fields are still read.
     */
    public User(JSONObject object) {
        try {
            if (object.has("id"))
                this.id = object.getInt("id");

            if (object.has("email"))
                this.email = object.getString("email");


            if (object.has("avatar")) {
                // thumb and normal are each read only when present, so a missing one does not
                // abort the rest of parsing.
                if (object.getJSONObject("avatar").has("thumb")) {
                    this.avatar[PHOTO_THUMB] = Talneno.escapeString(object.getJSONObject("avatar").getString("thumb"));
                }
                if (object.getJSONObject("avatar").has("normal")) {
                    this.avatar[PHOTO_NORMAL] = Talneno.escapeString(object.getJSONObject("avatar").getString("normal"));
                }
            }
            Log.d("userdebug","url =------" +this.avatar[PHOTO_THUMB] );

            if (object.has("username"))
                this.username = object.getString("username");

            if(object.has("role"))
                this.role = object.getString("role");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
