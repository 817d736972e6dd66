/*
 * Runs the connect sequence as a chain of asynchronous callbacks. start() sends connect with this
 * handler, and each reply returns to handleEvent, which uses step to choose the next command and
 * passes itself again as the handler. The host's handler nceh gets Boolean.TRUE once the last
 * statistics policy is created, or gets the first error.
 */
package veldanix;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracSystemType;
import ni.nmlib.Nm20Commands;
import ni.nmlib.NmCommands;

/**
 * Opens the IPMI session, reads the system type, then creates the statistics policies under the IDs
 * that connect set. Each reply starts the next command; the first error ends the chain.
 */
public class DellIdrac8ConnectHandler implements NodeCommEventHandler {
    NodeCommEventHandler nceh;
    IdracCommandExecutor idracCommand;
    NmCommands nmCommands;
    /**
     * Counts the replies received. Because it is post-incremented in the switch, reply n runs case
     * n. Nothing resets it, so an instance serves one connect only.
     */
    int step = 0;

    public DellIdrac8ConnectHandler(NodeCommEventHandler nceh, IdracCommandExecutor idracCommand, NmCommands nmCommands) {
        this.nceh = nceh;
        this.idracCommand = idracCommand;
        this.nmCommands = nmCommands;
    }

    public void start() {
        nmCommands.connect(this);
    }

    @Override
    public int handleEvent(Object unknown, Throwable e) {
        if (e != null) {
            PluginLogger.error("Connect failed with exception: " + e.toString());
            return nceh.handleEvent(null, e);
        }

        switch (step++) {
        case 0:
            idracCommand.readSystemType(this);
            break;
        case 1:
            // The reply to readSystemType is the IdracSystemType. It is stored on the shared
            // executor before the platform policy is created.
            idracCommand.setSystemType((IdracSystemType) unknown);
            nmCommands.createStatisticsPolicy(nmCommands.powerStatisticsPolicyId, StatisticsDomainId.PLATFORM, this);
            break;
        case 2:
            // Only Nm20Commands carries CPU and memory policy IDs, so on an older command set the
            // chain ends after the platform policy.
            if (nmCommands instanceof Nm20Commands) {
                nmCommands.createStatisticsPolicy(((Nm20Commands) nmCommands).cpuPowerStatisticsPolicyId,
                        StatisticsDomainId.CPU, this);
                break;
            }
            return nceh.handleEvent(Boolean.TRUE, null);
        // Reached only after case 2 created the CPU policy, which needs Nm20Commands, so the cast
        // holds here.
        case 3:
            nmCommands.createStatisticsPolicy(((Nm20Commands) nmCommands).memoryPowerStatisticsPolicyId,
                    StatisticsDomainId.MEMORY, this);
            break;
        // The reply to the memory policy arrives as step 4 and ends the chain with success.
        default:
            return nceh.handleEvent(Boolean.TRUE, null);
        }
        return 0;
    }
}
