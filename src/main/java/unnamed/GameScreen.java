/*
 * Runs the canvas together with one game thread. The constructor puts a ScreenHolder into
 * GameContext and starts run, which about every 100 ms repaints and updates the current screen,
 * then brings the music player in line with its enabled flag. initGame creates the shared services
 * in GameContext and then sets a LogoScreen. Key and pointer events go to the ScreenHolder unless
 * the game is paused. Once the pause page has been drawn, a key release or a tap only asks to
 * resume, and the loop clears the pause on its next frame.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameScreen extends Canvas implements Runnable {
	ScreenHolder screenManager = null;
	private boolean running = true;
	private boolean paused = false;
	private boolean pauseDrawn = false;
	private long lastPressTime = 0L;
	private long lastReleaseTime = 0L;
	/**
	 * Minimum gap between accepted pointer presses, and separately between accepted releases.
	 * Events closer together than this are dropped.
	 */
	private int inputDelayMs = 200;
	private boolean pauseRequested = false;
	/**
	 * Starts true. While it is true the loop leaves the music player alone, and nothing in this
	 * class clears it.
	 */
	public static boolean busy = true;
	/**
	 * Holds the frame's start time, then is reused for that frame's elapsed time.
	 */
	private long frameStartTime;

	public GameScreen() {
		this.setFullScreenMode(true);
		this.screenManager = new ScreenHolder();
		GameContext.screenManager = this.screenManager;
		Thread thread = new Thread(this);
		thread.start();
	}

	protected final void keyPressed(int keyCode) {
		// While the pause page is shown, presses are swallowed and only the release resumes. Key
		// code 0 still passes through.
		if (this.paused && this.pauseDrawn && keyCode != 0) {
			return;
		}
		this.screenManager.keyDown(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		if (this.paused && this.pauseDrawn && keyCode != 0) {
			this.repaintNow();
			this.pauseRequested = true;
			return;
		}
		this.screenManager.keyUp(keyCode);
	}

	protected final void pointerPressed(int x, int y) {
		if (this.paused && this.pauseDrawn && x != -1 && y != -1) {
			this.pauseRequested = true;
			return;
		}
		// A tap within inputDelayMs of the last accepted tap is ignored. The first tap always
		// passes because lastPressTime starts at 0.
		if (this.lastPressTime != 0L && System.currentTimeMillis() - this.lastPressTime < this.inputDelayMs) {
			return;
		}
		this.lastPressTime = System.currentTimeMillis();
		this.screenManager.pointerDown(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		if (this.lastReleaseTime != 0L && System.currentTimeMillis() - this.lastReleaseTime < this.inputDelayMs) {
			return;
		}
		this.lastReleaseTime = System.currentTimeMillis();
		this.screenManager.pointerUp(x, y);
	}

	public final void initGame() {
		GameContext.resourceLoader = new ResourceLoader();
		new FileStore();
		GameContext.animations = new AnimationArchive("anis.dat");
		GameContext.font = new BitmapFont();
		GameContext.imageCache = new ImageCache();
		GameContext.itemRegistry = new ItemRegistry();
		GameContext.missionTable = new MissionTable();
		GameContext.gameState = new GameState();
		GameContext.gameState.keys = new FrameKeys();
		GameContext.gameState.saveManager = new SaveManager();
		this.screenManager.setScreen(new LogoScreen());
	}

	protected final void paint(Graphics g) {
		if (!this.paused) {
			if (this.screenManager.screen != null) {
				this.screenManager.screen.paint(g);
			}
		} else {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xFFFFFF);
			// Anchor 17 is TOP|HCENTER, placed for a 240x320 screen. The first line sits one font
			// height plus 2 px above the second.
			g.drawString("\u6682\u505c", 120, 160 - BitmapFont.smallFont.getHeight() - 2, 17);
			g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 160, 17);
			// Marks the pause page as shown, so input stops reaching the screen and the loop stops
			// repainting.
			this.pauseDrawn = true;
		}
	}

	private void repaintNow() {
		this.repaint();
		// serviceRepaints finishes the pending paint before returning, so the screen update that
		// follows does not overlap a frame still being painted.
		this.serviceRepaints();
	}

	protected final void hideNotify() {
		this.pause();
	}

	protected final void showNotify() {
	}

	public final void stop() {
		this.running = false;
	}
	public final synchronized void run() {
		while (true) {
			// After stop, the loop stops the music and destroys the MIDlet from this thread.
			if (!this.running) {
				MusicPlayer.getInstance().stop();
				GameContext.midlet.destroyApp(false);
				GameContext.midlet.notifyDestroyed();
				return;
			}
			try {
				this.frameStartTime = System.currentTimeMillis();
				// On resume, the current track restarts only when music is enabled and busy is
				// false.
				if (this.pauseRequested && this.paused) {
					if (!busy && MusicPlayer.getInstance().enabled) {
						MusicPlayer.getInstance().play(MusicPlayer.getInstance().currentTrackName, "audio/midi", -1);
						MusicPlayer.getInstance().start();
					}
					this.paused = false;
					this.pauseDrawn = false;
				}
				if (!this.paused) {
					this.repaintNow();
					if (!busy) {
						// Enabled with no player creates and starts one. Enabled but not started
						// restarts it. Disabled with a player stops it.
						if (MusicPlayer.getInstance().enabled && MusicPlayer.getInstance().player == null) {
							MusicPlayer.getInstance().play(MusicPlayer.getInstance().currentTrackName, "audio/midi", -1);
							MusicPlayer.getInstance().start();
						} else if (MusicPlayer.getInstance().enabled && MusicPlayer.getInstance().getState() != Player.STARTED) {
							MusicPlayer.getInstance().playing = false;
							MusicPlayer.getInstance().start();
						} else if (!MusicPlayer.getInstance().enabled && MusicPlayer.getInstance().player != null) {
							MusicPlayer.getInstance().stop();
						}
						MusicPlayer player = MusicPlayer.getInstance();
						if (player.pendingPlayer != null) {
							// While the pending player is started the music volume is saved and
							// turned down to 1; once it is back to prefetched the saved volume is
							// restored.
							if (player.pendingPlayer.getState() == Player.PREFETCHED && player.volumeLowered) {
								player.setVolume(player.savedVolume);
								player.volumeLowered = false;
							} else if (player.pendingPlayer.getState() == Player.STARTED && !player.volumeLowered) {
								player.savedVolume = player.volume;
								player.volumeLowered = true;
								player.setVolume(1);
							}
						}
					}
					if (this.screenManager.screen != null) {
						this.screenManager.screen.update();
					}
				} else if (this.paused && !this.pauseDrawn) {
					this.repaintNow();
				}
				// cap the loop at one frame per 100 ms
				this.frameStartTime = System.currentTimeMillis() - this.frameStartTime;
				if (this.frameStartTime < 100L) {
					long sleepMs = 100L - this.frameStartTime;
					try {
						Thread.sleep(sleepMs);
					}
					catch (Exception exception) {
					}
				}
			}
			catch (Exception e) {
				// An exception in one frame is printed and the loop goes on to the next frame.
				e.printStackTrace();
			}
		}
	}

	public final void pause() {
		this.paused = true;
		// Any earlier resume request is dropped, so only input that arrives after the pause can
		// resume.
		this.pauseRequested = false;
		MusicPlayer.getInstance().stop();
	}
}
