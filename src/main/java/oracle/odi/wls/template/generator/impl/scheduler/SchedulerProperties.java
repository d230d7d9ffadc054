/*
 * Holds a scheduler name and an optional list of extra jar paths for the scheduler module,
 * exposing the list as an array.
 */
package oracle.odi.wls.template.generator.impl.scheduler;

import java.util.List;

public class SchedulerProperties {
    private String mSchedulerName;
    private List<String> mExtraLibs;

    public SchedulerProperties(String pSchedulerName, List<String> pExtraLibs) {
        super();
        mSchedulerName = pSchedulerName;
        mExtraLibs = pExtraLibs;
    }

    public String getSchedulerName() {
        return mSchedulerName;
    }

    /**
     * Returns null when no list was given, which callers check before copying jars; otherwise
     * returns an array in list order.
     */
    public String[] getExtraLibs() {
        return mExtraLibs == null ? null :
               mExtraLibs.toArray(new String[mExtraLibs.size()]);
    }
}
