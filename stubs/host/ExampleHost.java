// The example host, standing in for the program that loads the plug-in: runs the jobs named after
// the node settings file in order and prints each job's one report.
package host;

import com.intel.dcm.intf.plugin.helpers.DynamicCUPSData;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import veldanix.VeldaNixImpl;

public class ExampleHost {
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream(args[0])) {
            settings.load(in);
        }
        VeldaNixImpl plugin = new VeldaNixImpl();
        plugin.setNodeProperties(settings);
        for (int i = 1; i < args.length; i++) {
            String[] job = args[i].split("[=:/]");
            CompletableFuture<String> report = new CompletableFuture<String>();
            NodeCommEventHandler nceh = (result, e) -> {
                report.complete(e != null ? "error: " + e.getMessage() : text(result));
                return 0;
            };
            try {
                switch (job[0]) {
                case "connect": plugin.connect(nceh); break;
                case "disconnect": plugin.disconnect(nceh); break;
                case "sysinfo": plugin.getNodeSysInfo(nceh); break;
                case "capabilities": plugin.getNodeCapabilities(nceh); break;
                case "power": plugin.getNodePowerMeasurement(nceh); break;
                case "cpu": plugin.getNodePowerMeasurementEx(nceh, StatisticsDomainId.CPU); break;
                case "memory": plugin.getNodePowerMeasurementEx(nceh, StatisticsDomainId.MEMORY); break;
                case "cups": plugin.getNodePowerMeasurementEx(nceh, StatisticsDomainId.DYNAMIC_CUPS_DATA); break;
                case "airflow": plugin.getNodeAirflowMeasurement(nceh); break;
                case "sensors": plugin.getAllSensorData(nceh); break;
                case "health": plugin.getHealthData(nceh); break;
                case "inventory": plugin.getInventoryInformationMeasurement(nceh); break;
                case "periods": plugin.getAvailablePowerSamplingPeriodsEx(nceh, StatisticsDomainId.valueOf(job[1])); break;
                case "period":
                    plugin.setPowerSamplingPeriodEx(nceh, Integer.parseInt(job[2]), StatisticsDomainId.valueOf(job[1]));
                    break;
                case "location":
                    LocationInfo info = new LocationInfo();
                    info.dataCenterName = job[1];
                    info.roomName = job[2];
                    info.aisleName = job[3];
                    info.rackName = job[4];
                    info.rackSlot = Integer.parseInt(job[5]);
                    info.chassisName = job[6];
                    plugin.setNodeLocationInfo(nceh, info);
                    break;
                case "sleep":
                    Thread.sleep(1000L * Integer.parseInt(job[1]));
                    report.complete("done");
                    break;
                default: report.complete("error: no such job");
                }
                System.out.println(args[i] + ": " + report.get(30, TimeUnit.SECONDS));
            } catch (Exception e) {
                System.out.println(args[i] + ": error: " + e.getMessage());
            }
        }
        VeldaNixImpl.closeExecutor();
    }

    static String text(Object result) {
        if (result instanceof NodeCapabilities) {
            return ((NodeCapabilities) result).getCapabilities().toString();
        }
        if (result instanceof SamplingPeriod[]) {
            return ((SamplingPeriod[]) result)[0].minVal + " to " + ((SamplingPeriod[]) result)[0].maxVal + " s";
        }
        if (result instanceof DynamicCUPSData) {
            DynamicCUPSData data = (DynamicCUPSData) result;
            return "CPU " + data.CPUUsed + ", memory " + data.MemoryUsed + ", disk " + data.DiskUsed;
        }
        return result == null ? "ok" : result.toString();
    }
}
