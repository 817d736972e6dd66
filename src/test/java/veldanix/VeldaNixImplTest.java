/*
 * Exercises VeldaNixImpl end to end against two simulated iDRACs, a monolithic node and a blade.
 * Every plug-in job reports through a NodeCommEventHandler, so report() wraps a job with a
 * callback that completes a future, then waits up to five seconds for it. result() and error()
 * take the value or the error message from that report. plugin() builds settings from
 * stubs/node.properties with per-test overrides, connected() also runs connect, and device() reads
 * back what a simulated device stored.
 */
package veldanix;

import static org.junit.Assert.*;

import com.intel.dcm.intf.plugin.helpers.DynamicCUPSData;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import java.io.FileInputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import ni.nmlib.IpmiSession;

import org.junit.AfterClass;
import org.junit.Test;

/** Drives the plug-in as the host does, against the simulated iDRACs in stubs/bmc. */
public class VeldaNixImplTest {
    static final String MONOLITHIC = "127.0.0.1", BLADE = "127.0.0.2";

    /**
     * Matches the shape of the plug-in's handler-taking calls, so method references such as
     * plugin::connect fit, and lets them throw checked exceptions.
     */
    interface Job {
        void run(NodeCommEventHandler nceh) throws Exception;
    }

    static Object[] report(Job job) throws Exception {
        CompletableFuture<Object[]> report = new CompletableFuture<Object[]>();
        // Only the first callback completes the future; a later one is ignored. A job that never
        // calls back fails with TimeoutException after five seconds.
        job.run((result, e) -> {
            report.complete(new Object[] { result, e });
            return 0;
        });
        return report.get(5, TimeUnit.SECONDS);
    }

    static Object result(Job job) throws Exception {
        Object[] report = report(job);
        // Fails the test whenever an error was reported, even if a result came with it.
        assertNull(report[1]);
        return report[0];
    }

    static String error(Job job) throws Exception {
        // A job that reported no error leaves the slot null, so the cast leads to a
        // NullPointerException.
        return ((Throwable) report(job)[1]).getMessage();
    }

    static VeldaNixImpl plugin(String address, String... settings) throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/node.properties")) {
            properties.load(in);
        }
        // Set after loading, so it overrides any address in the file.
        properties.setProperty("bmc.address", address);
        // Settings come in key/value pairs, so ("bmc.cipherSuite", "17") overrides one property.
        // An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        VeldaNixImpl plugin = new VeldaNixImpl();
        assertTrue(plugin.setNodeProperties(properties));
        return plugin;
    }

    static VeldaNixImpl connected(String address) throws Exception {
        VeldaNixImpl plugin = plugin(address);
        assertEquals(Boolean.TRUE, result(plugin::connect));
        return plugin;
    }

    static String device(String address, String key) throws Exception {
        return IpmiSession.device(address).getProperty(key);
    }

    @AfterClass
    public static void unload() {
        // The assertion requires closeExecutor to clear the static instance, not only to shut it
        // down.
        VeldaNixImpl.closeExecutor();
        assertNull(VeldaNixImpl.getExecutorServiceInstance());
    }

    @Test
    public void connectChecksCipherSuiteAndPassword() throws Exception {
        // Suite 17 connects. Suite 5 is refused synchronously with an exception before any
        // callback. A wrong password fails asynchronously through the reported error.
        assertEquals(Boolean.TRUE, result(plugin(MONOLITHIC, "bmc.cipherSuite", "17")::connect));
        VeldaNixImpl badSuite = plugin(MONOLITHIC, "bmc.cipherSuite", "5");
        assertThrows(PluginIllegalArgumentException.class, () -> badSuite.connect((r, e) -> 0));
        assertTrue(error(plugin(MONOLITHIC, "bmc.password", "wrong")::connect).contains("authentication failed"));
    }

    @Test
    public void disconnectEndsTheSession() throws Exception {
        VeldaNixImpl plugin = connected(MONOLITHIC);
        assertEquals(Boolean.TRUE, result(plugin::disconnect));
        // After disconnect, a power read must report an error rather than a value.
        assertNotNull(error(plugin::getNodePowerMeasurement));
    }

    @Test
    public void sysInfoAddsRedfishWhereServed() throws Exception {
        Map<?, ?> info = (Map<?, ?>) result(connected(MONOLITHIC)::getNodeSysInfo);
        assertEquals("PowerEdge R630", info.get("Model"));
        assertEquals("2.17.0", info.get("BiosVersion"));
        assertEquals("PowerEdge M640", ((Map<?, ?>) result(connected(BLADE)::getNodeSysInfo)).get("Model"));
    }

    @Test
    public void capabilitiesAndInventoryFollowRedfish() throws Exception {
        VeldaNixImpl monolithic = connected(MONOLITHIC);
        NodeCapabilities caps = (NodeCapabilities) result(monolithic::getNodeCapabilities);
        assertTrue(caps.getCapabilities().contains(NodeCapabilityType.MONITORING_INVENTORY_CAPABILITY));
        assertTrue(((Map<?, ?>) result(monolithic::getInventoryInformationMeasurement)).containsKey("Processors"));

        VeldaNixImpl blade = connected(BLADE);
        caps = (NodeCapabilities) result(blade::getNodeCapabilities);
        assertFalse(caps.getCapabilities().contains(NodeCapabilityType.MONITORING_INVENTORY_CAPABILITY));
        // Five matches the NM 3.0 tier of the capabilities handler: power, CPU, memory, CUPS and
        // airflow, without inventory, so the blade's inventory request must fail.
        assertEquals(5, caps.getCapabilities().size());
        assertNotNull(error(blade::getInventoryInformationMeasurement));
    }

    @Test
    public void powerOfPlatformCpuAndMemory() throws Exception {
        VeldaNixImpl monolithic = connected(MONOLITHIC);
        assertEquals(212, result(monolithic::getNodePowerMeasurement));
        assertEquals(201, result(connected(BLADE)::getNodePowerMeasurement));
        // The extended call serves CPU and MEMORY, but PLATFORM must report an error.
        assertEquals(96, result(nceh -> monolithic.getNodePowerMeasurementEx(nceh, StatisticsDomainId.CPU)));
        assertEquals(27, result(nceh -> monolithic.getNodePowerMeasurementEx(nceh, StatisticsDomainId.MEMORY)));
        assertNotNull(error(nceh -> monolithic.getNodePowerMeasurementEx(nceh, StatisticsDomainId.PLATFORM)));
    }

    static LocationInfo location(String chassis, int slot) {
        LocationInfo info = new LocationInfo();
        info.rackName = "Rack4";
        info.chassisName = chassis;
        info.rackSlot = slot;
        return info;
    }

    @Test
    public void locationWritesChassisOnlyOnBlades() throws Exception {
        VeldaNixImpl monolithic = connected(MONOLITHIC);
        // A successful location write reports null, not Boolean.TRUE.
        assertNull(result(nceh -> monolithic.setNodeLocationInfo(nceh, location("C1", 7))));
        assertEquals("Rack4", device(MONOLITHIC, "location.rack"));
        // On the monolithic node the rack is written but no chassis name reaches the device.
        assertNull(device(MONOLITHIC, "location.chassis"));
        VeldaNixImpl blade = connected(BLADE);
        assertNull(result(nceh -> blade.setNodeLocationInfo(nceh, location("C2", 3))));
        assertEquals("C2", device(BLADE, "location.chassis"));

        assertThrows(PluginIllegalArgumentException.class,
                () -> blade.setNodeLocationInfo((r, e) -> 0, location(String.format("%129s", ""), 1)));
        assertThrows(PluginIllegalArgumentException.class, () -> blade.setNodeLocationInfo((r, e) -> 0, location("C", -1)));
    }

    @Test
    public void sensorsHealthAndAirflow() throws Exception {
        VeldaNixImpl plugin = connected(MONOLITHIC);
        assertEquals("23 C", ((Map<?, ?>) result(plugin::getAllSensorData)).get("InletTemp"));
        Map<?, ?> health = (Map<?, ?>) result(plugin::getHealthData);
        assertEquals("OK", health.get("Fans"));
        assertEquals("OK", health.get("Storage"));
        assertEquals(412, result(plugin::getNodeAirflowMeasurement));
    }

    @Test
    public void samplingPeriods() throws Exception {
        VeldaNixImpl plugin = connected(MONOLITHIC);
        SamplingPeriod platform = ((SamplingPeriod[]) result(
                nceh -> plugin.getAvailablePowerSamplingPeriodsEx(nceh, StatisticsDomainId.PLATFORM)))[0];
        assertEquals(3600, platform.maxVal);
        assertEquals(Boolean.TRUE, result(nceh -> plugin.setPowerSamplingPeriodEx(nceh, 90, StatisticsDomainId.CPU)));
        // The test expects the CPU period request to land on policy 10 of the device.
        assertEquals("90", device(MONOLITHIC, "policy.10.period"));
    }

    @Test
    public void cupsSamplingReportsTheDeviceFields() throws Exception {
        VeldaNixImpl plugin = connected(MONOLITHIC);
        Job cups = nceh -> plugin.getNodePowerMeasurementEx(nceh, StatisticsDomainId.DYNAMIC_CUPS_DATA);
        assertEquals(Boolean.TRUE, result(nceh -> plugin.setPowerSamplingPeriodEx(nceh, 60, StatisticsDomainId.DYNAMIC_CUPS_DATA)));
        // Before any sample has been taken, the reported CPU value is -1.
        assertEquals(-1, ((DynamicCUPSData) result(cups)).CPUUsed);
        // Runs one sampling tick on the test thread instead of waiting for the timer. The device's
        // values then appear as CPU 37 and disk 9.
        plugin.new PtasTask(plugin).run();
        DynamicCUPSData data = (DynamicCUPSData) result(cups);
        assertEquals(37, data.CPUUsed);
        assertEquals(9, data.DiskUsed);
    }

    static DynamicCUPSData sample(int cpu, int memory, int disk) {
        DynamicCUPSData data = new DynamicCUPSData();
        data.CPUUsed = cpu;
        data.MemoryUsed = memory;
        data.DiskUsed = disk;
        return data;
    }

    @Test
    public void cupsWindowSkipsMissingFieldsAndDropsTheOldest() throws Exception {
        VeldaNixImpl plugin = plugin(MONOLITHIC);
        plugin.scheduleCUPSTask(60);
        // Stopping the timer leaves only the manual updates below feeding the window.
        plugin.closeTimerTask();
        plugin.updateCUPsData(sample(40, -1, 10));
        plugin.updateCUPsData(sample(50, 20, -1));
        // With period 60 the expectations imply a two-sample window in which -1 fields are
        // skipped. CPU is (40+50)/2 = 45, and disk has only the 10 to average.
        assertEquals(45, plugin.CUPSData.CPUUsed);
        assertEquals(10, plugin.CUPSData.DiskUsed);
        plugin.updateCUPsData(sample(60, 30, -1));
        // The third sample drops the oldest. CPU is (50+60)/2 = 55, and disk, now -1 in both
        // samples, reports -1.
        assertEquals(55, plugin.CUPSData.CPUUsed);
        assertEquals(-1, plugin.CUPSData.DiskUsed);
        // Rescheduling with 10 starts afresh. The next sample alone gives CPU 40, with 50 and 60
        // gone.
        plugin.scheduleCUPSTask(10);
        plugin.closeTimerTask();
        plugin.updateCUPsData(sample(40, -1, 10));
        assertEquals(40, plugin.CUPSData.CPUUsed);
    }

    @Test
    public void cupsSamplingErrorIsReportedAfterwards() throws Exception {
        VeldaNixImpl plugin = connected(BLADE);
        // The blade's CUPS read fails during this tick. The stored error is then reported by the
        // next CUPS request with the device's message.
        plugin.new PtasTask(plugin).run();
        assertTrue(error(nceh -> plugin.getNodePowerMeasurementEx(nceh, StatisticsDomainId.DYNAMIC_CUPS_DATA))
                .startsWith("NM 3.0 get cups data error."));
    }
}
