// Stand-in for Crittercism's configuration (a crash-report service not reachable here).
package com.crittercism.app;

public class CrittercismConfig {

    public void setLogcatReportingEnabled(boolean enabled) {
    }
}
