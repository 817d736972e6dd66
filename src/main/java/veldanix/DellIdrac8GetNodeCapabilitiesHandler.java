/*
 * Turns the node's NM version into a NodeCapabilities set. start() requests the version;
 * handleEvent parses the reply as a number, adds capabilities in cumulative tiers and reports the
 * set to nceh. An error skips parsing and goes straight to nceh.
 */
package veldanix;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.idraclib.IdracCommandExecutor;
import ni.nmlib.Nm30Commands;

/**
 * Reads the NM version: power monitoring always, CPU and memory power from NM 2.0, CUPS and
 * airflow from NM 3.0.
 */
public class DellIdrac8GetNodeCapabilitiesHandler implements NodeCommEventHandler {
    NodeCommEventHandler nceh;
    Nm30Commands nm30Commands;
    String bmcIp;

    public DellIdrac8GetNodeCapabilitiesHandler(VeldaNixImpl pluginImpl, NodeCommEventHandler nceh,
            IdracCommandExecutor idracCommand, Nm30Commands nm30Commands, String bmcIp) {
        this.nceh = nceh;
        this.nm30Commands = nm30Commands;
        this.bmcIp = bmcIp;
    }

    public void start() {
        nm30Commands.getNmVersion(this);
    }

    @Override
    public int handleEvent(Object unknown, Throwable e) {
        if (e != null) {
            PluginLogger.error("[" + bmcIp + "], exception: " + e.toString());
            return nceh.handleEvent(null, e);
        }
        // The reply is parsed through toString. A reply that is not a number throws
        // NumberFormatException here instead of reaching nceh.
        double version = Double.parseDouble(unknown.toString());
        NodeCapabilities nodeCaps = new NodeCapabilities();
        // Added whatever the version, so a version below 2.0 gives a set of one.
        nodeCaps.addCapability(NodeCapabilityType.MONITORING_POWER_CAPABILITY);
        if (version >= 2.0) {
            nodeCaps.addCapability(NodeCapabilityType.MONITORING_CPU_POWER_CAPABILITY);
            nodeCaps.addCapability(NodeCapabilityType.MONITORING_MEMORY_POWER_CAPABILITY);
        }
        // Both thresholds are inclusive and cumulative. For example, 3.0 passes both checks and
        // gives five capabilities, while 2.5 gives three.
        if (version >= 3.0) {
            nodeCaps.addCapability(NodeCapabilityType.MONITORING_CUPS_CAPABILITY);
            nodeCaps.addCapability(NodeCapabilityType.MONITORING_AIRFLOW_CAPABILITY);
        }
        return nceh.handleEvent(nodeCaps, null);
    }
}
