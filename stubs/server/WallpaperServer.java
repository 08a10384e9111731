// Stand-in for the wallpaper web server at AppConstant.BASE_URL (its PHP endpoints), which can't be had here.
// JDK only. Run from the project's root: java stubs/server/WallpaperServer.java [port]
// Its data: stubs/server/wallpapers.txt (pid|name|description|tags|created_at|downloads|image) and images/.
// It answers by the path whatever the host, so requests sent to it through an HTTP proxy setting reach it.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads each non-blank line of wallpapers.txt at startup as a pipe-split record, then answers
 * every request in handle, reading parameters from the POST body or URL query. Under
 * /apphosting/wallpaper/ it returns image files as image/png and builds JSON for the list, detail,
 * download and tag pages from those records; other paths and missing images get 404. Download
 * counts change only in memory, and image URLs reuse the request's Host header.
 */
public class WallpaperServer {
	static final Path DIR = Path.of("stubs", "server");
	// Each wallpaper: pid, name, description, tags, created_at, downloads, image file
	static final List<String[]> wallpapers = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(DIR.resolve("wallpapers.txt")))
			if (!line.isBlank()) wallpapers.add(line.split("\\|", -1));
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", WallpaperServer::handle);
		server.start();
		System.out.println("Wallpaper server on port " + port);
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestMethod().equals("POST")
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		Map<String, String> params = new HashMap<>();
		if (query != null)
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
			}
		String prefix = "/apphosting/wallpaper/";
		String page = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
		String imageUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + prefix + "images/";
		String[] wallpaper = find(params.get("pid"));
		String json = null;
		if (page.startsWith("images/")) {
			Path image = DIR.resolve(page);
			if (Files.isRegularFile(image)) {
				send(exchange, "image/png", Files.readAllBytes(image));
				return;
			}
		} else if (page.equals("get_all_products.php")) {
			List<String> products = new ArrayList<>();
			for (String[] w : wallpapers)
				if (!params.containsKey("tag") || tags(w).contains(params.get("tag")))
					products.add("{\"pid\":" + quote(w[0]) + ",\"name\":" + quote(w[1]) + ",\"url\":" + quote(imageUrl + w[6]) + "}");
			json = "{\"success\":1,\"products\":[" + String.join(",", products) + "]}";
		} else if (page.equals("get_product_details.php")) {
			json = wallpaper == null ? "{\"success\":0,\"message\":\"No wallpaper found\"}"
					: "{\"success\":1,\"product\":[{\"pid\":" + quote(wallpaper[0]) + ",\"name\":" + quote(wallpaper[1])
							+ ",\"description\":" + quote(wallpaper[2]) + ",\"downloads\":" + quote(wallpaper[5])
							+ ",\"tags\":" + quote(wallpaper[3]) + ",\"created_at\":" + quote(wallpaper[4])
							+ ",\"url\":" + quote(imageUrl + wallpaper[6]) + "}]}";
		} else if (page.equals("add_download.php")) {
			if (wallpaper != null)
				wallpaper[5] = String.valueOf(Integer.parseInt(wallpaper[5]) + 1);
			json = wallpaper == null ? "{\"success\":0,\"message\":\"No wallpaper found\"}" : "{\"success\":1}";
		} else if (page.equals("get_all_tags.php")) {
			Set<String> tags = new LinkedHashSet<>();
			for (String[] w : wallpapers)
				tags.addAll(tags(w));
			List<String> quoted = new ArrayList<>();
			for (String tag : tags)
				quoted.add(quote(tag));
			json = "{\"success\":1,\"tags\":[" + String.join(",", quoted) + "]}";
		}
		if (json == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		} else
			send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	static String[] find(String pid) {
		for (String[] w : wallpapers)
			if (w[0].equals(pid))
				return w;
		return null;
	}

	static List<String> tags(String[] wallpaper) {
		List<String> tags = new ArrayList<>();
		for (String tag : wallpaper[3].split(","))
			tags.add(tag.trim());
		return tags;
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
