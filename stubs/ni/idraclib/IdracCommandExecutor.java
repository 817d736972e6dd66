// Stand-in for the maker's iDRAC library: Dell OEM commands over the simulated iDRAC.
package ni.idraclib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.nmlib.IpmiSession;

public class IdracCommandExecutor {
    public IpmiSession ipmi;
    private IdracSystemType systemType;

    public IdracCommandExecutor(IpmiSession ipmi, IdracSystemType systemType) {
        this.ipmi = ipmi;
        this.systemType = systemType;
    }

    public IdracSystemType getSystemType() {
        return systemType;
    }

    public void setSystemType(IdracSystemType systemType) {
        this.systemType = systemType;
    }

    public void readSystemType(NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> IdracSystemType.valueOf((String) ipmi.get("systemType")));
    }

    public void getSystemInfo(NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.map("sysinfo."));
    }

    public void setDataCenterName(String name, NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.set("location.dataCenter", name));
    }

    public void setRoomName(String name, NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.set("location.room", name));
    }

    public void setAisleName(String name, NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.set("location.aisle", name));
    }

    public void setRackInfo(String name, int slot, NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.set("location.rack", name) && ipmi.set("location.rackSlot", slot));
    }

    public void setChassisName(String name, int slot, NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.set("location.chassis", name) && ipmi.set("location.chassisSlot", slot));
    }
}
