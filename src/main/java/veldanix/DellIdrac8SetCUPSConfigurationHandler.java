/*
 * Sets up CUPS in two steps. start() sends enableCups, and only a successful reply makes
 * handleEvent schedule the plug-in's sampling with the stored period and then report Boolean.TRUE.
 * An error skips the scheduling and goes to nceh.
 */
package veldanix;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.nmlib.Nm30Commands;

/**
 * Enables CUPS on the node, then starts sampling it every 30 s over the given period.
 */
public class DellIdrac8SetCUPSConfigurationHandler implements NodeCommEventHandler {
    NodeCommEventHandler nceh;
    Nm30Commands nm30Commands;
    VeldaNixImpl pluginInstance;
    int samplingPeriod;

    public DellIdrac8SetCUPSConfigurationHandler(NodeCommEventHandler nceh, Nm30Commands nm30Commands,
            VeldaNixImpl pluginImpl, int samplingPeriod) {
        this.nceh = nceh;
        this.nm30Commands = nm30Commands;
        pluginInstance = pluginImpl;
        this.samplingPeriod = samplingPeriod;
    }

    public void start() {
        nm30Commands.enableCups(this);
    }

    @Override
    public int handleEvent(Object unknown, Throwable e) {
        if (e != null) {
            PluginLogger.error("[" + pluginInstance.bmcIp + "], enable CUPS failed: " + e.toString());
            return nceh.handleEvent(null, e);
        }
        // Scheduling happens before the success report, so the sampling task already exists when
        // nceh sees Boolean.TRUE.
        pluginInstance.scheduleCUPSTask(samplingPeriod);
        return nceh.handleEvent(Boolean.TRUE, null);
    }
}
