/*
 * Holds one banner entry as Gson fills it from JSON, with each key matched to the field of the
 * same name except image_url.
 */
package com.talneno.dao;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of GET /banners.
 */
public class Banner {
    private String name;
    /**
     * The JSON key is image_url, so without this annotation Gson would look for imageUrl and leave
     * the field null.
     */
    @SerializedName("image_url")
    private String imageUrl;
    private String deeplink;
    private String httplink;
    /**
     * Null when the JSON has no "platforms".
     */
    private List<String> platforms;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getHttplink() {
        return httplink;
    }

    public List<String> getPlatforms() {
        return platforms;
    }
}
