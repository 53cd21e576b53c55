package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Stand-in for the two COVID-19 data services the app reads (MainActivity.URL, paths
 * countries/{country} and all; RwandaActivity.URL, path {country}), which this machine can't
 * reach. Start it with: java stubs/CovidServer.java <port> <data file>
 * Every answer is computed from the data file, read again on each request: CSV lines of
 * country,date,confirmed,deaths,recovered, running totals in date order.
 */
public class CovidServer {

    record Day(String date, long confirmed, long deaths, long recovered) {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Serving on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, read(data));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static Map<String, List<Day>> read(Path data) throws IOException {
        Map<String, List<Day>> countries = new LinkedHashMap<>();
        for (String line : Files.readAllLines(data)) {
            if (line.isBlank() || line.startsWith("country,")) {
                continue;
            }
            String[] f = line.trim().split(",");
            countries.computeIfAbsent(f[0], c -> new ArrayList<>())
                    .add(new Day(f[1], Long.parseLong(f[2]), Long.parseLong(f[3]), Long.parseLong(f[4])));
        }
        return countries;
    }

    static void answer(HttpExchange exchange, Map<String, List<Day>> countries) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.equals("/v2/all")) {
            long[] sum = new long[6];
            for (List<Day> days : countries.values()) {
                long[] figures = figures(days);
                for (int i = 0; i < sum.length; i++) {
                    sum[i] += figures[i];
                }
            }
            body = figuresJson(sum);
        } else if (path.startsWith("/v2/countries/")) {
            List<Day> days = countries.get(path.substring("/v2/countries/".length()));
            body = days == null ? "{\"message\":\"Country not found or doesn't have any cases\"}" : figuresJson(figures(days));
        } else if (path.startsWith("/dayone/country/")) {
            StringJoiner array = new StringJoiner(",", "[", "]");
            boolean dayOne = false;
            for (Day day : countries.getOrDefault(path.substring("/dayone/country/".length()), List.of())) {
                dayOne |= day.confirmed() > 0;
                if (dayOne) {
                    // Entries from the public day-one service also carry the country, its code,
                    // province, city and coordinates; here each has only the date and four
                    // figures.
                    array.add(String.format("{\"Date\":\"%sT00:00:00Z\",\"Confirmed\":%d,\"Deaths\":%d,\"Recovered\":%d,\"Active\":%d}",
                            day.date(), day.confirmed(), day.deaths(), day.recovered(),
                            day.confirmed() - day.deaths() - day.recovered()));
                }
            }
            body = array.toString();
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** cases, deaths, recovered, active, todayCases, todayDeaths from a country's latest day. */
    static long[] figures(List<Day> days) {
        Day last = days.get(days.size() - 1);
        Day before = days.size() > 1 ? days.get(days.size() - 2) : new Day("", 0, 0, 0);
        return new long[]{last.confirmed(), last.deaths(), last.recovered(),
                last.confirmed() - last.deaths() - last.recovered(),
                last.confirmed() - before.confirmed(), last.deaths() - before.deaths()};
    }

    static String figuresJson(long[] f) {
        // The public service's country and world answers carry more fields than these six, such as
        // the update time and tests; this stub sends only these.
        return String.format("{\"cases\":%d,\"deaths\":%d,\"recovered\":%d,\"active\":%d,\"todayCases\":%d,\"todayDeaths\":%d}",
                f[0], f[1], f[2], f[3], f[4], f[5]);
    }
}
