/*
 * Carries the values describing one agent: its name, ODI user, master repository JNDI URL, data
 * source settings, extra libraries, path extension, shared library references, repository retry
 * count and delay, and two flags. The constructors chain: each longer one calls a shorter one for
 * the shared fields, then sets its own. Any field a constructor does not set keeps its initializer
 * default. The getters return the stored values; lists come back as new arrays.
 */
package oracle.odi.wls.template.generator.impl.agent;

import java.util.List;

import oracle.odi.wls.template.generator.impl.DataSourceJDBCSettings;

/**
 * Agent properties, to carry variables used in the templates
 */
public class AgentProperties {
    /** agent name */
    private String mAgentName;

    /** ODI user */
    private String mOdiUser;

    /** master repository jndi URL */
    private String mMasterDataSourceJndiUrl;

    /** data sources definitions */
    private List<DataSourceJDBCSettings> mDataSources = null;

    /** list of extra libraries */
    private List<String> mExtraLibs = null;

    /** number of connection retries for repository connection */
    private Integer mReposConnectionRetryCount = new Integer(0);

    /** delay between two retries for repository connection */
    private Integer mReposConnectionRetryDelay = new Integer(100);

    /** whether this application depends on ESS */
    private boolean mIsESSDependency = false;

    /** path extension */
    private String mPathExtension = null;
 
    /** whether agent will be part of SMC */
    private boolean mIsSMC = false;

    /** list of shared library references */
    private List<String> mSharedLibRefNames = null;

    /**
     * Constructor.
     */
    public AgentProperties() {}

    /**
     * Sets only the four core fields. The rest keep their defaults: retry count 0, retry delay
     * 100, both flags false, and extra libraries, path extension and shared library references
     * null. The data source list is stored as given, so later changes the caller makes to it show
     * up in getDataSources.
     */
    public AgentProperties(String pAgentName, String pOdiUser,
                           String pMasterDataSourceJndiUrl,
                           List<DataSourceJDBCSettings> pDataSources) {
        super();
        this.mAgentName = pAgentName;
        this.mDataSources = pDataSources;
        this.mMasterDataSourceJndiUrl = pMasterDataSourceJndiUrl;
        this.mOdiUser = pOdiUser;
    }

    public AgentProperties(String pAgentName, String pOdiUser,
                           String pMasterDataSourceJndiUrl,
                           List<DataSourceJDBCSettings> pDataSources,
                           List<String> pExtraLibs, String pPathExtension,
                           List<String> pSharedLibRefNames) {
        // Reuses the four-field constructor, then sets the three optional values; retry count and
        // delay stay at 0 and 100.
        this(pAgentName, pOdiUser, pMasterDataSourceJndiUrl, pDataSources);
        this.mExtraLibs = pExtraLibs;
        this.mPathExtension = pPathExtension;
        this.mSharedLibRefNames = pSharedLibRefNames;
    }
    
    public AgentProperties(String pAgentName, String pOdiUser,
                           String pMasterDataSourceJndiUrl,
                           List<DataSourceJDBCSettings> pDataSources,
                           List<String> pExtraLibs,
                           Integer pReposConnectionRetryCount,
                           Integer pReposConnectionRetryDelay,
                           boolean pIsESSDependency,
                           List<String> pSharedLibRefNames) {
        // Passes null for the path extension, so getPathExtension returns null for agents built
        // this way. The retry values given here replace the defaults even when the caller passes
        // null.
        this(pAgentName, pOdiUser, pMasterDataSourceJndiUrl, pDataSources, pExtraLibs, null, pSharedLibRefNames);
        this.mReposConnectionRetryCount = pReposConnectionRetryCount;
        this.mReposConnectionRetryDelay = pReposConnectionRetryDelay;
        this.mIsESSDependency = pIsESSDependency;
    }
    
    public AgentProperties(String pAgentName, String pOdiUser,
                           String pMasterDataSourceJndiUrl,
                           List<DataSourceJDBCSettings> pDataSources,
                           List<String> pExtraLibs,
                           Integer pReposConnectionRetryCount,
                           Integer pReposConnectionRetryDelay,
                           boolean pIsESSDependency,
                           String pPathExtension,
                           List<String> pSharedLibRefNames,
                           boolean pIsSMC) {
        // Of all the constructors, only this eleven-argument form sets mIsSMC; every other path
        // leaves it false.
        this(pAgentName, pOdiUser, pMasterDataSourceJndiUrl, pDataSources, pExtraLibs, pPathExtension, pSharedLibRefNames);
        this.mReposConnectionRetryCount = pReposConnectionRetryCount;
        this.mReposConnectionRetryDelay = pReposConnectionRetryDelay;
        this.mIsESSDependency = pIsESSDependency;
        this.mIsSMC = pIsSMC;
    }

    public AgentProperties(String pAgentName, String pOdiUser,
                           String pMasterDataSourceJndiUrl,
                           List<DataSourceJDBCSettings> pDataSources,
                           List<String> pExtraLibs,
                           Integer pReposConnectionRetryCount,
                           Integer pReposConnectionRetryDelay,
                           boolean pIsESSDependency,
                           String pPathExtension) {
        // Passes null for the shared library references, so getSharedLibRefNames returns null for
        // agents built this way.
        this(pAgentName, pOdiUser, pMasterDataSourceJndiUrl, pDataSources, pExtraLibs, pPathExtension, null);
        this.mReposConnectionRetryCount = pReposConnectionRetryCount;
        this.mReposConnectionRetryDelay = pReposConnectionRetryDelay;
        this.mIsESSDependency = pIsESSDependency;
    }

    public String getAgentName() {
        return mAgentName;
    }

    public String getOdiUser() {
        return mOdiUser;
    }

    /**
     * Copies the list into a new array of the same size; for example, two settings give a
     * two-element array. Unlike the other list getters, this one has no null branch, so it needs a
     * data source list supplied through a constructor.
     */
    public DataSourceJDBCSettings[] getDataSources() {
        return mDataSources.toArray(new DataSourceJDBCSettings[mDataSources.size()]);
    }

    public String getMasterDataSourceJndiUrl() {
        return mMasterDataSourceJndiUrl;
    }

    public String[] getExtraLibs() {
        // With no list this returns null, not an empty array; an empty list gives a zero-length
        // array.
        return mExtraLibs == null ? null : mExtraLibs.toArray(new String[mExtraLibs.size()]);
    }

    /**
     * Returns 0 unless a retry-aware constructor replaced it, in which case it may also be null.
     */
    public Integer getReposConnectionRetryCount() {
        return mReposConnectionRetryCount;
    }

    /**
     * Returns 100 unless a retry-aware constructor replaced it.
     */
    public Integer getReposConnectionRetryDelay() {
        return mReposConnectionRetryDelay;
    }

    public boolean isESSDependency() {
        return mIsESSDependency;
    }

    public String getPathExtension() {
        return mPathExtension;
    }

    public String[] getSharedLibRefNames() {
        // Follows the same null rule as getExtraLibs: with no list it returns null, and an empty
        // list gives a zero-length array.
        return mSharedLibRefNames == null ? null : mSharedLibRefNames.toArray(new String[mSharedLibRefNames.size()]);
    }

    /**
     * True only when the eleven-argument constructor was given true.
     */
    public boolean isSMC() {
        return mIsSMC;
    }
}
