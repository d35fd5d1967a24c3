/*
 * Wraps the local host address lookup as an action that AccessController.doPrivileged can run with
 * this code's own permissions.
 */
package it.zalderix.applet;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivilegedExceptionAction;

public class GetLocalHost implements PrivilegedExceptionAction<InetAddress> {

    @Override
    public InetAddress run() throws UnknownHostException {
        // If the local host name cannot be resolved, this throws UnknownHostException, which
        // doPrivileged rethrows wrapped in PrivilegedActionException.
        return InetAddress.getLocalHost();
    }
}
