// Stand-in for the host's install step: Android installs an app together with its signing
// certificate and runs it on a device with its shared storage mounted; Robolectric leaves both
// out. This gives the app the certificate of a debug build (stubs/launcher/debug-certificate.pem,
// "CN=Android Debug,O=Android,C=US"), as a developer's own install would have, and mounts the storage.
package launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;

import static org.robolectric.Shadows.shadowOf;

public class HostInstall {

    public static void install(Context context) throws Exception {
        try (InputStream in = new FileInputStream("stubs/launcher/debug-certificate.pem")) {
            byte[] der = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
            PackageInfo info = shadowOf(context.getPackageManager())
                    .getInternalMutablePackageInfo(context.getPackageName());
            info.signatures = new Signature[] { new Signature(der) };
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
