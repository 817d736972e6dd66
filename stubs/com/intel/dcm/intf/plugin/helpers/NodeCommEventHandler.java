// Stand-in for the host's API: receives a job's one report, a result or an error.
package com.intel.dcm.intf.plugin.helpers;

public interface NodeCommEventHandler {
    int handleEvent(Object result, Throwable e);
}
