// Stand-in for the maker's Redfish client: reads the simulated iDRAC's redfish.* keys while its
// redfish key is true.
package ni.redfishlib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.Properties;

import ni.nmlib.IpmiSession;

public class RedfishContext {
    private String address;

    public void setNodeProperties(Properties nodeProperties) {
        address = nodeProperties.getProperty("bmc.address", "");
    }

    /** Reports whether the device serves Redfish. */
    public void connect(NodeCommEventHandler handler, int retries) {
        IpmiSession.answer(handler, () -> Boolean.valueOf(IpmiSession.device(address).getProperty("redfish")));
    }

    public void disconnect() {
    }

    public void getInventoryInformationMeasurement(NodeCommEventHandler handler) {
        read("inventory.", handler);
    }

    public void read(String prefix, NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> {
            Properties device = IpmiSession.device(address);
            if (!Boolean.parseBoolean(device.getProperty("redfish"))) {
                throw new PluginOperationFailedException("No Redfish service at " + address);
            }
            return IpmiSession.map(device, "redfish." + prefix);
        });
    }
}
