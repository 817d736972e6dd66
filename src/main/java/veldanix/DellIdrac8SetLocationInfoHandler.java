/*
 * Writes a node's location to the iDRAC as a chain of asynchronous commands, sending one command
 * per callback. issueCommand sends the data center name. Each later handleEvent call first moves
 * the phase field on, then sends the next command with this handler as its callback, so phase
 * always names the step whose reply comes next. The order is data center, room, aisle, rack name
 * with slot, then chassis name, which is sent only on 13G/14G blade and DCS system types. The user
 * callback gets the first error that occurs, or a null result and null error when the last step
 * succeeds.
 */
package veldanix;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;
import ni.idraclib.IdracSystemType;

public class DellIdrac8SetLocationInfoHandler extends IdracHandlerBase {
    VeldaNixImpl pluginInstance;
    /**
     * Read by handleEvent to tell which command a reply answers; it must be set before that
     * command is sent.
     */
    SetLocationInfoPhase phase;
    LocationInfo locationInfo;
    
    public DellIdrac8SetLocationInfoHandler(LocationInfo info, NodeCommEventHandler userCallback, IdracCommandExecutor commandExecutor,
            VeldaNixImpl pluginImpl) {
        super(userCallback, commandExecutor);
        pluginInstance = pluginImpl;
        locationInfo = info;
    }
   
    public void issueCommand() throws PluginIllegalArgumentException {
        // Set before sending, so that the reply's handleEvent takes the SET_DATACENTER_NAME branch
        // and sends the room name next.
        phase = SetLocationInfoPhase.SET_DATACENTER_NAME;
        commandExecutor.setDataCenterName(locationInfo.dataCenterName, this);
    }
    

    @Override
    public int handleEvent(Object unknown, Throwable e) {
        // An error from any step ends the chain: no further command is sent, and the user callback
        // receives the throwable with a null result.
        if (e != null) {
            PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e.toString());
            scheduleUserCallback(userCallback, null, e);
            return 0;
        }

        switch (phase) {
        case SET_DATACENTER_NAME:
            try {
                // The phase moves on before the call. If setRoomName throws, the catch reports the
                // failure and no reply is pending, so the chain stops.
                phase = SetLocationInfoPhase.SET_ROOM_NAME;
                commandExecutor.setRoomName(locationInfo.roomName, this);

            } catch (Exception e1) {
                PluginLogger.error("Set room name failed with exception: " + e1.getClass().getName() + ":" + e1.getMessage());
                scheduleUserCallback(userCallback, null, e1);
            }
            break;
        case SET_ROOM_NAME:
            try {
                phase = SetLocationInfoPhase.SET_AISLE_NAME;
                commandExecutor.setAisleName(locationInfo.aisleName, this);

            } catch (Exception e1) {
                PluginLogger.error("Set aisle name failed with exception: " + e1.getClass().getName() + ":" + e1.getMessage());
                scheduleUserCallback(userCallback, null, e1);
            }
            break;
        case SET_AISLE_NAME:
            try {
                phase = SetLocationInfoPhase.SET_RACK_INFO;

                // Rack name and rack slot go to the iDRAC together in one command.
                commandExecutor.setRackInfo(locationInfo.rackName, locationInfo.rackSlot, this);

            } catch (Exception e2) {
                PluginLogger.error("Set rack info failed with exception: " + e2.getClass().getName() + ":" + e2.getMessage());
                scheduleUserCallback(userCallback, null, e2);
            }
            break;
        case SET_RACK_INFO:
            // Only these four system types have a chassis step. For any other type, the rack reply
            // is the last one and success is reported here.
            if (commandExecutor.getSystemType() == IdracSystemType.DELL_13G_BLADE
                    || commandExecutor.getSystemType() == IdracSystemType.DELL_13G_DCS
                    || commandExecutor.getSystemType() == IdracSystemType.DELL_14G_BLADE
                    || commandExecutor.getSystemType() == IdracSystemType.DELL_14G_DCS) {
                try {
                    phase = SetLocationInfoPhase.SET_CHASSIS_NAME;
                    // The rack slot is sent again, together with the chassis name.
                    commandExecutor.setChassisName(locationInfo.chassisName, locationInfo.rackSlot, this);

                } catch (Exception e2) {
                    PluginLogger.error("Set chassis name failed with exception: " + e2.getClass().getName() + ":" + e2.getMessage());
                    scheduleUserCallback(userCallback, null, e2);
                }
            } else {
               scheduleUserCallback(userCallback, null, null);
            }
            break;
        // The chassis reply ends the chain on blade and DCS systems.
        case SET_CHASSIS_NAME:
            scheduleUserCallback(userCallback, null, null);
            break;
        default:
            break;
        }

        // Returns 0 on every path, including after errors.
        return 0;
    }
}
