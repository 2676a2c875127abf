/*
 * Stand-in for the payment server (it can't be had): a small HTTP server on this machine that serves the API
 * the payment SDK calls. Account screens' routes are in AccountRoutes, the checkout's in CheckoutRoutes.
 * It is a billing service that never completes a payment.
 */
package paymentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;

public class PaymentServer {
    public static final int PORT = 8089;
    private static HttpServer server;

    /** Starts the server once; a server already listening on the port (another run's) is taken as this one. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            AccountRoutes.register(s);
            CheckoutRoutes.register(s);
            s.start();
            server = s;
        } catch (BindException alreadyRunning) {
            // another instance serves the port
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("payment server stand-in on http://127.0.0.1:" + port + "/");
    }
}
