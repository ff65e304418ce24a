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
final class Cursor
{
	/** Loop count used by the next refresh: -1 loops forever, 1 plays once. */
	static int moveDelay = -1;

	/** Sound level: 0 is off, 3 is on. */
	int count;
	/** Index of the loaded track. */
	int frame = -1;
	/** The loaded track's data; null until a track has been loaded. */
	InputStream frames;
	Player player;

	Cursor()
	{
	}

	/**
	 * Closes the current track and loads the given one, ready to start.
	 */
	void setFrame(int track)
	{
		close();
		try
		{
			frames = getClass().getResourceAsStream("/snd" + track + ".mid");
			if (frames == null)
				return;
			player = Manager.createPlayer(frames, "audio/midi");
			player.realize();
			player.prefetch();
		} catch (Throwable e)
		{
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
			if (player.getState() == Player.STARTED)
				player.stop();
			if (count > 0)
			{
				player.setLoopCount(moveDelay);
				VolumeControl volume =
					(VolumeControl) player.getControl("VolumeControl");
				if (volume != null)
					volume.setLevel(count * 100 / 3);
				player.start();
			}
		} catch (Throwable e)
		{
		}
	}

	/**
	 * Stops playback; the track stays loaded so refresh can start it again.
	 */
	void reset()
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
			if (frames != null)
				frames.close();
		} catch (Throwable e)
		{
		}
		player = null;
		frames = null;
	}
}
