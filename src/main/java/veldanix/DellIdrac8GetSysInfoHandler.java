/*
 * Reads the system info through the iDRAC executor, started by issueCommand. The reply goes to the
 * user's callback through the base class's scheduleUserCallback rather than a direct call.
 * handleEvent adds only an error log tagged with the node address.
 */
package veldanix;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;

/**
 * Reads the iDRAC's system info and hands the Map on to the user's callback.
 */
public class DellIdrac8GetSysInfoHandler extends IdracHandlerBase {
    VeldaNixImpl pluginInstance;

    public DellIdrac8GetSysInfoHandler(NodeCommEventHandler userCallback, IdracCommandExecutor commandExecutor,
            VeldaNixImpl pluginImpl) {
        super(userCallback, commandExecutor);
        pluginInstance = pluginImpl;
    }

    public void issueCommand() {
        commandExecutor.getSystemInfo(this);
    }

    @Override
    public int handleEvent(Object unknown, Throwable e) {
        if (e != null) {
            PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e.toString());
        }
        // Errors are also passed on, so the callback receives the result and the error together.
        scheduleUserCallback(userCallback, unknown, e);
        return 0;
    }
}
