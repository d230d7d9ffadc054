/*
 * Mutable holder for a datasource's name, driver class, URL, user and password, plus a flag that
 * marks a repository connection. DataSourceCreationHelper.addDataSource reads it to fill the
 * datasource templates.
 */
package oracle.odi.wls.template.generator.impl;

public class DataSourceJDBCSettings {
    private String mDataSourceName;
    private String mDriverName;
    private String mUrl;
    private String mUser;
    private String mPassword;
    /**
     * Decides whether addDataSource adds a test-table element. It is set only by the constructor
     * and has no setter.
     */
    private boolean mRepositoryConnection;

    public DataSourceJDBCSettings(String pDataSourceName,
                                  String pDriverName, String pUrl,
                                  String pUser, String pPassword) {
        // A datasource built with this constructor is not a repository connection.
        this(pDataSourceName, pDriverName, pUrl, pUser, pPassword, false);
    }

    public DataSourceJDBCSettings(String pDataSourceName,
                                  String pDriverName, String pUrl,
                                  String pUser, String pPassword,
                                  boolean pRepositoryConnection) {
        super();
        mDataSourceName = pDataSourceName;
        mDriverName = pDriverName;
        mPassword = pPassword;
        mUrl = pUrl;
        mUser = pUser;
        mRepositoryConnection = pRepositoryConnection;
    }

    /**
     * addDataSource derives the file name and the simplified name from this value, and also
     * compares it with the master JNDI name.
     */
    public String getDataSourceName() {
        return mDataSourceName;
    }

    public void setDataSourceName(String pDataSourceName) {
        mDataSourceName = pDataSourceName;
    }

    public String getDriverName() {
        return mDriverName;
    }

    public void setDriverName(String pDriverName) {
        mDriverName = pDriverName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String pUrl) {
        mUrl = pUrl;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String pUser) {
        mUser = pUser;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String pPassword) {
        mPassword = pPassword;
    }

    public boolean isRepositoryConnection() {
        return mRepositoryConnection;
    }
}
