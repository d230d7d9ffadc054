/*
 * Adds shared domain configuration for the data sources, whatever the target server. insertModule
 * walks the data sources from CommonProperties and has DataSourceCreationHelper create a component
 * schema mapping for each one by name in the destination directory.
 */
package oracle.odi.wls.template.generator.impl.common;

import java.io.FileNotFoundException;
import java.io.IOException;

import oracle.odi.wls.template.generator.GeneratorHelper;
import oracle.odi.wls.template.generator.IOdiModule;
import oracle.odi.wls.template.generator.impl.DataSourceCreationHelper;
import oracle.odi.wls.template.generator.impl.DataSourceJDBCSettings;

import org.apache.commons.vfs2.FileObject;

/**
 * Defines the additional common configuration for various middleware servers (WLS/WAS)
 */
public class OdiModuleCommon implements IOdiModule {
    private CommonProperties mCommonProperties;

    public OdiModuleCommon(CommonProperties pCommonProperties) {
        super();
        this.mCommonProperties = pCommonProperties;
    }

    @Override
    public void insertModule(FileObject pDestDir, GeneratorHelper pHelper) throws FileNotFoundException,
                                                                                  IOException {
        // getDataSources builds an array from the list, so an empty list adds nothing.
        for (DataSourceJDBCSettings dataSource : mCommonProperties.getDataSources()) {
            DataSourceCreationHelper.createComponentSchemaMapping(pDestDir, pHelper, dataSource.getDataSourceName());
        }
    }
}
