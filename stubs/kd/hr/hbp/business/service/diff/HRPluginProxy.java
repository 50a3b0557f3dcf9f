/* Stand-in of the HR platform's extension plug-in proxy, for building and running the module here. */
package kd.hr.hbp.business.service.diff;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.extplugin.PluginFilter;

/** A customer plug-in registered for the extension point replaces the default; none is unless a test registers one. */
public class HRPluginProxy<T> {

    private static final Map<String, Object> CUSTOMER_PLUGINS = new ConcurrentHashMap<>();

    private final T plugin;

    public HRPluginProxy(T defaultImpl, Class<T> type, String extPointId, PluginFilter filter) {
        this.plugin = type.cast(CUSTOMER_PLUGINS.getOrDefault(extPointId, defaultImpl));
    }

    /** Registers the customer plug-in of an extension point, or removes it when plugin is null. */
    public static void register(String extPointId, Object plugin) {
        if (plugin == null) {
            CUSTOMER_PLUGINS.remove(extPointId);
        } else {
            CUSTOMER_PLUGINS.put(extPointId, plugin);
        }
    }

    /** Applies the call to the plug-in that replaces the default, or to the default when none does. */
    public <R> R callReplaceIfPresent(Function<T, R> call) {
        return call.apply(plugin);
    }
}
