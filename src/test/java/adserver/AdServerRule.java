package adserver;

import java.io.IOException;
import java.net.URI;

import org.junit.rules.ExternalResource;

/**
 * Runs the ad-server stand-in for a test, at the port of the adsdk.server setting (pom.xml points
 * it at 127.0.0.1).
 */
public class AdServerRule extends ExternalResource {

	private AdServer mServer;

	@Override
	protected void before() throws IOException {
		// The port comes from the adsdk.server URI. A URI without a port gives -1.
		mServer = new AdServer(AdServer.ADS, URI.create(System.getProperty("adsdk.server")).getPort()).start();
	}

	@Override
	protected void after() {
		try {
			mServer.stop();
		} catch (IOException e) {
			// A failed stop fails the test instead of being dropped.
			throw new AssertionError(e);
		}
	}

	public AdServer server() {
		return mServer;
	}

	/** The requests received so far whose target holds this. */
	public int count(String part) {
		// This is a substring match: "/track/swipe-1" also counts a "/track/swipe-10" request.
		int count = 0;
		for (String request : mServer.getRequests()) {
			count += request.contains(part) ? 1 : 0;
		}
		return count;
	}
}
