// Stand-in for the host's API: CUPS utilisation fields, -1 where there is no value.
package com.intel.dcm.intf.plugin.helpers;

public class DynamicCUPSData {
    public int CPUUsed, MemoryUsed, DiskUsed;
}
