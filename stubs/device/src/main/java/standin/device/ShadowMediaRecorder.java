/*
 * Stand-in for the phone's microphone behind android.media.MediaRecorder, as the chat's voice button records with it
 * (AMR-NB, 8000 Hz): between start and stop it hears silence, and stop writes what it heard to the output file, an
 * AMR file ("#!AMR\n", then one 12.2 kbit/s frame, a header byte and 31 bytes, for each 20 ms of the looper's clock).
 * The rest is Robolectric's own MediaRecorder shadow.
 */
package standin.device;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaRecorder.class)
public class ShadowMediaRecorder extends org.robolectric.shadows.ShadowMediaRecorder {

	private long started;

	@Override
	@Implementation
	protected void start() {
		super.start();
		started = SystemClock.uptimeMillis();
	}

	@Override
	@Implementation
	protected void stop() {
		super.stop();
		if (started == 0) {
			return; // not recording
		}
		long heard = SystemClock.uptimeMillis() - started;
		started = 0;
		// The file is written only at stop and holds silence, where MediaRecorder writes the
		// microphone's sound while recording.
		try (OutputStream out = new FileOutputStream(getOutputPath())) {
			out.write("#!AMR\n".getBytes("US-ASCII"));
			for (long frames = heard / 20; frames > 0; frames--) {
				out.write(7 << 3 | 0x04);
				out.write(new byte[31]);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
