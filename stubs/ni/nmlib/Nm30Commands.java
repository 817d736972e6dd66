// Stand-in for the maker's Node Manager 3.0 commands: CUPS and airflow.
package ni.nmlib;

import com.intel.dcm.intf.plugin.helpers.DynamicCUPSData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.util.Map;

public class Nm30Commands extends Nm20Commands {
    public int nm30_powerStatisticsPolicyId;

    public void enableCups(NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.set("cups.enabled", true));
    }

    /** Fails until CUPS is enabled; a field the device lacks is -1. */
    public void getCupsData(NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> {
            ipmi.get("cups.enabled");
            Map<String, Object> fields = ipmi.map("cups.");
            DynamicCUPSData data = new DynamicCUPSData();
            data.CPUUsed = Integer.parseInt((String) fields.getOrDefault("CPUUsed", "-1"));
            data.MemoryUsed = Integer.parseInt((String) fields.getOrDefault("MemoryUsed", "-1"));
            data.DiskUsed = Integer.parseInt((String) fields.getOrDefault("DiskUsed", "-1"));
            return data;
        });
    }

    public void getAirflow(NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.get("airflow"));
    }
}
