package oracle.odi.util;

import oracle.odi.core.ApplicationServer;

/**
 * Platform information about the JVM ODI runs in.
 */
public final class JRFPlatformUtil {

    private JRFPlatformUtil() {
    }

    /**
     * @return the application server this JVM runs in, from the system property
     * each server sets: weblogic.Name for WebLogic, was.install.root for WebSphere.
     */
    public static ApplicationServer getApplicationServerType() {
        if (System.getProperty("weblogic.Name") != null) {
            return ApplicationServer.WEBLOGIC;
        }
        if (System.getProperty("was.install.root") != null) {
            return ApplicationServer.WEBSPHERE;
        }
        return ApplicationServer.UNKNOWN;
    }
}
