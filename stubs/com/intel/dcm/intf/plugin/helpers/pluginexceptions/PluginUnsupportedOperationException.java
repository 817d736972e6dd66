// Stand-in for the host's API: a plug-in exception.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginUnsupportedOperationException extends PluginIllegalArgumentException {
    public PluginUnsupportedOperationException(String message) {
        super(message);
    }
}
