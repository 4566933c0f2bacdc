package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import java.io.InputStream;
import java.util.Vector;
import app.obrora.CanvasPainter;
import wrapper.midp.lcdui.Display;
import wrapper.midp.midlet.AppMidlet;

public final class GameCanvas extends wrapper.midp.lcdui.GameCanvas implements GameConstants, Runnable
{
	private static byte[][] packEntries;
	public static int entityIdBase;
	public static int lastScreenId;
	public static Sprite[] sprites;
	public static AnimationPlayer yesButtonAnim;
	public static AnimationPlayer noButtonAnim;
	public static Entity[] entities;
	public static int cameraX;
	public static int pendingActionStep;
	public static int optionCount;
	public static int maxOptions;
	public static int dialogResult;
	public static boolean stateChanged;
	public static int dialogType;
	public static int previousState;
	public static int currentState;
	public static short[] textLayout;
	static byte[] previousKeyStates;
	static byte[] keyStates;
	public static boolean stateChangePending;
	public static int menuCursor;
	public static int firstOptionId;
	public static int pendingAction;
	public static int musicTrack;
	public static int[] activeTable;
	public static int stateTime;
	public static int returnState;
	public static int textLineHeight;
	static short[] spriteLoadFlags;
	public static int nextState;
	public static int stateFrames;
	public static int entityCount;
	public static boolean dialogClosed;
	public static boolean dialogVisible;
	public static int cameraY;
	public static String dialogText;
	public static boolean clueFound;
	private static int[] entrySizes;
	public static boolean resumeMusic;
	public static boolean dialogCancelable;
	public static int languageIndex;
	public static int dialogState;
	public static boolean puzzleSolved;
	static int frameDelta;
	static byte[] spriteLoadMode;
	static boolean hintShown;
	private static int totalBytesRead;
	private static int cameraMaxX;
	private static int cameraMaxY;
	static int runState;
	private static int totalTime;
	private static int frameCount;
	private static int redrawTimer;
	public static boolean dialogDirty;
	static boolean paused;
	private static boolean fullRedraw;
	public static boolean inputBlocked;
	private static boolean painting;
	private static AppMidlet midlet;
	private static InputStream packStream;
	private static long currentTime;
	private static long lastFrameTime;
	private static byte[][] dataCache;
	public static int dialogId;
	public static int selectedButton;
	public static int textHeight;
	public static CanvasPainter graphics = null;
	private static CanvasPainter screenGraphics = null;
	private static int frameInterval = 66;
	private static int fixedSleep = -1;
	static int keyCount = 24;
	public static int rightSoftKey;
	public static int leftSoftKey;
	public static boolean softKeysVisible;
	public static final int[] defaultTable;
	private static int[] cancelTable;
	private static int[] closeTable;
	static boolean helpOpen;
	static boolean keyConsumed;
	static boolean hintPending;
	static boolean tutorialActive;
	static boolean tutorialPending;
	static int hintTimer;
	public static boolean pointerMovedFrame;
	public static boolean pointerReleasedFrame;
	public static boolean pointerPressedFrame;
	public static boolean pointerHeld;
	public static boolean pointerUp;
	public static boolean pointerDown;
	public static boolean yesButtonActive;
	public static boolean noButtonActive;
	private static Vector pointerListeners;
	static PointerTarget pointerTarget;
	public static boolean pointerDragging;
	static int pointerX;
	static int pointerY;
	static int dragX;
	static int dragY;
	static boolean cutsceneActive;
	static int cutsceneStep;
	public static int dialogSkin;
	public static long idleTime;
	private long frameStart;

	/**
	 * Applies the result chosen in the dialog and closes it.
	 */
	private static boolean updateDialog() {
		boolean handled = false;
		// Any nonzero result forces the close path below. Result 4 returns to returnState, 1 goes
		// to state 4, 2 keeps the dialog shown, and 3 hides it.
		if (dialogResult != 0) {
			dialogState = -1;
		}
		if (dialogState < 0) {
			if (currentState != 15) {
				dialogDirty = true;
			}
			dialogState = 0;
			if (dialogResult == 4) {
				changeState(returnState);
			} else if (dialogResult == 1) {
				changeState(4);
			} else if (dialogResult == 2) {
				dialogVisible = true;
				dialogState = 1;
			} else if (dialogResult == 3) {
				if (currentState == 15) {
					if (dialogId == 98 && selectedButton == 0) {
						if (lastScreenId == 102) {
							Game.resetProgress();
						}
						if (tutorialActive) {
							tutorialActive = false;
						}
						if (tutorialPending) {
							tutorialPending = false;
						}
						cutsceneActive = false;
						cutsceneStep = 0;
						hintShown = false;
						hintPending = false;
						hintTimer = 0;
						activeTable = defaultTable;
						returnState = 6;
						changeState(4);
					} else if (dialogId == 39 && selectedButton == 0) {
						// A negative runState makes the next run() call tear down the midlet.
						runState = -1;
					}
				} else if (currentState == 10 && dialogId == 89 && selectedButton == 1) {
					clearTouchAreas();
					addTouchArea(0, 0, 240, 320, 213);
					// Option rows are centred around y = 180. For example, 3 options give top =
					// 129 and rows at y = 129, 174 and 219, each 28 high and 45 apart.
					int top = 180 - Math.min(optionCount, maxOptions) * 17;
					for (int option = 0; option < Math.min(optionCount, maxOptions); option++) {
						addTouchArea(20, option * 45 + top, 200, 28, firstOptionId + option);
					}
					addTouchArea(0, 280, 67, 40, 202);
				}
				dialogVisible = false;
				dialogState = 1;
			}
			dialogResult = 0;
			handled = true;
		}
		return handled;
	}

	static final int clipWidthOf(CanvasPainter painter) {
		return painter.getClipWidth();
	}

	private static void loadEntrySize(String pack, int index) {
		if (entrySizes != null && packEntries != null) {
			openPack(pack);
			seekEntry(index);
			entrySizes[index] = readInt(packStream);
			closePack();
			registerEntrySize(entrySizes[index]);
		}
	}

	/**
	 * Reads up to length bytes from the open pack; stops quietly on a read error.
	 */
	private static int readFully(byte[] buffer, int length) {
		int offset = 0;
		int remaining = length;
		while (remaining > 0) {
			try {
				int read = packStream.read(buffer, offset, remaining);
				remaining -= read;
				offset += read;
			} catch (Exception e) {
				break;
			}
		}
		totalBytesRead += length;
		return length;
	}

	static final void drawScreenRect(int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}

	static final int clipYOf(CanvasPainter painter) {
		return painter.getClipY();
	}

	/**
	 * Replaces every "$$" in the text with the given value.
	 */
	private static String replaceDoubleDollar(String text, String value) {
		int start = 0;
		// 36 is '$'. A single '$', or a '$' at the very end, is kept as is. Text without '$' is
		// returned unchanged. For example, "a$$b" with value "7" gives "a7b".
		if (text.indexOf(36) >= 0) {
			String result = "";
			int pos = 0;
			do {
				pos = text.indexOf(36, pos);
				if (pos >= 0 && pos != text.length() - 1) {
					if (text.charAt(pos + 1) == '$') {
						String prefix = new StringBuffer().append(result).append(text.substring(start, pos)).toString();
						result = new StringBuffer().append(prefix).append(value).toString();
						start = pos + 2;
						pos = start;
					} else {
						pos++;
					}
				} else {
					result = new StringBuffer().append(result).append(text.substring(start)).toString();
					pos = -1;
				}
			} while (pos >= 0);
			text = result;
		}
		return text;
	}

	/**
	 * Replaces "%s" followed by a digit with the argument of that index.
	 */
	private static String formatArgument(String text, String argument) {
		int start = 0;
		String[] arguments = {argument};
		String result = "";
		// 37 is '%'. "%s0" is replaced by the argument, for example "Score %s0!" becomes "Score
		// 12!". A '%' or "%s" that isn't followed by a digit is kept.
		if (text.indexOf(37) >= 0) {
			int pos = 0;
			do {
				int indexOf = text.indexOf(37, pos);
				if (indexOf >= 0 && indexOf != text.length() - 1) {
					if (text.charAt(indexOf + 1) == 's') {
						int argIndex;
						if (indexOf + 2 < text.length()) {
							argIndex = text.charAt(indexOf + 2) - 48;
						} else {
							argIndex = -1;
						}
						if (argIndex >= 0 && argIndex <= 9) {
							String prefix = new StringBuffer().append(result).append(text.substring(start, indexOf)).toString();
							result = new StringBuffer().append(prefix).append(arguments[argIndex]).toString();
							start = indexOf + 3;
							pos = start;
						} else {
							pos = indexOf + 1;
						}
					} else {
						pos = indexOf + 1;
					}
				} else {
					result = new StringBuffer().append(result).append(text.substring(start)).toString();
					pos = -1;
				}
			} while (pos >= 0);
			text = result;
		}
		return text;
	}

	static final void fillScreenRect(int x, int y, int width, int height) {
		fillRect(graphics, x, y, width, height);
	}

	static final int clipXOf(CanvasPainter painter) {
		return painter.getClipX();
	}

	/**
	 * Centres the camera on the given position, kept inside the level bounds.
	 */
	static void centerCamera(int posX, int posY) {
		cameraX = toPixels(posX);
		cameraY = toPixels(posY);
		// toPixels comes first, then the half-screen offsets (120, 160) turn the centre into a
		// top-left corner, which is clamped to 0..cameraMax.
		cameraX -= 120;
		cameraY -= 160;
		cameraX = clamp(cameraX, 0, cameraMaxX);
		cameraY = clamp(cameraY, 0, cameraMaxY);
	}

	static final boolean isGraphicsSet(CanvasPainter painter) {
		return painter != null;
	}

	/**
	 * Marks a sprite for loading in the given mode unless it is already loaded with the needed flags.
	 */
	private static void requestSprite(int index, int flags, int mode, int extraFlags) {
		if (mode == 0) {
			// Mode 0 skips the request only when the sprite is loaded and already carries every
			// requested flag and every extra bit.
			boolean missingFlags = (~getSpriteFlags(index) & flags) != 0;
			boolean missingExtra = (~(spriteLoadMode[index] & ~7) & extraFlags) != 0;
			if (sprites[index] != null && !missingFlags && !missingExtra) {
				return;
			}
		} else if (mode == 1) {
			// Mode 1 cancels a pending mode-0 request. If the sprite isn't loaded, there is
			// nothing more to do.
			if ((spriteLoadMode[index] & 1) != 0) {
				spriteLoadMode[index] = 0;
			}
			if (sprites[index] == null) {
				return;
			}
		}
		// The low three bits hold the mode bit (1 << mode) and the higher bits hold extraFlags,
		// which is why the check above masks with ~7.
		spriteLoadMode[index] = (byte) (1 << mode | extraFlags);
		spriteLoadFlags[index] = (short) flags;
	}

	public static Entity spawnEntity(int type, int spriteIndex, int posX, int posY) {
		Entity entity = new Entity();
		// The id comes from the slot index before entityCount is incremented. The entities array
		// must have a free slot. A spriteIndex of -1 creates the entity without an animation.
		entity.id = entityIdBase + entityCount;
		entities[entityCount++] = entity;
		entity.type = type;
		if (spriteIndex != -1) {
			entity.animation = new AnimationPlayer(sprites[spriteIndex], toPixels(posX), toPixels(posY));
		}
		entity.addFlags(1024);
		entity.posX = posX;
		entity.posY = posY;
		if (entity.type == 300) {
			Entity.setBehavior(entity, 3);
		} else if (entity.type == 301) {
			Entity.setBehavior(entity, 4);
		} else {
			Entity.setBehavior(entity, 1);
		}
		return entity;
	}

	@Override
	protected final void pointerPressed(int pointerX, int pointerY) {
		GameCanvas.pointerX = pointerX;
		GameCanvas.pointerY = pointerY;
		pointerHeld = false;
		pointerUp = false;
		pointerDragging = false;
		pointerDown = true;
		requestRedraw();
		pointerTarget = null;
		for (int i = pointerListeners.size() - 1; i >= 0; i--) {
			pointerListeners.elementAt(i);
		}
	}

	@Override
	protected final void pointerDragged(int dragX, int dragY) {
		pointerDown = false;
		pointerUp = false;
		pointerDragging = true;
		GameCanvas.dragX = dragX;
		GameCanvas.dragY = dragY;
		pointerX = dragX;
		pointerY = dragY;
		requestRedraw();
		for (int i = pointerListeners.size() - 1; i >= 0; i--) {
			pointerListeners.elementAt(i);
		}
	}

	@Override
	protected final void pointerReleased(int pointerX, int pointerY) {
		pointerDown = false;
		pointerUp = true;
		requestRedraw();
		GameCanvas.pointerX = pointerX;
		GameCanvas.pointerY = pointerY;
		for (int i = pointerListeners.size() - 1; i >= 0; i--) {
			pointerListeners.elementAt(i);
		}
	}

	@Override
	protected final void keyPressed(int keyCode) {
		byte key = keyIndex(keyCode);
		// Only a key at 0 or below is counted, so repeated press events for a held key don't
		// restart its count. A release mark is cleared first, so a new press always starts at 1.
		if (keyStates != null && keyStates[key] <= 0) {
			if (keyStates[key] < 0) {
				keyStates[key] = 0;
			}
			if (keyStates[key] < 126) {
				keyStates[key]++;
			}
		}
	}

	@Override
	protected final void keyReleased(int keyCode) {
		byte key = keyIndex(keyCode);
		if (GameCanvas.keyStates != null && GameCanvas.keyStates[key] > 0) {
			// a negative count marks a key released since the last frame
			byte[] keyStates = GameCanvas.keyStates;
			keyStates[key] = (byte) -keyStates[key];
		}
	}

	protected final void resumeIfPaused() {
		if (paused) {
			// All time bases are reset to now, so the first frame after a pause doesn't count the
			// paused time as frameDelta.
			long currentTimeMillis = System.currentTimeMillis();
			currentTime = currentTimeMillis;
			lastFrameTime = currentTimeMillis;
			frameStart = currentTimeMillis;
			paused = false;
			gb();
			fullRedraw = true;
			if (!painting) {
				serviceRepaints();
			}
			requestRedraw();
		}
	}

	@Override
	public final void hideNotify() {
		if (isGameRunning()) {
			resetKeys();
			if (musicTrack >= 0) {
				resumeMusic = true;
			}
		}
		// Animations are paused only on the first hide, and resumeIfPaused undoes the paused flag.
		if (!paused) {
			paused = true;
			AnimationPlayer.pauseAll();
		}
		handleEvent(5);
	}

	@Override
	public final void showNotify() {
		resetKeys();
		if (musicTrack >= 0) {
			resumeMusic = true;
		}
		resumeIfPaused();
		keyPressed(0);
		handleEvent(4);
		if (resumeMusic && currentState != 15 && currentState != 4 && Game.mode != 2 && (musicTrack < 10 || musicTrack > 14 || Game.subState != 0)) {
			playMusic(musicTrack, true);
		}
		keyConsumed = false;
		// The default button in state 3 is 0. Every other state defaults to 1.
		if (currentState == 3) {
			selectedButton = 0;
		} else {
			selectedButton = 1;
		}
		if (helpOpen) {
			Hud.state = 2;
		}
		Game.paused = false;
		Game.needsRedraw = true;
		Game.refreshHud = true;
	}

	@Override
	public final void paint(CanvasPainter screenGraphics) {
		// The painting flag stops re-entrant paint calls. An exception during drawing sets
		// runState to -1, which ends the app on the next run().
		if (!paused && !painting) {
			painting = true;
			// Ages each key count once per frame: a negative count (released) drops to 0 and a
			// positive count grows up to 126, staying inside the byte range. Keys from index 18 up
			// are negated right after the increment, so they read as pressed for a single frame
			// only.
			for (int i = 0; i < keyCount; i++) {
				previousKeyStates[i] = GameCanvas.keyStates[i];
				if (GameCanvas.keyStates[i] != 0) {
					if (GameCanvas.keyStates[i] < 0) {
						GameCanvas.keyStates[i] = 0;
					} else if (GameCanvas.keyStates[i] < 126) {
						GameCanvas.keyStates[i]++;
						if (i >= 18) {
							byte[] keyStates = GameCanvas.keyStates;
							keyStates[i] = (byte) -keyStates[i];
						}
					}
				}
			}
			if (redrawTimer > 0) {
				// A redrawTimer of Integer.MAX_VALUE never counts down and keeps redraws requested
				// indefinitely.
				if (redrawTimer != Integer.MAX_VALUE) {
					redrawTimer -= frameDelta;
				}
				requestRedraw();
			}
			currentTime = System.currentTimeMillis();
			// frameDelta is clamped to 0..1000 ms, so a clock step backwards or a long stall can't
			// make timers run in reverse or jump far ahead.
			frameDelta = (int) (currentTime - lastFrameTime);
			if (frameDelta < 0) {
				frameDelta = 0;
			}
			if (frameDelta > 1000) {
				frameDelta = 1000;
			}
			lastFrameTime = currentTime;
			totalTime += frameDelta;
			frameCount++;
			try {
				GameCanvas.screenGraphics = screenGraphics;
				graphics = screenGraphics;
				if (getPressedKey() > 0) {
					idleTime = 0L;
				}
				if (dialogVisible) {
					if (dialogDirty || fullRedraw) {
						handleEvent(2);
						dialogDirty = false;
					}
					// The box is centred vertically on y = 160. For example, textHeight 40 gives
					// boxHeight 72 and a top edge at y = 124.
					int boxHeight = textHeight + 32;
					if (sprites[124] == null) {
						// Language indexes above 6 share skins three places lower. For example,
						// languageIndex 8 loads skin 5, which is sprite 129.
						dialogSkin = languageIndex > 6 ? languageIndex - 3 : languageIndex;
						openPack("/6");
						sprites[124] = loadSprite(dialogSkin + 124, 1, true, false);
						closePack();
					}
					if (dialogType == 0) {
						if (currentState != 13) {
							setDrawColor(-1);
							fillTranslucentRect(graphics, 15, 160 - (boxHeight >> 1), 210, boxHeight);
							graphics.setColor(-1);
							drawScreenRect(15, 160 - (boxHeight >> 1), 210, boxHeight);
						}
						textLayout = sprites[141].wrapText(dialogText, 220);
						sprites[141].letterSpacing = 10;
						sprites[141].drawWrappedText(graphics, dialogText, textLayout, 120, 160, 999, 3);
						sprites[141].resetSpacing();
					} else if (dialogType == 1) {
						int frameHeight = boxHeight + 102;
						if (sprites[124] != null) {
							sprites[124].paintFrame(graphics, 1, 0, 0, 0);
						}
						sprites[137].paintFrame(graphics, 14, 120, 160 - (frameHeight >> 1) - 35, 0);
						int textY = 160 - (frameHeight >> 1) + 16 + (textHeight >> 1);
						textLayout = sprites[141].wrapText(dialogText, 220);
						sprites[141].letterSpacing = 10;
						sprites[141].drawWrappedText(graphics, dialogText, textLayout, 120, textY, 999, 3);
						sprites[141].resetSpacing();
						int bottomY = textY + ((textHeight >> 1) + 16 + 35);
						// the selected button blinks
						int yesFrame = selectedButton == 0 ? (System.currentTimeMillis() & 0x200L) != 0L ? 151 : 150 : 150;
						sprites[0].paintFrame(graphics, yesFrame, 65, 160, 0);
						if (yesButtonActive && yesButtonAnim != null) {
							yesButtonAnim.draw();
						}
						int noFrame = selectedButton == 1 ? (System.currentTimeMillis() & 0x200L) != 0L ? 153 : 152 : 152;
						sprites[0].paintFrame(graphics, noFrame, 131, 160, 0);
						if (noButtonActive && noButtonAnim != null) {
							noButtonAnim.draw();
						}
						sprites[137].paintFrame(graphics, 15, 120, (frameHeight >> 1) + bottomY - 10, 0);
					}
					// The caller's soft keys are saved and restored after painting, so the
					// dialog's soft keys apply only while it is drawn.
					int rightSoftKey = GameCanvas.rightSoftKey;
					int leftSoftKey = GameCanvas.leftSoftKey;
					boolean softKeysVisible = GameCanvas.softKeysVisible;
					if (dialogType == 1) {
						if (dialogCancelable) {
							setSoftKeys(2, 0, true);
						} else {
							setSoftKeys(-1, 0, true);
						}
					} else {
						setSoftKeys(-1, 1, true);
					}
					paintSoftKeys();
					setSoftKeys(leftSoftKey, rightSoftKey, softKeysVisible);
				} else {
					handleEvent(2);
					paintSoftKeys();
				}
			} catch (Exception e) {
				runState = -1;
			}
			painting = false;
		}
	}

	@Override
	public final void run() {
		try {
			painting = false;
			if (runState >= 0) {
				if (!paused) {
					serviceRepaints();
					// Pointer edges are latched once per frame. Clearing pointerDown afterwards
					// makes a press show up in only one frame.
					pointerPressedFrame = pointerDown;
					pointerMovedFrame = false;
					pointerReleasedFrame = pointerUp;
					pointerDown = false;
					// Order matters: handleEvent(3) still sees the old currentState, and only then
					// does nextState take over. The entry event handleEvent(0) runs afterwards
					// with stateFrames and stateTime already at 0.
					if (stateChangePending) {
						handleEvent(3);
						stateChangePending = false;
						stateChanged = true;
						previousState = currentState;
						currentState = nextState;
						nextState = -1;
					}
					if (stateChanged) {
						stateChanged = false;
						stateFrames = 0;
						stateTime = 0;
						handleEvent(0);
					}
					if (dialogVisible) {
						if (!inputBlocked) {
							int key = getPressedKey();
							// In a yes/no dialog these keys toggle selectedButton between 0 and 1.
							if (dialogType == 1 && (key == 10 || key == 3 || key == 12 || key == 4)) {
								selectedButton = (selectedButton + 1) % 2;
								dialogDirty = true;
								startFeedback(1, 60, false);
							}
							// menuCursor is saved here and restored after updateDialog, so keys
							// handled by the dialog leave the menu cursor where it was.
							int menuCursor = GameCanvas.menuCursor;
							if (key == 18 || key == 5 || key == 11) {
								if (dialogId != 28) {
									playSound(17);
								}
								switch (currentState) {
									case 3:
										addTouchArea(0, 0, 240, 320, 0);
										break;
									case 10:
										applyTable(2, closeTable, 4);
										if (!puzzleSolved && !clueFound) {
											setFlag(86, false);
										} else {
											pendingAction = 2;
											pendingActionStep = 0;
										}
										setSoftKeys(2, 0, false);
										break;
									default:
										break;
								}
								if (yesButtonActive) {
									yesButtonActive = false;
									yesButtonAnim = null;
								} else if (noButtonActive) {
									noButtonActive = false;
									noButtonAnim = null;
								}
								dialogResult = 3;
								dialogClosed = true;
							}
							if (dialogText.endsWith(getString(92))) {
								applyTable(0, cancelTable, 3);
								if (!puzzleSolved) {
									setFlag(95, true);
								}
								if (!clueFound) {
									setFlag(70, true);
								}
								setFlag(122, true);
								setFlag(97, true);
								switch (currentState) {
									case 3:
										addTouchArea(0, 0, 240, 320, 0);
										break;
									default:
										break;
								}
								dialogResult = 3;
								dialogClosed = true;
							}
							// Cancelling sets selectedButton to 2, so neither the yes branch nor
							// the no branch of updateDialog matches.
							if (dialogType == 1 && dialogCancelable && key == 19) {
								dialogClosed = true;
								dialogResult = 3;
								playSound(18);
								selectedButton = 2;
							}
							updateDialog();
							GameCanvas.menuCursor = menuCursor;
						}
						if (!dialogVisible) {
							requestRedraw();
							handleEvent(1);
						}
					} else {
						handleEvent(1);
					}
					stateFrames++;
					stateTime += frameDelta;
					AnimationPlayer.updateAll();
					fullRedraw = false;
					long currentTimeMillis = System.currentTimeMillis();
					frameStart = Math.min(frameStart, currentTimeMillis);
					if (fixedSleep >= 0) {
						if (fixedSleep == 0) {
							Thread.yield();
						} else {
							Thread.sleep(fixedSleep);
						}
					} else {
						// Sleeps for the rest of the frameInterval budget, and always at least 1
						// ms. For example, with the 66 ms interval a 20 ms frame sleeps 46 ms. A
						// fixedSleep of 0 or more overrides this: 0 yields and a positive value
						// sleeps that long.
						Thread.sleep(Math.max(1L, frameInterval - (currentTimeMillis - frameStart)));
					}
					frameStart = System.currentTimeMillis();
				} else {
					frameStart = Math.min(frameStart, System.currentTimeMillis());
					Thread.sleep(1L);
				}
				// The loop reschedules itself each frame instead of looping on this thread. Once
				// runState is negative or an exception escapes, the key buffers and cache are
				// dropped and the midlet is destroyed.
				Display.callSerially((Runnable) this);
				return;
			}
		} catch (Exception e) {
			runState = -1;
		}
		previousKeyStates = null;
		keyStates = null;
		dataCache = null;
		midlet.notifyDestroyed();
	}
}
