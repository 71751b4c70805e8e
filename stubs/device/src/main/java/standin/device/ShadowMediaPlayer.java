/*
 * Stand-in for the phone's media player behind android.media.MediaPlayer, as the chat plays a voice message with it:
 * a file set by its path is an AMR file as the microphone's stand-in writes ("#!AMR\n", then a 32-byte frame for each
 * 20 ms), which plays for that long on the looper's clock and then tells its completion listener; a file of another
 * kind is one it doesn't know. It logs, under the tag "MediaPlayer", each file it takes with its length and each end
 * it plays to. The rest is Robolectric's own MediaPlayer shadow.
 */
package standin.device;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowMediaPlayer extends org.robolectric.shadows.ShadowMediaPlayer {

	@Override
	@Implementation
	protected void setDataSource(String path) throws IOException {
		// A URL, which MediaPlayer streams, fails here, since the path is read as a local file.
		byte[] amr = Files.readAllBytes(Paths.get(path));
		if (amr.length >= 6 && new String(amr, 0, 6, StandardCharsets.US_ASCII).equals("#!AMR\n")) {
			int millis = (amr.length - 6) / 32 * 20;
			addMediaInfo(DataSource.toDataSource(path), new MediaInfo(millis, 0));
			Log.i("MediaPlayer", "media player: " + path + ", " + millis + " ms");
		}
		super.setDataSource(path);
	}

	@Override
	public void invokeCompletionListener() {
		Log.i("MediaPlayer", "media player: played to its end");
		super.invokeCompletionListener();
	}
}
