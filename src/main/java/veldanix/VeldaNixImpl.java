/*
 * Drives a Dell iDRAC node through NM 3.0 IPMI commands, an iDRAC command executor that shares the
 * same IPMI instance, an optional in-band connection and an optional Redfish context. connect sets
 * up the IPMI session, authentication and fixed policy ids. Most request methods check the
 * handler, then start a handler object that reports back through it. For CUPS monitoring,
 * scheduleCUPSTask builds a sliding window and runs PtasTask every 30 s on a shared one-thread
 * executor. updateCUPsData keeps the window's sums and publishes averages into CUPSData, which
 * getNodePowerMeasurementEx copies out. When a Redfish connect reports no support, redfishInstance
 * becomes null and the Redfish paths fall back or fail.
 */
package veldanix;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.DynamicCUPSData;
import com.intel.dcm.intf.plugin.helpers.InbandOSType;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import dell12gmonolithicplugin.Dell12GMonolithicPluginImpl;

import java.util.LinkedList;
import java.util.Properties;
import java.util.Queue;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracSystemType;
import ni.inband.InbandCommandInstance;
import ni.nmlib.Nm20Commands;
import ni.nmlib.Nm30Commands;
import ni.redfishlib.GetNodeSysInfoRedfishCallbackHandler;
import ni.redfishlib.RedfishContext;
import ni.util.MergeCapabilityEventHandler;
import ni.util.SeqMergeHealthDataHandler;

public class VeldaNixImpl extends Dell12GMonolithicPluginImpl {
    /**
     * Static, so the CUPS tasks of every plugin instance share one thread and run one at a time.
     * Remove-on-cancel takes cancelled tasks out of the queue at once.
     */
    private static ScheduledThreadPoolExecutor cupsService = null;
    static {
        cupsService = new ScheduledThreadPoolExecutor(1);
        cupsService.setRemoveOnCancelPolicy(true);
    }

    /**
     * While this is non-null, requests for DYNAMIC_CUPS_DATA fail with its message instead of
     * returning averages.
     */
    public Throwable cupsExcp = null;

    // Current running data
    Queue<DynamicCUPSData> cupsDataQueue = null;
    /**
     * Largest number of samples the window holds; scheduleCUPSTask recomputes it.
     */
    int capacity = 6;
    /**
     * Per-field running sums and counts of the window's samples that are not -1. scheduleCUPSTask
     * replaces both, and updateData adjusts them.
     */
    DynamicCUPSData sumOfValidCUPS;
    DynamicCUPSData numberOfValidCUPS;
    /**
     * Published per-field averages, with -1 meaning no valid sample. The object also serves as the
     * lock for reading and writing these fields.
     */
    DynamicCUPSData CUPSData;
    /**
     * Period of the CUPS task, and the grid its first run is aligned to.
     */
    int CUPS_MONITORING_FRQUENCY = 30;    // seconds
    /**
     * Seconds by which the first CUPS run is moved ahead of the 30 s boundary.
     */
    static int ESTIMATE_NETWORK_DELAY=2;    


    TimerTask cupsTask = null;

    /**
     * Handle of the scheduled CUPS task, kept so closeTimerTask can cancel it.
     */
    private ScheduledFuture futureTask = null;
    public AtomicBoolean monitoringPtas = new AtomicBoolean(false);        

    /**
     * Set to null once a Redfish connect reports no support; after that, every Redfish branch
     * below is skipped.
     */
    private RedfishContext redfishInstance = new RedfishContext();

    
    
    public VeldaNixImpl() {
        super();
        nmCommands = new Nm30Commands();
        // The executor starts with the 13G monolithic system type; later handlers read the type
        // through getSystemType.
        idracCommand = new IdracCommandExecutor(nmCommands.getIpmiInstance(), IdracSystemType.DELL_13G_MONOLITHIC);
        
        CUPSData = new DynamicCUPSData();
        // -1 marks a field as having no data, so CUPS reads before the first sample return -1.
        CUPSData.CPUUsed = -1;
        CUPSData.MemoryUsed = -1;
        CUPSData.DiskUsed = -1;        
    }

    public void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException {
        if (nceh == null) {
            throw new PluginUnsupportedOperationException("The NodeCommEventHandler is null");
        }

        // The IPMI session is set up only when not already connected; a second connect keeps the
        // existing session and only sets authentication again.
        if (nmCommands.getConnectionState() == false) {

            try {
                nmCommands.getIpmiInstance().init(super.bmcIp, RMCP_PORT);
                nmCommands.getIpmiInstance().setTimeout(timeout);
            } catch (PluginInitializationException e1) {
                throw e1;
            }
        }

        try {
            // "AUTO" leaves the cipher suite to the IPMI library. Only 0, 1, 2, 3 and 17 are
            // parsed and passed on; any other value fails the connect before any policy id is set.
            if (ipmiCipherSuite.equalsIgnoreCase("AUTO"))
                nmCommands.getIpmiInstance().setAuthenticationParams(bmcIp, userName, password, bmcKey);
            else if (ipmiCipherSuite.equalsIgnoreCase("0") || ipmiCipherSuite.equalsIgnoreCase("1")
                    || ipmiCipherSuite.equalsIgnoreCase("2") || ipmiCipherSuite.equalsIgnoreCase("3")
                    || ipmiCipherSuite.equalsIgnoreCase("17")) {
                nmCommands.getIpmiInstance().setAuthenticationParams(bmcIp, userName, password, bmcKey,
                        Integer.parseInt(ipmiCipherSuite));
            } else {
                throw new PluginIllegalArgumentException("Invalid ipmi sipher suite :" + ipmiCipherSuite);
            }

        } catch (PluginIllegalArgumentException e2) {
            throw e2;
        }

        // Both power policy ids are 1, and the statistics ids below are 2 for NM 2.0/3.0 totals,
        // 10 for CPU and 11 for memory.
        nmCommands.powerPolicyIds[0] = 1;
        nmCommands.powerPolicyIds[1] = 1;

        
        nmCommands.powerStatisticsPolicyId = 2;
        ((Nm30Commands)nmCommands).nm30_powerStatisticsPolicyId = 2;       
        nmCommands.thermalPolicyId = -127;

        ((Nm20Commands) nmCommands).cpuPowerStatisticsPolicyId = 10;
        ((Nm20Commands) nmCommands).memoryPowerStatisticsPolicyId = 11;

        // In-band access is set up only when address, user, password and OS type are all
        // non-empty. An OS string matching none of the four types keeps UNKNOW.
        if (inbandAddress.length() > 0 && inbandUser.length() > 0 && inbandPassword.length() > 0
                && inbandOsType.length() > 0) {
            InbandOSType osType = InbandOSType.UNKNOW;

            if (inbandOsType.equalsIgnoreCase(InbandOSType.WINDOWS.value()))
                osType = InbandOSType.WINDOWS;
            else if (inbandOsType.equalsIgnoreCase(InbandOSType.LINUX.value()))
                osType = InbandOSType.LINUX;
            else if (inbandOsType.equalsIgnoreCase(InbandOSType.XEN.value()))
                osType = InbandOSType.XEN;
            else if (inbandOsType.equalsIgnoreCase(InbandOSType.ESX.value()))
                osType = InbandOSType.ESX;

            inbandCommand = InbandCommandInstance.createInstance(osType, inbandAddress, inbandUser, inbandPassword);
            inbandCommand.setPort(inbandSshPort);
            inbandCommand.connect(nceh, false);
        }

        // The iDRAC connect handler starts after the in-band connect call, and it also receives
        // nceh.
        new DellIdrac8ConnectHandler(nceh, idracCommand, nmCommands).start();
    }
    

    @Override
    public void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
    	// The CUPS task is cancelled first, then the Redfish session and the parent connection are
    	// closed.
    	closeTimerTask();
    	if(redfishInstance != null) redfishInstance.disconnect();
    	super.disconnect(nceh);
    }

  public void connectRedfish(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
      if(nceh == null) throw new PluginIllegalArgumentException();

      // If Redfish was already found unsupported, the handler at once gets a null result and null
      // error.
      if(redfishInstance != null) {
    	  // Turns the Redfish connect reply into a capability set for the caller.
    	  class redfishConnectHandler implements NodeCommEventHandler {
    		  NodeCommEventHandler callback;

    		  public redfishConnectHandler(NodeCommEventHandler callback) {
    			  this.callback = callback;
    		  }

    		  @Override
    		  public int handleEvent(Object unknown, Throwable e) {
    			  NodeCapabilities nodeCaps = new NodeCapabilities();
    			  try {
    				  // Only a Boolean true counts as support; any other reply, or an error,
    				  // leaves the capability set empty and turns Redfish off.
    				  if (unknown != null && unknown instanceof Boolean && (Boolean) unknown) {
    					  nodeCaps.addCapability(NodeCapabilityType.MONITORING_INVENTORY_CAPABILITY);
    				  } else {
    					  System.out.println("Redfish not supported");
    					  // Redfish is unavailable on this node, stop using it
    					  VeldaNixImpl.this.redfishInstance = null;
    				  }
    			  } catch (Exception e1) {
    				  // The finally block runs even on this early return, so the callback always
    				  // receives a capability set, possibly empty.
    				  return 0;
    			  } finally {
    				  callback.handleEvent(nodeCaps, null);
    			  }
    			  return 0;
    		  }
    	  }
    	  redfishInstance.connect(new redfishConnectHandler(nceh), 1);
      } else {
    	  nceh.handleEvent(null, null);
      }
  }
  
  @Override
public boolean setNodeProperties(Properties nodeProperties) {
	// Returns false whenever the Redfish or parent update throws; otherwise it returns the
	// parent's result.
	boolean ret = false;
	try{
		if(redfishInstance != null) {
	  		redfishInstance.setNodeProperties(nodeProperties);
	  	}
  		ret = super.setNodeProperties(nodeProperties);
	}catch(Exception e) {
		PluginLogger.warn("Dell Idrac8 set properties failed");
	}
	return ret;
}

    public void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }
        
        // The wrapper is built with the current redfishInstance, which may be null, around the
        // caller's handler.
        new DellIdrac8GetSysInfoHandler(new GetNodeSysInfoRedfishCallbackHandler(redfishInstance, nceh),
                idracCommand, this).issueCommand();
    }

    public void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }
        // Created with 2 and passed both to the Redfish connect and to the iDRAC capability
        // handler, so both report into the same merger.
        MergeCapabilityEventHandler mergeCapabilityEventHandler = new MergeCapabilityEventHandler(nceh, 2);
        connectRedfish(mergeCapabilityEventHandler);
        
        new DellIdrac8GetNodeCapabilitiesHandler(this, mergeCapabilityEventHandler, idracCommand,
                (Nm30Commands) nmCommands, bmcIp).start();
    }

    public void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginUnsupportedOperationException("event handler is null");
        }

        // The current system type of the executor goes to the measurement handler.
        new DellIdrac8GetPowerMeasurementHandler(nceh, nmCommands, idracCommand.getSystemType()).start();
    }

    public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }

        if (info == null) {
            throw new PluginIllegalArgumentException("Location info is null");
        }

        // A null name passes; a non-null data center, aisle, rack or chassis name is limited to
        // 128 characters.
        if ((info.dataCenterName != null && info.dataCenterName.length() > 128)
                || (info.aisleName != null && info.aisleName.length() > 128)
                || (info.rackName != null && info.rackName.length() > 128)
                || (info.chassisName != null && info.chassisName.length() > 128)) {
            throw new PluginIllegalArgumentException("The Location name string exceeds 128 characters!");
        }

        // Slot 0 is accepted; only negative slots are rejected.
        if (info.rackSlot < 0) {
            throw new PluginIllegalArgumentException("Rack Slot number should not be negative!");
        }

        new DellIdrac8SetLocationInfoHandler(info, nceh, idracCommand, this).issueCommand();

    }

    public void getAllSensorData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }

        // Sensor data records are read over the executor's IPMI instance and delivered straight to
        // nceh.
        idracCommand.ipmi.getSDRData(nceh);

    }

    /**
     * Must run before updateCUPsData, which locks cupsDataQueue and uses the sums created here.
     * Window size is the sampling period in 30 s samples, e.g. 180 s gives 6, and at least 1.
     */
    public synchronized void scheduleCUPSTask(int samplingPeriod) {
        capacity = Math.max(1, samplingPeriod/CUPS_MONITORING_FRQUENCY);
        // A new queue and zeroed sums start an empty window. Both methods are synchronized on
        // this, so updateCUPsData cannot run halfway through this reset.
        cupsDataQueue = new LinkedList<DynamicCUPSData>();
        sumOfValidCUPS = new DynamicCUPSData();
        numberOfValidCUPS = new DynamicCUPSData();

        closeTimerTask();
        cupsTask = new PtasTask(this);

        long currentTime = System.currentTimeMillis();
        // Drops the milliseconds, so the delay is counted in whole seconds.
        currentTime = currentTime - currentTime % 1000;
        // Waits until the next multiple of 30 s of wall-clock time. For example, if seconds mod 30
        // is 17, the delay is 13 and becomes 11 after the network allowance. If it is 0, the delay
        // is 30 and becomes 28. If it is 29, the delay becomes -1, which the executor runs at
        // once.
        long delay = CUPS_MONITORING_FRQUENCY - (currentTime / 1000) % CUPS_MONITORING_FRQUENCY;
        if (delay > 0) {
            // start slightly before the next period boundary to allow for network delay
            delay = delay - ESTIMATE_NETWORK_DELAY;
        } else {
            delay = CUPS_MONITORING_FRQUENCY - ESTIMATE_NETWORK_DELAY;
        }

        futureTask = getExecutorServiceInstance().scheduleAtFixedRate(cupsTask,
                delay, CUPS_MONITORING_FRQUENCY, TimeUnit.SECONDS);
    }

    /**
     * Used only as a Runnable on the scheduled executor; each run starts a fresh CUPS measurement
     * handler.
     */
    public class PtasTask extends TimerTask {
        private VeldaNixImpl pluginImpl;
        public PtasTask(VeldaNixImpl pluginImpl) {
            this.pluginImpl = pluginImpl;
        }

        @Override
        public void run() {
            // nmCommands is taken from the enclosing plugin, so every run uses that node's NM 3.0
            // session.
            new DellIdrac8GetDynamicCupsMeasurememtHandler(pluginImpl, (Nm30Commands) nmCommands).start();
        }
    }

    public void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {

        if (nceh == null) {
            throw new PluginUnsupportedOperationException("The NodeCommEventHandler is null");
        }
        switch(domainId) {
        case DYNAMIC_CUPS_DATA:
            if (cupsExcp != null) {
                nceh.handleEvent(null, new PluginOperationFailedException(
                        "NM 3.0 get cups data error. " + cupsExcp.getMessage()));
                return;
            }
            DynamicCUPSData result = new DynamicCUPSData();
            // Copies under CUPSData's lock so the three values come from the same update.
            synchronized(CUPSData) {
                result.CPUUsed = CUPSData.CPUUsed;
                result.MemoryUsed = CUPSData.MemoryUsed;
                result.DiskUsed = CUPSData.DiskUsed;
            }
            nceh.handleEvent(result, null);        
            break;
        case CPU:
            super.getNodeCPUPowerMeasurement(nceh);
            break;
        case MEMORY:
            super.getNodeMemoryPowerMeasurement(nceh);
            break;
        default:
            // Any other domain reports a failure through the handler rather than throwing.
            nceh.handleEvent(null, new PluginOperationFailedException("Only CUPS monitoring is supported! "));
        }
    }

    @Override
    public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId)
        throws PluginIllegalArgumentException {

        if (nceh == null) {
            throw new PluginUnsupportedOperationException("The NodeCommEventHandler is null");
        }
        if (StatisticsDomainId.DYNAMIC_CUPS_DATA == domainId) {
            // The CUPS domain goes to the configuration handler, which receives this plugin and
            // the requested period.
            new DellIdrac8SetCUPSConfigurationHandler(nceh, (Nm30Commands) nmCommands, this, samplingPeriod).start();
        } else {
            super.setPowerSamplingPeriodEx(nceh, samplingPeriod, domainId);
        }  
    }

    @Override
    public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {

        if (nceh == null) {
            throw new PluginUnsupportedOperationException("The NodeCommEventHandler is null");
        }

        switch (domainId) {
        case DYNAMIC_CUPS_DATA:
            SamplingPeriod[] samplingPeriods = new SamplingPeriod[1];
            samplingPeriods[0] = new SamplingPeriod();
            // Periods from 0 to 3600 seconds are offered for CUPS.
            samplingPeriods[0].minVal = 0; // seconds
            samplingPeriods[0].maxVal = 3600; // seconds
            nceh.handleEvent(samplingPeriods, null);
            break;
        default:
            super.getAvailablePowerSamplingPeriodsEx(nceh, domainId);
            break;
        }
    }

    public void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {

        if (nceh == null) {
            throw new PluginUnsupportedOperationException("The NodeCommEventHandler is null");
        }
        new DellIdrac8GetAirflowMeasurementHandler(nceh, (Nm30Commands) nmCommands).start();

    }

    public synchronized void updateCUPsData(DynamicCUPSData cupsData) {
        // The queue lock is taken inside the instance lock, so changes to the window and sums
        // happen under both.
        synchronized (cupsDataQueue) {
            cupsDataQueue.offer(cupsData);
            updateData(cupsData, true);
            // At most one sample is removed per call. Because capacity changes only together with
            // a new queue, the window never holds more than capacity samples. Example: with
            // capacity 2 and CPU samples 10, -1, 30, the 10 is dropped, the sum becomes 30 with
            // count 1, and the average is 30.
            if (cupsDataQueue.size() > capacity) {
                updateData(cupsDataQueue.poll(), false);
            }
        }
        
        synchronized(CUPSData) {
            // A field with no valid sample in the window publishes -1 rather than dividing by
            // zero.
            CUPSData.CPUUsed = (numberOfValidCUPS.CPUUsed == 0)? -1 : sumOfValidCUPS.CPUUsed / numberOfValidCUPS.CPUUsed;
            CUPSData.MemoryUsed = (numberOfValidCUPS.MemoryUsed == 0)? -1 : sumOfValidCUPS.MemoryUsed / numberOfValidCUPS.MemoryUsed;
            CUPSData.DiskUsed = (numberOfValidCUPS.DiskUsed == 0)? -1 : sumOfValidCUPS.DiskUsed / numberOfValidCUPS.DiskUsed;
        }
    }

    private void updateData(DynamicCUPSData cupsData, boolean toAdd) {
        // The same code adds a sample entering the window and subtracts one leaving it.
        int parameter = (toAdd == true)? 1 : -1;
        // A -1 field changes neither sum nor count, so each field is averaged over its own valid
        // samples only.
        if (cupsData.CPUUsed != -1) {
            sumOfValidCUPS.CPUUsed += parameter * cupsData.CPUUsed;
            numberOfValidCUPS.CPUUsed += parameter;
        }
        if (cupsData.MemoryUsed != -1) {
            sumOfValidCUPS.MemoryUsed += parameter * cupsData.MemoryUsed;
            numberOfValidCUPS.MemoryUsed += parameter;
        }
        if (cupsData.DiskUsed != -1) {
            sumOfValidCUPS.DiskUsed += parameter * cupsData.DiskUsed;
            numberOfValidCUPS.DiskUsed += parameter;
        }
    }

    public static synchronized ScheduledThreadPoolExecutor getExecutorServiceInstance() {
        // Returns null after closeExecutor.
        return cupsService;
    }

    public static void closeExecutor() {
        if (cupsService != null) {
            // Because the executor is static, this stops CUPS tasks for every plugin instance; the
            // null lets a repeated call do nothing.
            cupsService.shutdownNow();
            cupsService = null;
        }        
    }

    public void closeTimerTask() {
        if (futureTask != null) {
            // cancel(true) may interrupt a run in progress; the TimerTask is cancelled as well,
            // and both fields are cleared so a new schedule can start.
            futureTask.cancel(true);
            futureTask = null;
        }     
        if(cupsTask != null)
        {
        	cupsTask.cancel();
        	cupsTask = null;
       	}
    }

  public void getInventoryInformationMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
  {

  	if(redfishInstance != null) {
  		redfishInstance.getInventoryInformationMeasurement(nceh);
  	} else {
          // Without Redfish, the inventory request fails through the handler instead of throwing.
          nceh.handleEvent(null, new PluginUnsupportedOperationException("Redfish capability not support"));
      }
  	
  }
  
    @Override
    public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }
        if(redfishInstance != null) {
        	// With Redfish, the parent's health result reaches nceh through a handler that also
        	// holds the Redfish context.
        	super.getHealthData(new SeqMergeHealthDataHandler(nceh, redfishInstance));
        } else {
        	super.getHealthData(nceh);
        }
    }

}
