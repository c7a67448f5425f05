// Stand-in for Fabric (the kit host of Twitter Kit, a service not reachable here): with starts no
// kit.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
