// Stand-in for the host's API: a plug-in exception.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginInitializationException extends Exception {
    public PluginInitializationException(String message) {
        super(message);
    }
}
