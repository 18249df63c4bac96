/*
 * Stand-in for the ad SDK's ad server and CRBLM log server (ad services are not rebuilt here), which
 * in tests also answers the other library parts' requests (the Facebook-connect feed, a video
 * redirect): a small HTTP server on 127.0.0.1 that answers each request with the file of the folder
 * it is given at the request's path (404 when there is none; an ad request's ";" parameters name no
 * file), adds the header lines of the file's companion "<name>.headers" (a Location makes the answer
 * a 302 redirect), and records each request's target, so that a test can read the ad requests and
 * tracking pings. Unlike the JDK's HttpServer, it sends header names as the file spells them
 * ("Set-Cookie"). Its documents are beside this file.
 */
package adserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AdServer implements Runnable {

	/** The stand-in's documents, relative to the project's root. */
	public static final File ADS = new File("stubs/adserver");

	private final File mFolder;
	private final ServerSocket mSocket;
	private final List<String> mRequests = new ArrayList<String>();

	public AdServer(File folder, int port) throws IOException {
		mFolder = folder;
		mSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public AdServer start() {
		Thread thread = new Thread(this, "AdServer");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() throws IOException {
		mSocket.close();
	}

	/** The targets (path and query, as sent) of the requests received so far, oldest first. */
	public List<String> getRequests() {
		synchronized (mRequests) {
			return new ArrayList<String>(mRequests);
		}
	}

	@Override
	public void run() {
		while (!mSocket.isClosed()) {
			try (Socket socket = mSocket.accept()) {
				answer(socket);
			} catch (IOException e) {
				// The server was stopped, or the client went away.
			}
		}
	}

	private void answer(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		String target = in.readLine().split(" ")[1];
		for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
			// The request's headers are not needed.
		}
		synchronized (mRequests) {
			mRequests.add(target);
		}
		File file = new File(mFolder, URLDecoder.decode(target.split("[;?]")[0], "UTF-8"));
		String status = file.isFile() ? "200 OK" : "404 Not Found";
		byte[] content = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		StringBuilder head = new StringBuilder();
		File headers = new File(file.getPath() + ".headers");
		if (headers.isFile()) {
			for (String line : Files.readAllLines(headers.toPath())) {
				head.append(line).append("\r\n");
				status = line.startsWith("Location:") ? "302 Found" : status;
			}
		}
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n" + head
				+ "\r\n").getBytes("UTF-8"));
		out.write(content);
		out.flush();
	}

	/** Serves a folder on a port until the process ends: AdServer [folder] [port]. */
	public static void main(String[] args) throws IOException {
		File folder = args.length > 0 ? new File(args[0]) : ADS;
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8643;
		System.out.println("Serving " + folder + " on http://127.0.0.1:" + port + "/");
		new AdServer(folder, port).run();
	}
}
