// Stand-in for the maker's Node Manager library: NM and DCMI commands over the simulated iDRAC.
package ni.nmlib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;

public class NmCommands {
    public int[] powerPolicyIds = new int[2];
    public int powerStatisticsPolicyId;
    public int thermalPolicyId;
    protected IpmiSession ipmi = new IpmiSession();

    public IpmiSession getIpmiInstance() {
        return ipmi;
    }

    public boolean getConnectionState() {
        return ipmi.isOpen();
    }

    public void connect(NodeCommEventHandler handler) {
        ipmi.open(handler);
    }

    public void disconnect() {
        ipmi.close();
    }

    public void createStatisticsPolicy(int policyId, StatisticsDomainId domainId, NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.set("policy." + policyId, domainId));
    }

    /** Watts of the domain the policy was created for. */
    public void getPolicyPowerStatistics(int policyId, NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.get("power." + ipmi.get("policy." + policyId)));
    }

    public void setPolicyStatisticsPeriod(int policyId, int seconds, NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.set("policy." + policyId + ".period", seconds));
    }

    public void getDcmiPowerReading(NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.get("dcmiPower"));
    }

    public void getNmVersion(NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> ipmi.get("nmVersion"));
    }

    public void getSamplingPeriodRange(NodeCommEventHandler handler) {
        IpmiSession.answer(handler, () -> {
            SamplingPeriod period = new SamplingPeriod();
            period.minVal = (Integer) ipmi.get("period.min");
            period.maxVal = (Integer) ipmi.get("period.max");
            return new SamplingPeriod[] { period };
        });
    }
}
