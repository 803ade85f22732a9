/*
 * Stand-in for a phone's SMS device under MicroEmulator: its Connector looks up the class
 * org.microemu.cldc.<scheme>.Connection for a URL's scheme, so this class serves "sms://<number>"
 * with an SmsConnection.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return new SmsConnection(name.substring(name.indexOf("://") + 3));
    }
}
