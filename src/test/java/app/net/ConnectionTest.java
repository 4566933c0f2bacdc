/*
 * Tests PlainHttpConnection and SocketConnection against servers on loopback ports that the system
 * picks. One test POSTs a body to an in-process HttpServer and checks the status, the echoed body
 * and the default for a missing header. The other writes a big-endian int over a socket and reads
 * the echo. Each server closes its side after replying, which the read helper relies on.
 */
package app.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConnectionTest {
    private static String read(InputStream in) throws Exception {
        // readAllBytes returns only when the peer closes, so each server closes after it writes or
        // this call blocks.
        byte[] b = in.readAllBytes();
        in.close();
        return new String(b, "UTF-8");
    }

    // A game's request: POST a body, read the status and the reply; a missing header gives the
    // caller's default.
    @Test
    public void httpPostGetsTheServersReply() throws Exception {
        // Port 0 lets the system pick a free port, and the connection URL reads it back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // The reply echoes both the method and the body, so one assertion proves both
                // reached the server.
                byte[] reply = ("got " + ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
                ex.sendResponseHeaders(200, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        server.start();
        try {
            HttpConnection c = new PlainHttpConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/score", 3);
            c.setRequestMethod("POST");
            OutputStream out = c.openOutputStream();
            out.write("level=3".getBytes("UTF-8"));
            out.close();
            assertEquals(200, c.getResponseCode());
            assertEquals("got POST level=3", read(c.openInputStream()));
            // The server sends no such header, so the given default -1 comes back.
            assertEquals(-1, c.getHeaderFieldInt("x-missing", -1));
            c.close();
        } finally {
            // The server is stopped in finally, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void socketConnectionTalksToTheHostAndPortOfItsUrl() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    // readInt takes four bytes big-endian: 0, 0, 1, 2 gives 1*256 + 2 = 258.
                    int n = new DataInputStream(s.getInputStream()).readInt();
                    s.getOutputStream().write(("echo " + n).getBytes("UTF-8"));
                    s.close();
                } catch (Exception e) {
                }
            }
        };
        t.start();
        StreamConnection c = new SocketConnection("socket://127.0.0.1:" + server.getLocalPort());
        OutputStream out = c.openOutputStream();
        out.write(new byte[] { 0, 0, 1, 2 });
        // The flush pushes the four bytes out before the test blocks on the reply.
        out.flush();
        assertEquals("echo 258", read(c.openInputStream()));
        c.close();
        server.close();
    }
}
