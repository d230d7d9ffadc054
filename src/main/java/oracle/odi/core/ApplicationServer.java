package oracle.odi.core;

/**
 * The application servers an ODI JEE application can run in.
 */
public enum ApplicationServer {
    WEBLOGIC,
    WEBSPHERE,
    UNKNOWN
}
