// Stand-in for MobileAppTracker's MATEvent (TUNE attribution, a service not reachable here): an
// event whose details are not sent anywhere.
package com.mobileapptracker;

import java.util.List;

public class MATEvent {

    public MATEvent(String name) {
    }

    public MATEvent withEventItems(List<MATEventItem> items) {
        return this;
    }

    public MATEvent withRevenue(double revenue) {
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode) {
        return this;
    }

    public MATEvent withAdvertiserRefId(String refId) {
        return this;
    }
}
