/*
 * Lets a user who signed in with a social account link it to a mobile account through two tabs
 * over one content frame: each tab shows one of two fragments and hides the other. On first
 * creation both fragments are added under fixed tags with the second hidden; after a recreation
 * the fragment manager restores them and they are found again by the same tags. The two getters
 * read the social user id and auth token from the starting intent on each call, for the fragments
 * to use.
 */
package com.talneno.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talneno.fragment.login.ThirdPartyLoginFragment1;
import com.talneno.fragment.login.ThirdPartyLoginFragment2;
import com.talneno.me.R;
import com.talneno.view.FragmentTopView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * Links a mobile number to the account of a social sign-in, which WXEntryActivity hands over in
 * the extras "thirdparty_auth" and "thirdparty_userid": with an existing mobile account
 * (ThirdPartyLoginFragment1) or a new one (ThirdPartyLoginFragment2).
 */
public class LoginThirdPartyActivity extends BaseActivity {

    private Fragment mSignInFragment;
    private Fragment mRegisterFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        ((FragmentTopView) findViewById(R.id.topView)).setTitle(getString(R.string.login_bind_title));

        // Both stay added and are only hidden, so switching keeps what was typed and the profile
        // that ThirdPartyLoginFragment1 clears when it is destroyed.
        if (savedInstanceState == null) {
            // Created only on first launch, because after a recreation the fragment manager puts
            // back the fragments it had added.
            mSignInFragment = new ThirdPartyLoginFragment1();
            mRegisterFragment = new ThirdPartyLoginFragment2();
            // One transaction adds both fragments to the same frame and hides the register one, so
            // the existing-account tab is shown first.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, mSignInFragment, "thirdparty_signin")
                    .add(R.id.content_frame, mRegisterFragment, "thirdparty_register")
                    .hide(mRegisterFragment)
                    .commit();
        } else {
            // The restored fragments come back with their hidden or shown state; these tags must
            // match the ones used in add above, or the tab handlers get null.
            mSignInFragment = getSupportFragmentManager().findFragmentByTag("thirdparty_signin");
            mRegisterFragment = getSupportFragmentManager().findFragmentByTag("thirdparty_register");
        }

        TextView signInTab = (TextView) findViewById(R.id.tab_first);
        signInTab.setText(R.string.login_bind_existing);
        signInTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Each tab shows its fragment and hides the other in a single transaction, so the
                // two never show at once.
                getSupportFragmentManager().beginTransaction().show(mSignInFragment).hide(mRegisterFragment).commit();
            }
        });
        TextView registerTab = (TextView) findViewById(R.id.tab_second);
        registerTab.setText(R.string.create_an_account);
        registerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                getSupportFragmentManager().beginTransaction().show(mRegisterFragment).hide(mSignInFragment).commit();
            }
        });
    }

    /**
     * Returns null when the starting intent lacks the extra; getThirdpartAuth behaves the same
     * way.
     */
    public String getThirdPartyUserid() {
        return getIntent().getStringExtra("thirdparty_userid");
    }

    public String getThirdpartAuth() {
        return getIntent().getStringExtra("thirdparty_auth");
    }
}
