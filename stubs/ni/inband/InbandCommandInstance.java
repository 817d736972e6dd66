// Stand-in for the maker's inband library. The node's OS is not rebuilt: the session only holds its
// settings and says when it opens.
package ni.inband;

import com.intel.dcm.intf.plugin.helpers.InbandOSType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class InbandCommandInstance {
    private InbandOSType osType;
    private String address, user, password;
    private int port;

    public static InbandCommandInstance createInstance(InbandOSType osType, String address, String user, String password) {
        InbandCommandInstance instance = new InbandCommandInstance();
        instance.osType = osType;
        instance.address = address;
        instance.user = user;
        instance.password = password;
        return instance;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void connect(NodeCommEventHandler handler, boolean notify) {
        System.out.println("inband session: " + osType + " " + user + "@" + address + ":" + port);
        if (notify) {
            handler.handleEvent(Boolean.TRUE, null);
        }
    }

    public void disconnect() {
    }
}
