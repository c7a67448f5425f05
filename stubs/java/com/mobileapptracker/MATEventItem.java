// Stand-in for MobileAppTracker's MATEventItem (TUNE attribution, a service not reachable here): an
// event line whose details are not sent anywhere.
package com.mobileapptracker;

public class MATEventItem {

    public MATEventItem(String name) {
    }

    public MATEventItem withQuantity(int quantity) {
        return this;
    }

    public MATEventItem withUnitPrice(double unitPrice) {
        return this;
    }

    public MATEventItem withRevenue(double revenue) {
        return this;
    }

    public MATEventItem withAttribute1(String attribute) {
        return this;
    }
}
