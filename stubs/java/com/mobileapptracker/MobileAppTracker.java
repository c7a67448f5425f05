// Stand-in for MobileAppTracker (TUNE attribution, a service not reachable here): measured events
// go nowhere.
package com.mobileapptracker;

public class MobileAppTracker {

    private static final MobileAppTracker INSTANCE = new MobileAppTracker();

    public static MobileAppTracker getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
    }

    public void measureEvent(MATEvent event) {
    }
}
