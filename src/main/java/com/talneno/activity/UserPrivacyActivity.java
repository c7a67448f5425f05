/*
 * Shows two tabs in the shared tab layout; each tab swaps its policy page into the content frame
 * and sets the top bar's title to match. The privacy policy shows first on a fresh start, and that
 * step is skipped when saved state exists.
 */
package com.talneno.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talneno.fragment.HelpPrivacyPolicyFragmentNoTop;
import com.talneno.fragment.HelpTermsOfServiceFragmentNoTop;
import com.talneno.me.R;
import com.talneno.view.FragmentTopView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * The privacy policy and the terms of service, opened from the registration screens.
 */
public class UserPrivacyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        final FragmentTopView topView = (FragmentTopView) findViewById(R.id.topView);

        TextView privacyTab = (TextView) findViewById(R.id.tab_first);
        privacyTab.setText(R.string.privacy_policy);
        privacyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                showPage(topView, R.string.privacy_policy, new HelpPrivacyPolicyFragmentNoTop());
            }
        });
        TextView termsTab = (TextView) findViewById(R.id.tab_second);
        termsTab.setText(R.string.terms_of_service);
        termsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                showPage(topView, R.string.terms_of_service, new HelpTermsOfServiceFragmentNoTop());
            }
        });
        // On recreation the fragment manager brings back the shown page itself, so adding one here
        // would swap it for the privacy policy.
        if (savedInstanceState == null) {
            showPage(topView, R.string.privacy_policy, new HelpPrivacyPolicyFragmentNoTop());
        }
    }

    /**
     * The title and page change together so the bar names the page in content_frame; replace drops
     * the previous page instead of stacking it, and commit applies it asynchronously.
     */
    private void showPage(FragmentTopView topView, int title, Fragment page) {
        topView.setTitle(getString(title));
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page).commit();
    }
}
