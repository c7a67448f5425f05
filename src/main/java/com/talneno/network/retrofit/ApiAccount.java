package com.talneno.network.retrofit;

import android.content.Context;

import com.talneno.manager.PrefManager;
import com.talneno.network.GetUiGuest;

/**
 * Account calls of the v3 API.
 */
public class ApiAccount {

    /**
     * Registers this device's push client id (provider "getUi": a Getui client id, sent as
     * getui_client_id) with the server: PUT /my/devices/{id} for a signed-in user, PUT
     * /devices/{id} for a guest.
     */
    public static void updateDevice(String provider, String clientId, Context context) {
        GetUiGuest device = new GetUiGuest(context, PrefManager.getUserAccessToken(context), clientId, "");
        if (PrefManager.getUserAuthToken(context).equals("")) {
            device.volleyGetUiGuest();
        } else {
            device.volleyGetUi();
        }
    }
}
