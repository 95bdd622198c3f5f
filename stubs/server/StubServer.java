package server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the five H5 sites and the update server, which can't be had here: an HTTPS server
 * on port 443 of each loopback address in stubs/hosts, serving the files of a folder (a folder's
 * index.html for a folder, 404 for a missing file). Its key is target/stub.p12, made by the build.
 */
public final class StubServer {
    private final List<HttpsServer> servers = new ArrayList<>();

    /**
     * Serves root on the address of every name in stubs/hosts but those that are down.
     */
    public StubServer(Path root, String... down) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(new File("target/stub.p12"), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        for (String line : Files.readAllLines(Paths.get("stubs/hosts"))) {
            String[] host = line.split("\\s+");
            if (Arrays.asList(down).contains(host[1])) {
                continue;
            }
            HttpsServer server = HttpsServer.create(new InetSocketAddress(host[0], 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", exchange -> {
                Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
                if (Files.isDirectory(file)) {
                    file = file.resolve("index.html");
                }
                byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            server.start();
            servers.add(server);
        }
    }

    public void stop() {
        servers.forEach(server -> server.stop(0));
    }
}
