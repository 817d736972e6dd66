// Stand-in for the maker's Redfish library: adds Redfish's answer to the iDRAC's Map.
package ni.redfishlib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.util.Map;

public class GetNodeSysInfoRedfishCallbackHandler implements NodeCommEventHandler {
    private RedfishContext redfish;
    private NodeCommEventHandler nceh;
    protected String prefix = "sysinfo.";

    public GetNodeSysInfoRedfishCallbackHandler(RedfishContext redfish, NodeCommEventHandler nceh) {
        this.redfish = redfish;
        this.nceh = nceh;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int handleEvent(Object result, Throwable e) {
        if (e != null || redfish == null) {
            return nceh.handleEvent(result, e);
        }
        redfish.read(prefix, (more, e2) -> {
            if (more != null) {
                ((Map<String, Object>) result).putAll((Map<String, Object>) more);
            }
            return nceh.handleEvent(result, null);
        });
        return 0;
    }
}
