// Stand-in for Google's address data service (the service DataCopier reads), which this machine
// cannot reach: a loopback HTTP server that answers GET <path>/<alpha-2 code> with that country's
// entry of a JSON file {"US": {"zip": ..., "zipex": ..., "sub_keys": ..., "sub_names": ...}, ...},
// and 404 for a country the file lacks.
package addressdata;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class AddressDataServer {

    public static HttpServer start(File dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String code = path.substring(path.lastIndexOf('/') + 1);
            JSONObject country = data.optJSONObject(code);
            byte[] body = (country != null ? country : new JSONObject()).toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(country != null ? 200 : 404, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer s = start(new File(args[0]));
        System.out.println("http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }
}
