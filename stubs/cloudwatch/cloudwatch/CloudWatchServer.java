// Stand-in for Amazon CloudWatch, which this machine cannot reach, and which no served package
// replaces: a loopback HTTP server answering the two AWS query actions the project calls,
// PutMetricData (the data points sent are kept in memory) and DescribeAlarms (answers the alarms it
// was set up with, filtered by AlarmNamePrefix), in the XML of the CloudWatch query API.
package cloudwatch;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudWatchServer {

    /** One data point sent with PutMetricData. */
    public static class Datum {
        public final String namespace, name, dimension;
        public final double value;

        Datum(String namespace, String name, String dimension, double value) {
            this.namespace = namespace;
            this.name = name;
            this.dimension = dimension;
            this.value = value;
        }
    }

    public final List<Datum> metrics = new CopyOnWriteArrayList<>();
    private final Map<String, String> alarms = new LinkedHashMap<>();
    private final HttpServer server;

    public CloudWatchServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only form parameters in the request body are read, and no signature or credentials
            // are checked; CloudWatch itself rejects unsigned requests.
            Map<String, String> p = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String action = p.get("Action");
            String body;
            int status = 200;
            if ("PutMetricData".equals(action)) {
                for (int i = 1; p.containsKey("MetricData.member." + i + ".MetricName"); i++) {
                    String m = "MetricData.member." + i + ".";
                    // Only the value of each metric's first dimension is kept, dropping its name
                    // and any further dimensions, whereas CloudWatch stores every name-value
                    // dimension.
                    metrics.add(new Datum(p.get("Namespace"), p.get(m + "MetricName"),
                            p.get(m + "Dimensions.member.1.Value"), Double.parseDouble(p.get(m + "Value"))));
                }
                body = response(action, "");
            } else if ("DescribeAlarms".equals(action)) {
                StringBuilder members = new StringBuilder();
                // All matching alarms come back in one response with only a name and state.
                // MaxRecords, NextToken, StateValue and AlarmNames are ignored, whereas CloudWatch
                // pages its results, applies those filters and returns many more fields.
                String prefix = p.getOrDefault("AlarmNamePrefix", "");
                synchronized (alarms) {
                    for (Map.Entry<String, String> a : alarms.entrySet()) {
                        if (a.getKey().startsWith(prefix)) {
                            members.append("<member><AlarmName>").append(a.getKey()).append("</AlarmName><StateValue>")
                                    .append(a.getValue()).append("</StateValue></member>");
                        }
                    }
                }
                body = response(action, "<MetricAlarms>" + members + "</MetricAlarms>");
            } else {
                status = 400;
                body = "<ErrorResponse><Error><Type>Sender</Type><Code>InvalidAction</Code><Message>" + action
                        + "</Message></Error><RequestId>0</RequestId></ErrorResponse>";
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    static String response(String action, String result) {
        return "<" + action + "Response xmlns=\"http://monitoring.amazonaws.com/doc/2010-08-01/\"><" + action + "Result>"
                + result + "</" + action + "Result><ResponseMetadata><RequestId>0</RequestId></ResponseMetadata></"
                + action + "Response>";
    }

    static Map<String, String> params(String form) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** Sets up an alarm with its state (OK, ALARM or INSUFFICIENT_DATA). */
    public void alarm(String name, String state) {
        synchronized (alarms) {
            alarms.put(name, state);
        }
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Datum> metrics(String name) {
        List<Datum> l = new ArrayList<>();
        for (Datum d : metrics) {
            if (d.name.equals(name)) {
                l.add(d);
            }
        }
        return l;
    }
}
