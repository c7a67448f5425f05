package com.talneno.activity;

import android.os.Bundle;

/**
 * "Change password" from the profile: the password reset screens of AccountManageActivity.
 */
public class EditProfileColumnActivity extends AccountManageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any mode other than "createAcc" opens the reset screen.
        getIntent().putExtra("manageMode", "resetPassword");
        super.onCreate(savedInstanceState);
    }
}
