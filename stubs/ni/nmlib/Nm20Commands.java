// Stand-in for the maker's Node Manager 2.0 commands: CPU and memory power policies.
package ni.nmlib;

public class Nm20Commands extends NmCommands {
    public int cpuPowerStatisticsPolicyId;
    public int memoryPowerStatisticsPolicyId;
}
