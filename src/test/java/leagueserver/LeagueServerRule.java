package leagueserver;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.solrotix.espnfantasylm.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the league-server stand-in for a test, at the port bootstrap_url names, on a copy of its
 * league folder that the test may change with {@link #with}.
 */
public class LeagueServerRule extends ExternalResource {

	private File mFolder;
	private LeagueServer mServer;

	@Override
	protected void before() throws Throwable {
		// Each test gets its own copy, so files written by with never reach the shared league
		// folder or another test.
		mFolder = Files.createTempDirectory("league").toFile();
		Path source = LeagueServer.LEAGUE.toPath();
		try (Stream<Path> files = Files.walk(source)) {
			// Files.walk gives a folder before its contents, so each copy's parent exists before a
			// file lands in it.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = mFolder.toPath().resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(file, copy);
				}
			}
		}
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.bootstrap_url)).getPort();
		mServer = new LeagueServer(mFolder, port).start();
	}

	@Override
	protected void after() {
		mServer.stop();
	}

	public LeagueServer server() {
		return mServer;
	}

	/** The stand-in league's document at this path. */
	public static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(LeagueServer.LEAGUE, path).toPath()), "UTF-8");
	}

	/** Serves this content at the path from now on. */
	public LeagueServerRule with(String path, String content) throws IOException {
		File file = new File(mFolder, path);
		// Lets a path name folders the league lacks.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return this;
	}

	/**
	 * Lets background work and the main looper (its clock moving on 100 ms a turn) run until the
	 * condition holds; fails after ten seconds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// 500 turns of 20 ms sleep make the ten seconds, while the looper's clock moves 500 × 100
		// ms = 50 s.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
