// Stand-in for the host's API: a node's location.
package com.intel.dcm.intf.plugin.helpers;

public class LocationInfo {
    public String dataCenterName, roomName, aisleName, rackName, chassisName;
    public int rackSlot;
}
