// Stand-in for the draw feed server (www.drawfeed.example): serves the feed's paths from the data files in stubs/drawfeed/data, re-read on each request.
package drawfeed;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DrawFeedServer {
	static final String BASE = "/apps/lorlavan/lorlavan/";
	static final String SITE = "http://www.drawfeed.example" + BASE;
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
	static final String ICON_NAME = "[A-Za-z0-9_-][A-Za-z0-9._-]*\\.png";

	record Draw(String date, int[] nums, String winners, int jackpot, BigDecimal cash, int count, int prizes, String m52, String m51) {}
	record News(long id, String date, String title, String description) {}
	record Promotion(int order, String name, String icon, String link, String description) {}
	record Reply(int status, String type, byte[] body) {}

	static class BadRequest extends RuntimeException {
		BadRequest(String message) { super(message); }
	}

	private final File dataDir;
	private HttpServer server;
	private ExecutorService executor;

	public DrawFeedServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Binds 127.0.0.1:port (0 = any free port) and returns the bound port. */
	public synchronized int start(int port) throws IOException {
		if (server != null) throw new IllegalStateException("already started");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			r = route(ex);
		} catch (BadRequest e) {
			r = json(400, "{\"success\":0,\"message\":" + q(e.getMessage()) + "}");
		} catch (Exception e) {
			System.err.println("drawfeed: " + ex.getRequestURI() + ": " + e);
			r = new Reply(500, "text/plain; charset=utf-8", ("Stand-in error: " + e.getMessage() + "\n").getBytes(UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.sendResponseHeaders(r.status(), r.body().length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body());
		}
	}

	private Reply route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!"GET".equals(ex.getRequestMethod())) return page(405, "Method not allowed", "<p>Only GET is served.</p>");
		if (path == null || !path.startsWith(BASE)) return notFound(path);
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		String name = path.substring(BASE.length());
		if (name.startsWith("icons/")) return icon(name.substring("icons/".length()));
		return switch (name) {
			case "draws.php" -> draws(p);
			case "last_date.php" -> lastDraw(true);
			case "last_draw.php" -> lastDraw(false);
			case "fresh_news.php" -> freshNews(p);
			case "promotions.php" -> promotions();
			case "news.php" -> newsPage(p.get("id"));
			case "heat_map.php" -> heatMap();
			default -> notFound(path);
		};
	}

	private Reply draws(Map<String, String> p) throws IOException {
		List<Draw> draws = draws();
		if (p.containsKey("date_from")) {
			String day = arg(p.get("date_from"), v -> LocalDate.parse(v.split(" ")[0]), "date_from as yyyy-MM-dd ...").toString();
			draws.removeIf(d -> d.date().substring(0, 10).compareTo(day) <= 0);
		}
		long limit = p.containsKey("limit_draws") ? arg(p.get("limit_draws"), Long::parseLong, "limit_draws as a number") : 0;
		if (limit > 0 && draws.size() > limit) draws = draws.subList(0, (int) limit);
		return info(draws, "draws", d -> "{" + fields(d) + "}");
	}

	private Reply lastDraw(boolean dateOnly) throws IOException {
		List<Draw> draws = draws();
		if (draws.isEmpty()) return none("draws");
		Draw d = draws.get(0);
		return json(200, "{\"success\":1," + (dateOnly ? "\"date\":" + q(d.date()) : fields(d)) + "}");
	}

	private Reply freshNews(Map<String, String> p) throws IOException {
		long after = arg(p.getOrDefault("last_download_news", "0"), Long::parseLong, "last_download_news as a number");
		List<News> news = news();
		news.removeIf(n -> n.id() <= after);
		return info(news, "news", n -> "{\"_id\":" + n.id() + ",\"title\":" + q(n.title())
				+ ",\"description\":" + q(n.description()) + ",\"date\":" + q(n.date()) + "}");
	}

	private Reply promotions() throws IOException {
		List<Promotion> proms = load("promotions.txt", 5, f -> new Promotion(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4]),
				Comparator.comparingInt(Promotion::order));
		return info(proms, "promotions", m -> "{\"name\":" + q(m.name()) + ",\"short_description\":"
				+ q(m.description()) + ",\"icon_dir\":" + q(SITE + "icons/" + m.icon()) + ",\"link\":" + q(m.link())
				+ ",\"sort_order\":" + m.order() + "}");
	}

	private Reply icon(String file) throws IOException {
		Path f = file.matches(ICON_NAME) ? dataDir.toPath().resolve("icons").resolve(file) : null;
		if (f == null || !Files.isRegularFile(f)) return notFound(BASE + "icons/" + file);
		return new Reply(200, "image/png", Files.readAllBytes(f));
	}

	private Reply newsPage(String id) throws IOException {
		return news().stream().filter(n -> String.valueOf(n.id()).equals(id)).findFirst().map(n -> page(200, n.title(), "<h1>"
				+ h(n.title()) + "</h1><p><time>" + h(n.date()) + "</time></p><p>" + h(n.description()) + "</p>")).orElse(page(404, "News not found", "<h1>News not found</h1><p>No news item with id " + h(String.valueOf(id)) + ".</p>"));
	}

	private Reply heatMap() throws IOException {
		int[] white = new int[60], sixth = new int[36];
		List<Draw> draws = draws();
		for (Draw d : draws) {
			for (int i = 0; i < 5; i++) white[d.nums()[i]]++;
			sixth[d.nums()[5]]++;
		}
		return page(200, "Heat map", "<h1>Heat map</h1><p>How many times each number came out in the " + draws.size() + " draws.</p>"
				+ heatTable("White balls (first five numbers)", white) + heatTable("Sixth ball", sixth));
	}

	private static String heatTable(String caption, int[] counts) {
		int max = Arrays.stream(counts).max().orElse(0);
		StringBuilder sb = new StringBuilder("<h2>" + h(caption) + "</h2><table><tr>");
		for (int n = 1; n < counts.length; n++) {
			int shade = max == 0 ? 255 : 255 - 190 * counts[n] / max;
			sb.append(String.format("<td data-number=\"%d\" data-count=\"%d\" style=\"background:rgb(255,%d,%d)\">"
					+ "<b>%d</b><br>%d</td>", n, counts[n], shade, shade, n, counts[n]));
			if (n % 10 == 0 && n + 1 < counts.length) sb.append("</tr><tr>");
		}
		return sb.append("</tr></table>").toString();
	}

	private List<Draw> draws() throws IOException {
		return load("draws.txt", 9, DrawFeedServer::draw, Comparator.comparing(Draw::date).reversed());
	}

	private List<News> news() throws IOException {
		List<News> news = load("news.txt", 4, f -> new News(Long.parseLong(f[0]), stamp(f[1]), f[2], f[3]),
				Comparator.comparing(News::date).thenComparingLong(News::id).reversed());
		if (news.stream().map(News::id).distinct().count() != news.size()) throw new IllegalStateException("news.txt: duplicate _id");
		return news;
	}

	/** Reads data/<file>: one record a line, fields separated by '|' (the last takes the rest), '#' lines are comments. */
	private <T> List<T> load(String file, int fields, Function<String[], T> parse, Comparator<T> order) throws IOException {
		Path f = dataDir.toPath().resolve(file);
		List<T> out = new ArrayList<>();
		if (!Files.exists(f)) return out;
		List<String> lines = Files.readAllLines(f, UTF_8);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).strip();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] parts = line.split("\\|", fields);
			try {
				if (parts.length != fields) throw new IllegalArgumentException("expected " + fields + " fields separated by '|'");
				out.add(parse.apply(Arrays.stream(parts).map(String::strip).toArray(String[]::new)));
			} catch (RuntimeException e) {
				throw new IllegalStateException(file + " line " + (i + 1) + ": " + e.getMessage(), e);
			}
		}
		out.sort(order);
		return out;
	}

	static String stamp(String date) {
		return LocalDateTime.parse(date, STAMP).format(STAMP);
	}

	static Draw draw(String[] f) {
		int[] n = Arrays.stream(f[1].split(",")).map(String::strip).mapToInt(Integer::parseInt).toArray();
		if (n.length != 6 || Arrays.stream(n, 0, 5).distinct().count() != 5 || Arrays.stream(n, 0, 5).anyMatch(x -> x < 1 || x > 59)
				|| n[5] < 1 || n[5] > 35) throw new IllegalArgumentException("numbers must be five distinct 1..59 then one 1..35: " + f[1]);
		if (f[8].contains("|")) throw new IllegalArgumentException("too many fields");
		return new Draw(stamp(f[0]), n, f[2], Integer.parseInt(f[3]), new BigDecimal(f[4]), Integer.parseInt(f[5]),
				Integer.parseInt(f[6]), f[7], f[8]);
	}

	static String fields(Draw d) {
		return "\"numbers\":" + q(Arrays.stream(d.nums()).mapToObj(String::valueOf).collect(Collectors.joining(",")))
				+ ",\"jackpot_winners\":" + q(d.winners()) + ",\"estimated_jackpot\":" + d.jackpot()
				+ ",\"cash_value\":" + d.cash().toPlainString() + ",\"number_of_winners\":" + d.count()
				+ ",\"non_jackpot_prizes\":" + d.prizes() + ",\"match52ml\":" + q(d.m52()) + ",\"match51ml\":" + q(d.m51())
				+ ",\"date\":" + q(d.date());
	}

	static Map<String, String> params(String raw) {
		Map<String, String> m = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) m.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return m;
	}

	static String decode(String s) {
		return arg(s, v -> URLDecoder.decode(v, UTF_8), "URL-encoded query parameters");
	}

	static <T> T arg(String value, Function<String, T> parse, String expected) {
		try {
			return parse.apply(value.strip());
		} catch (RuntimeException e) {
			throw new BadRequest("Expected " + expected + ", got: " + value);
		}
	}

	/** {"success":1,"info":[...]} or, with no items, {"success":0,"message":"No ... found"}. */
	static <T> Reply info(List<T> items, String what, Function<T, String> f) {
		if (items.isEmpty()) return none(what);
		return json(200, "{\"success\":1,\"info\":[" + items.stream().map(f).collect(Collectors.joining(",")) + "]}");
	}

	static Reply none(String what) {
		return json(200, "{\"success\":0,\"message\":\"No " + what + " found\"}");
	}

	static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		s.chars().forEach(c -> sb.append(c == '"' || c == '\\' ? "\\" + (char) c : c < 0x20 ? String.format("\\u%04x", c) : "" + (char) c));
		return sb.append('"').toString();
	}

	static String h(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Reply json(int status, String body) {
		return new Reply(status, JSON, body.getBytes(UTF_8));
	}

	static Reply page(int status, String title, String body) {
		return new Reply(status, HTML, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + h(title)
				+ "</title><style>td{width:3em;text-align:center;border:1px solid #ccc;padding:4px}</style></head><body>"
				+ body + "</body></html>\n").getBytes(UTF_8));
	}

	static Reply notFound(String path) {
		return page(404, "Not found", "<h1>Not found</h1><p>" + h(String.valueOf(path)) + " is not served by the draw feed stand-in.</p>");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File dir = new File(args.length > 1 ? args[1] : "stubs/drawfeed/data");
		if (!dir.isDirectory()) throw new FileNotFoundException("No data directory at " + dir.getAbsolutePath());
		int bound = new DrawFeedServer(dir).start(port);
		System.out.println("Draw feed stand-in on 127.0.0.1:" + bound + ", data from " + dir.getAbsolutePath()
				+ "\nPoint the app's JVM at it: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + bound);
		System.out.println("e.g. curl -x http://127.0.0.1:" + bound + " " + SITE + "draws.php");
	}
}
