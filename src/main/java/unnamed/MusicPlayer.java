/*
 * Single shared background-music player. play closes any current player, then opens the track from
 * the music archive if it is listed there and otherwise from a plain resource. It prefetches the
 * track and applies the volume, and start begins playback. volume is a 0–5 step scaled to
 * VolumeControl levels 0–100. loadPlayer prepares a separate pendingPlayer without touching the
 * current one. Exceptions while loading or playing are caught and ignored.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
	public ResourcePack musicArchive = new ResourcePack("/music.idx", "/music.pkg");
	public boolean enabled = true;
	public Player player;
	/**
	 * Created lazily by getInstance, which is synchronized so concurrent callers get the same
	 * object.
	 */
	private static MusicPlayer instance;
	public int volume = 3;

	/**
	 * Taken from the player built in play; before that, setVolume only stores the step.
	 */
	private VolumeControl volumeControl = null;
	public boolean volumeLowered;
	public int savedVolume;
	public Player pendingPlayer;
	public String currentTrackName = "";
	public boolean playing;

	private MusicPlayer() {
	}

	public static synchronized MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	public final int getState() {
		// -100 means no player, distinct from every Player state constant.
		return player != null ? player.getState() : -100;
	}

	public final void volumeUp() {
		// Steps wrap around: up from 5 goes to 0, and volumeDown goes from 0 to 5.
		if (volume < 5) {
			volume++;
		}
		else {
			volume = 0;
		}
		setVolume(volume);
	}

	public final void volumeDown() {
		if (volume > 0) {
			volume--;
		}
		else {
			volume = 5;
		}
		setVolume(volume);
	}

	public final void setVolume(int volume) {
		this.volume = volume;
		if (volumeControl != null) {
			// Each step is 20 percent, e.g. step 3 gives level 60.
			volumeControl.setLevel(volume * 20);
		}
	}

	public final void loadPlayer(String fileName) {
		try {
			DataInputStream inputStream;
			if (musicArchive.contains(fileName)) {
				inputStream = musicArchive.openStream(fileName);
			}
			else {
				inputStream = GameContext.resourceLoader.openDataStream("/" + fileName);
			}
			// The pending player is always created as MP3, whatever the file name.
			pendingPlayer = Manager.createPlayer(inputStream, "audio/mpeg");
			Thread.sleep(20L);
			pendingPlayer.prefetch();

			VolumeControl volCtrl = null;
			Control[] controls = ((Controllable) pendingPlayer).getControls();

			for (int i = 0; i < controls.length; i++) {
				if (controls[i] instanceof VolumeControl) {
					volCtrl = (VolumeControl) controls[i];
				}
			}
			volCtrl.setLevel(volume * 20);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Mp3 files always use audio/mpeg. Only non-mp3 names, or mp3 names containing piantou, update
	 * currentTrackName; the archive lookup below checks the requested file.
	 */
	public final void play(String fileName, String mediaType, int loopCount) {
		if (fileName.indexOf("mp3") != -1) {
			mediaType = "audio/mpeg";
			if (fileName.indexOf("piantou") != -1) {
				currentTrackName = fileName;
			}
		}
		else {
			currentTrackName = fileName;
		}
		if (enabled) {
			try {
				// The old player is stopped and closed before the new one is created, and playing
				// is cleared so start will run again.
				if (player != null) {
					player.stop();
					player.close();
					player = null;
					playing = false;
					Thread.sleep(50L);
				}
				System.gc();
				Thread.sleep(50L);

				DataInputStream inputStream;
				if (musicArchive.contains(fileName)) {
					inputStream = musicArchive.openStream(fileName);
				}
				else {
					inputStream = GameContext.resourceLoader.openDataStream("/" + fileName);
				}
				player = Manager.createPlayer(inputStream, mediaType);
				Thread.sleep(20L);
				player.prefetch();
				Thread.sleep(20L);

				Control[] controls = ((Controllable) player).getControls();
				for (int i = 0; i < controls.length; i++) {
					if (controls[i] instanceof VolumeControl) {
						volumeControl = (VolumeControl) controls[i];
					}
				}
				setVolume(volume);
			}
			catch (Exception ex) {
			}
		}
		// Loops the current player indefinitely (-1); when music is disabled, this applies to any
		// player kept from before.
		if (player != null) {
			player.setLoopCount(-1);
		}
	}

	public final void start() {
		if (!enabled) {
			return;
		}
		try {
			// The playing flag keeps start from calling player.start twice; stop and play clear
			// it.
			if (player != null && enabled && !playing) {
				Thread.sleep(30);
				player.start();
				playing = true;
			}
		}
		catch (Exception ex) {
		}
	}

	public final void stop() {
		try {
			// Drops the player entirely, so start does nothing until play loads a new one.
			if (player != null) {
				playing = false;
				player.stop();
				player.close();
				player = null;
			}
		}
		catch (Exception ex) {
		}
	}
}
