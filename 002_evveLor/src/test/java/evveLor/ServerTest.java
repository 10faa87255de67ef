/*
 * Starts the whole server once and talks to it over object streams as clients do: sessions that
 * write, read and are logged, denials for unknown or busy experiments, disabled systems, timeouts,
 * and clients that leave before speaking. Each test ends its sessions, since all share one server
 * and its pool of systems.
 */
package evveLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The server as Main starts it, in this folder beside datosServ.xml, on port 4123. */
public class ServerTest {
    private static MultiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Removes an old log, so the later check can only pass on this run's session.
        Files.deleteIfExists(Paths.get("Logserver.txt"));
        Thread main = new Thread(() -> Main.main(new String[0]));
        main.setDaemon(true);
        main.start();
        while (true) { // it listens once the experiments are loaded
            try {
                // Connecting is refused until the server listens; "nobody" names no experiment, so
                // the server denies it and closes, and closed reads up to that end.
                new Client("nobody").closed();
                break;
            } catch (java.net.ConnectException notYet) {
                Thread.sleep(100);
            }
        }
        // The server's window is its MultiServer frame, kept for its buttons and experiment list.
        for (Frame frame : Frame.getFrames())
            if (frame instanceof MultiServer)
                server = (MultiServer) frame;
    }

    /** One client connection; every reply starts with "SERVER>>> ", which replies drop. */
    private static class Client {
        final Socket socket = new Socket("localhost", 4123);
        /**
         * Made first, since it writes the stream header that the server's ObjectInputStream waits
         * for, while the input stream below blocks until the server's header arrives.
         */
        final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        final ObjectInputStream in;

        Client(String... messages) throws Exception {
            // A read that waits over 10 s throws, so a missing reply fails the test instead of
            // hanging it.
            socket.setSoTimeout(10000);
            in = new ObjectInputStream(socket.getInputStream());
            for (String message : messages)
                send(message);
        }

        void send(String message) throws Exception {
            out.writeObject(message);
            out.flush();
        }

        String reply() throws Exception {
            String reply = (String) in.readObject();
            assertTrue(reply, reply.startsWith("SERVER>>> "));
            return reply.substring("SERVER>>> ".length());
        }

        /** Waits until the server has ended the session and closed the connection. */
        void closed() throws Exception {
            try {
                while (true)
                    in.readObject();
            } catch (EOFException ended) {
                socket.close();
            }
        }

        void end() throws Exception {
            send("END");
            closed();
        }
    }

    @Test
    public void sessionWritesReadsBackAndIsLogged() throws Exception {
        assertEquals("MultiServer", server.getTitle());
        Client client = new Client("beckoff");
        assertEquals("READY#127.0.0.1:8081", client.reply());
        client.send("WRITE#fX=1.5#bY=1");
        client.reply();
        client.send("READ#fX#bY");
        assertEquals("#1.5#1", client.reply());
        client.send("START");
        Thread.sleep(150); // while START is processed
        client.send("READ#fX");
        // Replies arrive in order, so START's answer comes before the READ's, which finds fX at
        // 0.0.
        assertEquals("OK START", client.reply());
        assertEquals("#0.0", client.reply());
        client.send("END");
        assertEquals("OK END", client.reply());
        client.closed();
        // Polls up to about 5 s for the session's READ to show in the log.
        for (int tries = 0; !new String(Files.readAllBytes(Paths.get("Logserver.txt"))).contains("READ#fX#bY"); tries++) {
            assertTrue("session not in Logserver.txt", tries < 50);
            Thread.sleep(100);
        }
    }

    @Test
    public void aSecondStartOrAClientLeavingEarlyLeavesTheServerAsItWas() throws Exception {
        new Socket("localhost", 4123).close(); // before the stream header
        // Clicks each button of the window on the event thread, then checks that the experiment
        // list still holds one experiment.
        for (Component component : server.getContentPane().getComponents())
            if (component instanceof JButton)
                SwingUtilities.invokeAndWait(((JButton) component)::doClick);
        assertEquals(1, server.practicasBeck.size());
        Client client = new Client("beckoff");
        assertTrue(client.reply().startsWith("READY#"));
        client.end();
    }

    @Test
    public void deniedUnknownOrBusyUntilASessionEnds() throws Exception {
        Client unknown = new Client("nobody");
        assertEquals("DENIED#EXPERIMENT DOESN'T EXIST\n", unknown.reply());
        unknown.closed();
        Client first = new Client("beckoff");
        // Two sessions at once take both systems; a third is denied while both are busy, and a new
        // one is ready once the first ends.
        Client second = new Client("beckoff");
        first.reply();
        second.reply();
        Client third = new Client("beckoff");
        assertEquals("DENIED#EXPERIMENT DOESN'T EXIST\n", third.reply());
        third.closed();
        first.end();
        Client again = new Client("beckoff");
        assertTrue(again.reply().startsWith("READY#"));
        again.end();
        second.end();
    }

    @Test
    public void disabledSystemLeavesThePoolUntilEnabled() throws Exception {
        Client disabling = new Client("beckoff#DISABLE#0", "beckoff");
        // With system 0 disabled, the next session gets the one at port 8082; enabling it gives
        // 8081 again.
        assertEquals("READY#127.0.0.1:8082", disabling.reply());
        disabling.end();
        Client enabling = new Client("beckoff#ENABLE#0", "beckoff");
        assertEquals("READY#127.0.0.1:8081", enabling.reply());
        enabling.end();
    }

    @Test
    public void groupTimeoutEndsTheSession() throws Exception {
        // A time of 0 ends the session right after READY; finally puts back 15 so other tests keep
        // their sessions.
        server.practicasBeck.get(0).setTime(0);
        try {
            Client client = new Client("beckoff");
            client.reply();
            assertEquals("TIMEOUT", client.reply());
            client.closed();
        } finally {
            server.practicasBeck.get(0).setTime(15);
        }
    }
}
