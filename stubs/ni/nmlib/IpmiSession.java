// Stand-in for the maker's IPMI session. The iDRAC at the other end is simulated: its state is the
// key=value file stubs/bmc/<address>.properties, read once, and every command answers from it.
package ni.nmlib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class IpmiSession {
    private static final Map<String, Properties> devices = new HashMap<String, Properties>();
    private Properties device;
    private String address, user, password;
    private boolean open;

    public static synchronized Properties device(String address) throws PluginInitializationException {
        if (!devices.containsKey(address)) {
            Properties device = new Properties();
            try (FileInputStream in = new FileInputStream("stubs/bmc/" + address + ".properties")) {
                device.load(in);
            } catch (IOException e) {
                throw new PluginInitializationException("No iDRAC at " + address);
            }
            devices.put(address, device);
        }
        return devices.get(address);
    }

    /** Reports what the command returns, or what it throws. */
    public static int answer(NodeCommEventHandler handler, Callable<Object> command) {
        Object result;
        try {
            result = command.call();
        } catch (Exception e) {
            return handler.handleEvent(null, e);
        }
        return handler.handleEvent(result, null);
    }

    /** The keys under prefix, without it, sorted. */
    public static Map<String, Object> map(Properties device, String prefix) {
        Map<String, Object> map = new TreeMap<String, Object>();
        for (String key : device.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                map.put(key.substring(prefix.length()), device.getProperty(key));
            }
        }
        return map;
    }

    public void init(String address, int port) throws PluginInitializationException {
        device = device(address);
        this.address = address;
    }

    public void setTimeout(int timeout) {
    }

    public void setAuthenticationParams(String ip, String user, String password, String key) {
        this.user = user;
        this.password = password;
    }

    public void setAuthenticationParams(String ip, String user, String password, String key, int cipherSuite) {
        setAuthenticationParams(ip, user, password, key);
    }

    public boolean isOpen() {
        return open;
    }

    public void open(NodeCommEventHandler handler) {
        answer(handler, () -> {
            if (!device.getProperty("user").equals(user) || !device.getProperty("password").equals(password)) {
                throw new PluginOperationFailedException("IPMI authentication failed at " + address);
            }
            return open = true;
        });
    }

    public void close() {
        open = false;
    }

    /** A number comes back as an Integer. */
    public Object get(String key) throws PluginOperationFailedException {
        String value = device().getProperty(key);
        if (value == null) {
            throw new PluginOperationFailedException(address + " has no " + key);
        }
        return value.matches("-?\\d+") ? (Object) Integer.valueOf(value) : value;
    }

    /** Null is written as empty. */
    public Boolean set(String key, Object value) throws PluginOperationFailedException {
        device().setProperty(key, value == null ? "" : value.toString());
        System.out.println(address + " <- " + key + "=" + device.getProperty(key));
        return Boolean.TRUE;
    }

    public Map<String, Object> map(String prefix) throws PluginOperationFailedException {
        return map(device(), prefix);
    }

    private Properties device() throws PluginOperationFailedException {
        if (!open) {
            throw new PluginOperationFailedException("No IPMI session");
        }
        return device;
    }

    public void getSDRData(NodeCommEventHandler handler) {
        answer(handler, () -> map("sensor."));
    }
}
