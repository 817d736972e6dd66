/*
 * Chooses the source of platform power from the IdracSystemType given at construction, then
 * forwards the reply to nceh after logging any error. Blade and DCS types of 13G and 14G ask for
 * the DCMI power reading. Every other type reads the statistics of the policy at
 * powerStatisticsPolicyId, which the connect sequence creates.
 */
package veldanix;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.idraclib.IdracSystemType;
import ni.nmlib.NmCommands;

/**
 * Platform power in watts: the platform policy's statistics, or the DCMI power reading on blade
 * and DCS systems.
 */
public class DellIdrac8GetPowerMeasurementHandler implements NodeCommEventHandler {
    NodeCommEventHandler nceh;
    NmCommands nmCommands;
    IdracSystemType systemType;

    public DellIdrac8GetPowerMeasurementHandler(NodeCommEventHandler nceh, NmCommands nmCommands, IdracSystemType systemType) {
        this.nceh = nceh;
        this.nmCommands = nmCommands;
        this.systemType = systemType;
    }

    public void start() {
        switch (systemType) {
        case DELL_13G_BLADE:
        case DELL_13G_DCS:
        case DELL_14G_BLADE:
        case DELL_14G_DCS:
            nmCommands.getDcmiPowerReading(this);
            break;
        // This path depends on connect having created the platform statistics policy first.
        default:
            nmCommands.getPolicyPowerStatistics(nmCommands.powerStatisticsPolicyId, this);
        }
    }

    @Override
    public int handleEvent(Object unknown, Throwable e) {
        if (e != null) {
            PluginLogger.error("Get power failed with exception: " + e.toString());
        }
        return nceh.handleEvent(unknown, e);
    }
}
