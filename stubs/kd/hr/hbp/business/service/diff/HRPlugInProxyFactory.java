/* Stand-in of the HR platform's extension plug-in proxy factory, for building and running the module here. */
package kd.hr.hbp.business.service.diff;

import kd.bos.extplugin.PluginFilter;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointId, PluginFilter filter) {
        return new HRPluginProxy<>(defaultImpl, type, extPointId, filter);
    }
}
