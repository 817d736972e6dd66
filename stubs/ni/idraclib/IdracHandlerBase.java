// Stand-in for the maker's iDRAC library: the base of handlers that report to the user's callback.
package ni.idraclib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public abstract class IdracHandlerBase implements NodeCommEventHandler {
    protected NodeCommEventHandler userCallback;
    protected IdracCommandExecutor commandExecutor;

    public IdracHandlerBase(NodeCommEventHandler userCallback, IdracCommandExecutor commandExecutor) {
        this.userCallback = userCallback;
        this.commandExecutor = commandExecutor;
    }

    /** Reports on another thread, so the reply's handler returns first. */
    protected void scheduleUserCallback(NodeCommEventHandler callback, Object result, Throwable e) {
        new Thread(() -> callback.handleEvent(result, e)).start();
    }
}
