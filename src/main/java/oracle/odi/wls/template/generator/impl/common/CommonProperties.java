package oracle.odi.wls.template.generator.impl.common;

import java.util.List;

import oracle.odi.wls.template.generator.impl.DataSourceJDBCSettings;

/**
 * Properties for common inputs for the template generator for WebLogic and WebSphere
 */
public class CommonProperties {
    
    public CommonProperties(List<DataSourceJDBCSettings> pDataSources) {
        super();
        this.mDataSources = pDataSources;
    }
    
    private List<DataSourceJDBCSettings> mDataSources;
    
    /**
     * Returns a new array on every call. The list must not be null; an empty list gives an empty
     * array.
     */
    public DataSourceJDBCSettings[] getDataSources() {
        return mDataSources.toArray(new DataSourceJDBCSettings[mDataSources.size ()]);
    }

}
