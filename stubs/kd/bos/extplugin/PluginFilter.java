/* Stand-in of the platform's extension plug-in filter, for building and running the module here. */
package kd.bos.extplugin;

public interface PluginFilter {
}
