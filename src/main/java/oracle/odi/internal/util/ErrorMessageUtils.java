package oracle.odi.internal.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Builds the messages of ODI's resource bundles.
 */
public final class ErrorMessageUtils {

    private ErrorMessageUtils() {
    }

    /**
     * @param pBundleName the resource bundle, e.g. oracle/odi/agent/logging/agent_logging
     * @param pKey the message key in the bundle
     * @param pArgs the arguments formatted into the message
     * @return the formatted message
     */
    public static String buildErrorMessage(String pBundleName, String pKey, Object[] pArgs) {
        return MessageFormat.format(ResourceBundle.getBundle(pBundleName).getString(pKey), pArgs);
    }
}
