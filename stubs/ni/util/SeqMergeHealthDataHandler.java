// Stand-in for the maker's utility: adds Redfish's health to the IPMI health Map.
package ni.util;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.redfishlib.GetNodeSysInfoRedfishCallbackHandler;
import ni.redfishlib.RedfishContext;

public class SeqMergeHealthDataHandler extends GetNodeSysInfoRedfishCallbackHandler {
    public SeqMergeHealthDataHandler(NodeCommEventHandler nceh, RedfishContext redfish) {
        super(redfish, nceh);
        prefix = "health.";
    }
}
