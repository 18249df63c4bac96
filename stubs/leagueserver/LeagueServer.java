/*
 * Stand-in for the league's feed server (a game's server, not rebuilt here): a small HTTP server
 * on 127.0.0.1 that answers GET and POST with the file of the folder it is given at the request's
 * path (JSON, XML, HTML, images; 404 when there is none), and records each request's method,
 * path, query and form body, so that a run or a test can read what the app sent. The folder
 * league/ beside this file holds one small league's documents.
 */
package leagueserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class LeagueServer {

	/** The documents of the stand-in's league, relative to the project's root. */
	public static final File LEAGUE = new File("stubs/leagueserver/league");

	/** One request as the server received it; query and body are as sent, null when absent. */
	public static class Request {
		public final String method;
		public final String path;
		public final String query;
		public final String body;

		Request(String method, String path, String query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + path + (query == null ? "" : "?" + query) + (body == null ? "" : " " + body);
		}
	}

	private final File mFolder;
	private final HttpServer mServer;
	private final List<Request> mRequests = new ArrayList<Request>();

	public LeagueServer(File folder, int port) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", this::handle);
	}

	public LeagueServer start() {
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The requests received so far, oldest first. */
	public List<Request> getRequests() {
		synchronized (mRequests) {
			return new ArrayList<Request>(mRequests);
		}
	}

	/** The requests received so far for this path. */
	public List<Request> getRequests(String path) {
		List<Request> found = new ArrayList<Request>();
		for (Request request : getRequests()) {
			if (request.path.equals(path)) {
				found.add(request);
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		synchronized (mRequests) {
			mRequests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
					body.length() == 0 ? null : body));
		}
		File file = new File(mFolder, path);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(mFolder.getCanonicalPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] content = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		exchange.sendResponseHeaders(200, content.length);
		OutputStream out = exchange.getResponseBody();
		out.write(content);
		out.close();
	}

	private static String contentType(String name) {
		if (name.endsWith(".json")) {
			return "application/json";
		} else if (name.endsWith(".xml")) {
			return "text/xml";
		} else if (name.endsWith(".html")) {
			return "text/html";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".jpg")) {
			return "image/jpeg";
		}
		return "text/plain";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Serves a folder on a port until the process ends: LeagueServer [folder] [port]. */
	public static void main(String[] args) throws IOException {
		File folder = args.length > 0 ? new File(args[0]) : LEAGUE;
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8642;
		new LeagueServer(folder, port).start();
		System.out.println("Serving " + folder + " on http://127.0.0.1:" + port + "/");
	}
}
