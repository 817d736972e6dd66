/*
 * Requests the NM 3.0 airflow reading and passes the reply to nceh unchanged, logging any error
 * first.
 */
package veldanix;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.nmlib.Nm30Commands;

/**
 * Reports the node's airflow reading.
 */
public class DellIdrac8GetAirflowMeasurementHandler implements NodeCommEventHandler {
    NodeCommEventHandler nceh;
    Nm30Commands nm30Commands;

    public DellIdrac8GetAirflowMeasurementHandler(NodeCommEventHandler nceh, Nm30Commands nm30Commands) {
        this.nceh = nceh;
        this.nm30Commands = nm30Commands;
    }

    public void start() {
        nm30Commands.getAirflow(this);
    }

    @Override
    public int handleEvent(Object unknown, Throwable e) {
        if (e != null) {
            PluginLogger.error("Get airflow failed with exception: " + e.toString());
        }
        // Result and error are forwarded together even on failure, so nceh gets the report in both
        // cases.
        return nceh.handleEvent(unknown, e);
    }
}
