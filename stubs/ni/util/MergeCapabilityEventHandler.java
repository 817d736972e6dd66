// Stand-in for the maker's utility: reports the union of count capability reports once; an error
// among them is reported instead.
package ni.util;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class MergeCapabilityEventHandler implements NodeCommEventHandler {
    private NodeCommEventHandler nceh;
    private int count;
    private NodeCapabilities merged = new NodeCapabilities();
    private Throwable error;

    public MergeCapabilityEventHandler(NodeCommEventHandler nceh, int count) {
        this.nceh = nceh;
        this.count = count;
    }

    @Override
    public synchronized int handleEvent(Object result, Throwable e) {
        if (e != null) {
            error = e;
        } else if (result != null) {
            for (NodeCapabilityType type : ((NodeCapabilities) result).getCapabilities()) {
                merged.addCapability(type);
            }
        }
        return --count == 0 ? nceh.handleEvent(error == null ? merged : null, error) : 0;
    }
}
