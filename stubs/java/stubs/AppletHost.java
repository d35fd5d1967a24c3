/*
 * Stand-in for the browser page that hosts the applets, a host program that can't be had here.
 * It does the page's part and no more: gives the applet an AppletStub and AppletContext whose
 * showDocument prints the URL on a line of its own, then calls init() and start(). A plain JVM
 * refuses the javascript: protocol, so a URL handler for it is registered first. An applet needs
 * a display: run it under Xvfb (see the README).
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class AppletHost {

    static {
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("javascript") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                throw new IOException("the page runs javascript: URLs, they are not opened");
            }
        });
    }

    /** args[0]: the applet's class. */
    public static void main(String[] args) throws Exception {
        run((Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance(), System.out);
    }

    /** Runs the applet as the page would, printing each document it shows to page. */
    public static void run(Applet applet, PrintStream page) {
        Object stub = Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
                new Class<?>[] { AppletStub.class, AppletContext.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getAppletContext":
                        return proxy;
                    case "showDocument":
                        page.println(args[0]);
                        return null;
                    case "isActive":
                        return true;
                    // Every other AppletStub and AppletContext method gives null here,
                    // getDocumentBase and getParameter included, unlike a browser.
                    default:
                        return null;
                    }
                });
        applet.setStub((AppletStub) stub);
        applet.init();
        applet.start();
    }
}
