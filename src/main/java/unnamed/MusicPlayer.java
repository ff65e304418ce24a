package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music player. One track is loaded at a time, from the MIDI resource "/snd<track>.mid".
 * Any failure to load or play is swallowed, so the game runs on without sound (for example on a
 * device or emulator with no audio output).
 */
final class MusicPlayer
{
	/** Loop count used by the next refresh: -1 loops forever, 1 plays once. */
	static int loopCount = -1;

	/** Sound level: 0 is off, 3 is on. */
	int soundLevel;
	/** Index of the loaded track. */
	int track = -1;
	/** The loaded track's data; null until a track has been loaded. */
	InputStream stream;
	Player player;

	MusicPlayer()
	{
	}

	/**
	 * Closes the current track and loads the given one, ready to start.
	 */
	void loadTrack(int track)
	{
		// Close first so only one player and one stream are ever held; loading again replaces the
		// previous track.
		close();
		try
		{
			stream = getClass().getResourceAsStream("/snd" + track + ".mid");
			// A missing resource leaves player null, so refresh and stop then do nothing.
			if (stream == null)
				return;
			player = Manager.createPlayer(stream, "audio/midi");
			player.realize();
			// Realize and prefetch now so that a later start has less to do.
			player.prefetch();
		} catch (Throwable e)
		{
			// On any failure drop both, so a half-built player is never kept.
			close();
		}
	}

	/**
	 * Starts the loaded track with the current loop count and level when sound is on, and stops it
	 * when sound is off.
	 */
	void refresh()
	{
		if (player == null)
			return;
		try
		{
			// Stop first: setLoopCount is not allowed on a started player, and a refresh with
			// sound off must silence it.
			if (player.getState() == Player.STARTED)
				player.stop();
			if (soundLevel > 0)
			{
				player.setLoopCount(loopCount);
				VolumeControl volume =
					(VolumeControl) player.getControl("VolumeControl");
				if (volume != null)
					volume.setLevel(soundLevel * 100 / 3);
				player.start();
			}
		} catch (Throwable e)
		{
		}
	}

	/**
	 * Stops playback; the track stays loaded so refresh can start it again.
	 */
	void stop()
	{
		try
		{
			if (player != null && player.getState() == Player.STARTED)
				player.stop();
		} catch (Throwable e)
		{
		}
	}

	private void close()
	{
		try
		{
			if (player != null)
				player.close();
			if (stream != null)
				stream.close();
		} catch (Throwable e)
		{
		}
		player = null;
		stream = null;
	}
}
