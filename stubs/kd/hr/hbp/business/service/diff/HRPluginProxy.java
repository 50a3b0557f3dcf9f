/* Stand-in of the HR platform's extension plug-in proxy, for building and running the module here. */
package kd.hr.hbp.business.service.diff;

import java.util.function.Function;

import kd.bos.extplugin.PluginFilter;

/** No customer plug-in is registered here, so every call goes to the default implementation. */
public class HRPluginProxy<T> {

    private final T defaultImpl;

    public HRPluginProxy(T defaultImpl, Class<T> type, String extPointId, PluginFilter filter) {
        this.defaultImpl = defaultImpl;
    }

    /** Applies the call to the plug-in that replaces the default, or to the default when none does. */
    public <R> R callReplaceIfPresent(Function<T, R> call) {
        return call.apply(defaultImpl);
    }
}
