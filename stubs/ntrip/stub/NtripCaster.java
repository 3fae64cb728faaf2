// Stand-in for an NTRIP caster (a network server the app reaches by the host and port the user sets),
// on 127.0.0.1: it serves its sourcetable and streams the RTCM bytes published on a mount point.
package ntrip.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An NTRIP 1 caster. "GET /" (or an unknown mount point) is answered with "SOURCETABLE 200 OK" and
 * one STR record per mount point, then the connection closes. "GET /MOUNT" is answered with
 * "ICY 200 OK" when the mount point is open ("N") or the request's basic authorization is the
 * caster's login ("B"), else with "HTTP/1.1 401 Unauthorized". A client that was let in is sent the
 * bytes published on its mount point once it has given its position: a GGA sentence in the
 * Ntrip-GGA header or sent on the open connection. Each GGA sentence received is kept.
 */
public final class NtripCaster {
    private final String login;
    private final ServerSocket server;
    private final Map<String, String> mounts = new LinkedHashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /** The GGA sentences the clients sent, in order. */
    public final List<String> positions = new CopyOnWriteArrayList<>();

    public NtripCaster(String username, String password) throws IOException {
        login = username + ":" + password;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "ntrip-caster");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Adds a mount point of RTCM 3 corrections from a base at the given place. */
    public synchronized void addMount(String name, String place, String navSystems, double latitude,
                                      double longitude, boolean basicAuth) {
        mounts.put(name, String.join(";", "STR", name, place, "RTCM 3.2", "", "2", navSystems, "stand-in",
                "CHE", String.format(Locale.ROOT, "%.2f", latitude), String.format(Locale.ROOT, "%.2f", longitude),
                "1", "0", "stand-in", "none", basicAuth ? "B" : "N", "N", "0", ""));
    }

    /** Streams bytes to every client of the mount point that has given its position. */
    public void publish(String mount, byte[] bytes) {
        for (Client client : clients) {
            if (client.mount.equals(mount) && client.positioned) {
                try {
                    synchronized (client) {
                        client.out.write(bytes);
                        client.out.flush();
                    }
                } catch (IOException e) {
                    clients.remove(client);
                }
            }
        }
    }

    public void stop() {
        try {
            server.close();
            for (Client client : clients) {
                client.socket.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread serve = new Thread(() -> serve(socket), "ntrip-client");
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String mount = requestLine.length > 1 ? requestLine[1].replaceFirst("^/", "") : "";
            String record;
            synchronized (this) {
                record = mounts.get(mount);
            }
            if (record == null) {
                out.write(sourcetable());
                return;
            }
            if (record.split(";")[15].equals("B") && !login.equals(basicLogin(headers.get("authorization")))) {
                out.write(("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"/" + mount
                        + "\"\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                return;
            }
            Client client = new Client(socket, mount, out);
            client.positioned = take(headers.get("ntrip-gga"));
            synchronized (client) {
                // Listed before the answer, so bytes published once the client has it reach it.
                clients.add(client);
                out.write("ICY 200 OK\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            for (String line = readLine(in); line != null; line = readLine(in)) {
                client.positioned |= take(line);
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        } finally {
            clients.removeIf(client -> client.socket == socket);
        }
    }

    private boolean take(String sentence) {
        if (sentence == null || !sentence.matches("\\$..GGA,.*")) {
            return false;
        }
        positions.add(sentence);
        return true;
    }

    private synchronized byte[] sourcetable() {
        StringBuilder body = new StringBuilder();
        for (String record : mounts.values()) {
            body.append(record).append("\r\n");
        }
        body.append("ENDSOURCETABLE\r\n");
        byte[] bytes = body.toString().getBytes(StandardCharsets.US_ASCII);
        String head = "SOURCETABLE 200 OK\r\nServer: NTRIP stand-in caster\r\nContent-Type: text/plain\r\nContent-Length: "
                + bytes.length + "\r\n\r\n";
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        response.writeBytes(head.getBytes(StandardCharsets.US_ASCII));
        response.writeBytes(bytes);
        return response.toByteArray();
    }

    private static String basicLogin(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** One line without its CR LF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b < 0 && line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
    }

    private static final class Client {
        final Socket socket;
        final String mount;
        final OutputStream out;
        volatile boolean positioned;

        Client(Socket socket, String mount, OutputStream out) {
            this.socket = socket;
            this.mount = mount;
            this.out = out;
        }
    }
}
