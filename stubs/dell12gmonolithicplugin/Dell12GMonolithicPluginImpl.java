// Stand-in for the parent plug-in: the settings, sessions and jobs that VeldaNixImpl uses.
package dell12gmonolithicplugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import java.util.Properties;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracSystemType;
import ni.inband.InbandCommandInstance;
import ni.nmlib.IpmiSession;
import ni.nmlib.Nm20Commands;
import ni.nmlib.NmCommands;

public class Dell12GMonolithicPluginImpl {
    protected static final int RMCP_PORT = 623;
    public String bmcIp = "";
    protected String userName = "", password = "", bmcKey = "", ipmiCipherSuite = "";
    protected String inbandAddress = "", inbandUser = "", inbandPassword = "", inbandOsType = "";
    protected int timeout, inbandSshPort;
    protected NmCommands nmCommands = new NmCommands();
    protected IdracCommandExecutor idracCommand = new IdracCommandExecutor(nmCommands.getIpmiInstance(),
            IdracSystemType.DELL_13G_MONOLITHIC);
    protected InbandCommandInstance inbandCommand;

    public boolean setNodeProperties(Properties nodeProperties) {
        bmcIp = nodeProperties.getProperty("bmc.address", "");
        userName = nodeProperties.getProperty("bmc.user", "");
        password = nodeProperties.getProperty("bmc.password", "");
        bmcKey = nodeProperties.getProperty("bmc.key", "");
        ipmiCipherSuite = nodeProperties.getProperty("bmc.cipherSuite", "");
        timeout = Integer.parseInt(nodeProperties.getProperty("bmc.timeout", "5000"));
        inbandAddress = nodeProperties.getProperty("inband.address", "");
        inbandUser = nodeProperties.getProperty("inband.user", "");
        inbandPassword = nodeProperties.getProperty("inband.password", "");
        inbandOsType = nodeProperties.getProperty("inband.osType", "");
        inbandSshPort = Integer.parseInt(nodeProperties.getProperty("inband.sshPort", "22"));
        return true;
    }

    public void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (inbandCommand != null) {
            inbandCommand.disconnect();
        }
        nmCommands.disconnect();
        nceh.handleEvent(Boolean.TRUE, null);
    }

    public void getNodeCPUPowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        nmCommands.getPolicyPowerStatistics(((Nm20Commands) nmCommands).cpuPowerStatisticsPolicyId, nceh);
    }

    public void getNodeMemoryPowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        nmCommands.getPolicyPowerStatistics(((Nm20Commands) nmCommands).memoryPowerStatisticsPolicyId, nceh);
    }

    public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId)
        throws PluginIllegalArgumentException {
        int policyId = nmCommands.powerStatisticsPolicyId;
        if (domainId == StatisticsDomainId.CPU) {
            policyId = ((Nm20Commands) nmCommands).cpuPowerStatisticsPolicyId;
        } else if (domainId == StatisticsDomainId.MEMORY) {
            policyId = ((Nm20Commands) nmCommands).memoryPowerStatisticsPolicyId;
        }
        nmCommands.setPolicyStatisticsPeriod(policyId, samplingPeriod, nceh);
    }

    public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
        throws PluginIllegalArgumentException {
        nmCommands.getSamplingPeriodRange(nceh);
    }

    public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        IpmiSession.answer(nceh, () -> nmCommands.getIpmiInstance().map("health."));
    }
}
