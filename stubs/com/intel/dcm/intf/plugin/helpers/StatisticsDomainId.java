// Stand-in for the host's API: what a power or CUPS measurement covers.
package com.intel.dcm.intf.plugin.helpers;

public enum StatisticsDomainId {
    PLATFORM, CPU, MEMORY, DYNAMIC_CUPS_DATA
}
