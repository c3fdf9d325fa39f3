// Stand-in for the game's own web servers, which cannot be had here: the time server that the daily
// login reward asks for the time, and the games server behind More games, install-for-coins and the
// housing ad. It listens on this machine only and serves games.json and the pictures beside it.
//
// Run it alone from the project root: mvn -B -q compile && java -cp target/classes standin.StandInServer [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    /** The table the game asks the games server for. */
    public static final String GAMES_TABLE = "com_mobiloids_plumber_new";
    private static final Pattern TABLE_NAME = Pattern.compile("\"table_name\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final Path dataDir;

    public StandInServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/php/time.php", this::time);
        server.createContext("/games", this::games);
        server.createContext("/pictures/", this::picture);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Host and port, for example 127.0.0.1:43210. */
    public String hostAndPort() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The value for the plumber.games.server setting: where the games list is asked for. */
    public String gamesServerSetting() {
        return hostAndPort() + "/games";
    }

    /** The value for the plumber.time.url setting. */
    public String timeUrl() {
        return "http://" + hostAndPort() + "/php/time.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** Replies with the current time in milliseconds, on one line. */
    private void time(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
        reply(exchange, 200, "application/json", "{\"time\": " + System.currentTimeMillis() + "}\n");
    }

    /** A POST naming the game's table gets the games list; any other request gets an error. */
    private void games(HttpExchange exchange) throws IOException {
        Matcher table = TABLE_NAME.matcher(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (!exchange.getRequestMethod().equals("POST") || !table.find() || !table.group(1).equals(GAMES_TABLE)) {
            reply(exchange, 400, "application/json", "{\"error\": \"unknown table\"}");
            return;
        }
        String games = new String(Files.readAllBytes(dataDir.resolve("games.json")), StandardCharsets.UTF_8);
        reply(exchange, 200, "application/json", games.replace("{base}", "http://" + hostAndPort()));
    }

    private void picture(HttpExchange exchange) throws IOException {
        Path file = dataDir.resolve("pictures").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            reply(exchange, 404, "text/plain", "no such picture");
            return;
        }
        reply(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = new StandInServer(port, Paths.get("stubs", "standin"));
        System.out.println("Stand-in server on http://" + server.hostAndPort());
        System.out.println("  -Dplumber.games.server=" + server.gamesServerSetting());
        System.out.println("  -Dplumber.time.url=" + server.timeUrl());
        System.out.println("Stop it with Ctrl+C.");
        Thread.currentThread().join();
    }
}
