/*
 * Requests one CUPS sample over NM 3.0 and keeps the outcome on the plug-in instead of reporting
 * it to a handler. A sample is folded in by updateCUPsData, and an error is stored in cupsExcp for
 * a later request to find.
 */
package veldanix;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.DynamicCUPSData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.nmlib.Nm30Commands;

/**
 * Takes one CUPS sample into the plug-in's window; an error is kept in cupsExcp.
 */
public class DellIdrac8GetDynamicCupsMeasurememtHandler implements NodeCommEventHandler {
    VeldaNixImpl pluginInstance;
    Nm30Commands nm30Commands;

    public DellIdrac8GetDynamicCupsMeasurememtHandler(VeldaNixImpl pluginImpl, Nm30Commands nm30Commands) {
        pluginInstance = pluginImpl;
        this.nm30Commands = nm30Commands;
    }

    public void start() {
        nm30Commands.getCupsData(this);
    }

    @Override
    public int handleEvent(Object unknown, Throwable e) {
        if (e != null) {
            PluginLogger.error("[" + pluginInstance.bmcIp + "], get CUPS data failed: " + e.toString());
            pluginInstance.cupsExcp = e;
        } else {
            pluginInstance.updateCUPsData((DynamicCUPSData) unknown);
        }
        // No host handler is called. Callers learn the outcome only by reading the plug-in's
        // fields afterwards.
        return 0;
    }
}
