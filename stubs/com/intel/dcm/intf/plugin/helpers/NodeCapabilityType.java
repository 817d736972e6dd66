// Stand-in for the host's API: the capabilities this plug-in reports.
package com.intel.dcm.intf.plugin.helpers;

public enum NodeCapabilityType {
    MONITORING_POWER_CAPABILITY, MONITORING_CPU_POWER_CAPABILITY, MONITORING_MEMORY_POWER_CAPABILITY,
    MONITORING_CUPS_CAPABILITY, MONITORING_AIRFLOW_CAPABILITY, MONITORING_INVENTORY_CAPABILITY
}
