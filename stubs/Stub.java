/*
 * Stand-in for the three outside servers that the app talks to and that can't be had here: the
 * recipes backend (www.recipes-backend.example), the apps feed (apps.example) and the translator
 * (translate.google.com/m, over https). It is not those servers: it answers the app's requests
 * from the data folder given as its first argument (stubs/data by default), on the JDK alone.
 * The translator is a plain stand-in that translates word by word through a glossary.
 * stubs/run starts it with the keystore that it makes, and stops it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Stub {

	static final String BACKEND = "http://www.recipes-backend.example";
	static final String APPS = "http://apps.example";
	static Path data;
	/** The recipe ids that each device id has made a favourite. */
	static final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		data = Paths.get(args.length > 0 ? args[0] : "stubs/data");
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		http.createContext("/", Stub::http);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[1])) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/m", Stub::translate);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
	}

	static void http(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		try {
			if (path.startsWith("/list/")) {
				send(ex, 200, list(path.substring(6)), "application/json");
			} else if (path.equals("/appl/recipe/recipe.php")) {
				Map<String, List<String>> recipe = recipe(query.get("rurl"));
				if (recipe == null)
					send(ex, 404, "not found", "text/plain");
				else
					send(ex, 200, recipeJson(recipe, query.get("devid")), "application/json");
			} else if (path.equals("/appl/recipe/fav.php")) {
				// The app appends its recipe request unencoded, so the recipe's url is the rurl
				// inside the url parameter.
				String url = query.getOrDefault("url", "");
				Map<String, List<String>> recipe = recipe(url.substring(url.indexOf("rurl=") + 5));
				if (recipe == null) {
					send(ex, 404, "not found", "text/plain");
					return;
				}
				Set<String> liked = favourites.computeIfAbsent(query.get("devid") + "", k -> ConcurrentHashMap.newKeySet());
				String id = recipe.get("id").get(0);
				if (!liked.remove(id))
					liked.add(id);
				send(ex, 200, "ok", "text/plain");
			} else if (path.equals("/recipe/apps.php")) {
				send(ex, 200, apps().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
			} else if (path.startsWith("/img/") && Files.isRegularFile(data.resolve("img" + path.substring(4)))) {
				send(ex, 200, Files.readAllBytes(data.resolve("img" + path.substring(4))), "image/png");
			} else {
				send(ex, 404, "not found", "text/plain");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "error", "text/plain");
		}
	}

	/** {"list": [...]} with the recipes of one category, in the order of their file names. */
	static String list(String category) throws IOException {
		List<String> items = new ArrayList<>();
		for (Map<String, List<String>> recipe : recipes()) {
			if (category.equals(first(recipe, "category")))
				items.add("{\"img\":" + json(BACKEND + "/img/" + first(recipe, "img")) + ",\"url\":"
						+ json(BACKEND + "/recipe/" + first(recipe, "id")) + ",\"name\":" + json(first(recipe, "name")) + "}");
		}
		return "{\"list\":[" + String.join(",", items) + "]}";
	}

	/**
	 * The bare array that the recipe page parses: the ingredients, then the direction, duration,
	 * favourite for this device and short code.
	 */
	static String recipeJson(Map<String, List<String>> recipe, String devid) {
		List<String> items = new ArrayList<>();
		for (String ingredient : recipe.getOrDefault("ingredient", new ArrayList<>())) {
			String[] parts = ingredient.split("=", 2);
			items.add("{\"ingredient\":" + json(parts[0].trim()) + ",\"ing_clear\":" + json(parts[parts.length - 1].trim()) + "}");
		}
		items.add("{\"direction\":" + json(first(recipe, "direction")) + "}");
		items.add("{\"duration\":" + json(first(recipe, "duration")) + "}");
		boolean liked = favourites.getOrDefault(devid + "", Set.of()).contains(first(recipe, "id"));
		items.add("{\"favourite\":\"" + (liked ? 1 : 0) + "\"}");
		items.add("{\"short\":" + json(first(recipe, "short")) + "}");
		return "[" + String.join(",", items) + "]";
	}

	/** {"apps": [...]} from apps.txt, one app a line: text | url | image file. Sent in UTF-8. */
	static String apps() throws IOException {
		List<String> items = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve("apps.txt"), StandardCharsets.UTF_8)) {
			String[] parts = line.split("\\|");
			if (parts.length == 3)
				items.add("{\"img\":" + json(APPS + "/img/" + parts[2].trim()) + ",\"url\":" + json(parts[1].trim())
						+ ",\"text\":" + json(parts[0].trim()) + "}");
		}
		return "{\"apps\":[" + String.join(",", items) + "]}";
	}

	/**
	 * A page with the text in a div of class t0, translated word by word through the glossary of
	 * the target language; words it lacks stay. It is sent in the charset the app reads it with.
	 * A language without a glossary gets an error.
	 */
	static void translate(HttpExchange ex) throws IOException {
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		String language = query.getOrDefault("tl", "en");
		Path file = data.resolve("glossary-" + language + ".txt");
		if (!language.matches("[a-z]+") || !Files.isRegularFile(file)) {
			// Like a translator that doesn't know the language: no page with a translation.
			send(ex, 400, "unsupported language", "text/plain");
			return;
		}
		Map<String, String> glossary = new HashMap<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] parts = line.split("=", 2);
			if (parts.length == 2)
				glossary.put(parts[0].trim().toLowerCase(), parts[1].trim());
		}
		Matcher words = Pattern.compile("\\p{L}+").matcher(query.getOrDefault("q", ""));
		StringBuffer text = new StringBuffer();
		while (words.find()) {
			String word = words.group();
			String translated = glossary.getOrDefault(word.toLowerCase(), word);
			if (Character.isUpperCase(word.charAt(0)))
				translated = Character.toUpperCase(translated.charAt(0)) + translated.substring(1);
			words.appendReplacement(text, Matcher.quoteReplacement(translated));
		}
		words.appendTail(text);
		String escaped = text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		String page = "<html><body><div class=\"t0\">" + escaped + "</div></body></html>";
		Charset charset = Charset.forName(language.equals("ar") ? "ISO-8859-6" : "ISO-8859-1");
		send(ex, 200, page.getBytes(charset), "text/html; charset=" + charset.name());
	}

	/** Every recipe of recipes/, one file each of "key: value" lines; its id is the file name. */
	static List<Map<String, List<String>>> recipes() throws IOException {
		List<Map<String, List<String>>> recipes = new ArrayList<>();
		try (Stream<Path> files = Files.list(data.resolve("recipes"))) {
			for (Path file : (Iterable<Path>) files.sorted()::iterator)
				recipes.add(read(file));
		}
		return recipes;
	}

	static Map<String, List<String>> read(Path file) throws IOException {
		Map<String, List<String>> recipe = new HashMap<>();
		recipe.put("id", List.of(file.getFileName().toString().replaceFirst("\\.txt$", "")));
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			int colon = line.indexOf(':');
			if (colon > 0)
				recipe.computeIfAbsent(line.substring(0, colon).trim(), k -> new ArrayList<>()).add(line.substring(colon + 1).trim());
		}
		return recipe;
	}

	/** The recipe that a recipe url names, or null when there is none. */
	static Map<String, List<String>> recipe(String url) throws IOException {
		String prefix = BACKEND + "/recipe/";
		if (url == null || !url.startsWith(prefix) || !url.substring(prefix.length()).matches("[\\w-]+"))
			return null;
		Path file = data.resolve("recipes").resolve(url.substring(prefix.length()) + ".txt");
		return Files.isRegularFile(file) ? read(file) : null;
	}

	static String first(Map<String, List<String>> recipe, String key) {
		List<String> values = recipe.get(key);
		return values == null ? null : values.get(0);
	}

	/** A JSON string, or null; characters past ASCII go as they are, in the charset of the answer. */
	static String json(String value) {
		if (value == null)
			return "null";
		StringBuilder out = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 32)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.append('"').toString();
	}

	/** The query's parameters, decoded; where a name repeats, the first one counts. */
	static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] parts = pair.split("=", 2);
				params.putIfAbsent(parts[0], parts.length == 2 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	/** A text answer in ISO-8859-1, the charset the app reads the backend's answers with. */
	static void send(HttpExchange ex, int status, String body, String type) throws IOException {
		send(ex, status, body.getBytes(StandardCharsets.ISO_8859_1), type + "; charset=ISO-8859-1");
	}

	static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
