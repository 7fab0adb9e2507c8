/*
 * Interprets a line-based script one line at a time, with `idleAction` as the driver. Each call to
 * `step` records the reader position, reads a line and hands it to `parserScript`, which tokenises
 * it with a `Lexer` and uses reflection to dispatch to the public method named after the first
 * token plus "Cmd". Every command returns a `Status`: CONTINUE keeps the loop reading, while the
 * WAIT_ states park the interpreter until a callback (`keyPressed`, `menuSelected`, `effectDone`,
 * `soundDone`) or a later idle call sets it back to CONTINUE. Labels, variables, overlaps, the
 * background and the last script name and position all live in the shared `Params` object. `load`
 * or `loadFile` has to run before the first `idleAction`, because `step` reads through
 * `scriptReader`, which is null until then.
 */
package mobi.galvorix.scripting.builtin;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mobi.galvorix.engine.Constants;
import mobi.galvorix.engine.Engine;
import mobi.galvorix.scripting.Action;
import mobi.galvorix.scripting.OverlapEntry;
import mobi.galvorix.scripting.Params;
import mobi.galvorix.scripting.builtin.avg.GameEffect;

public class ScriptAction implements Action {
	/**
	 * Both the value each command returns and the interpreter's current state; while it holds
	 * anything other than CONTINUE, WAIT_TIME_OUT or BREAK_GAME, idleAction does nothing and only
	 * a callback or setStatus moves it on.
	 */
	public enum Status {
		LOADING, END_GAME, BREAK_GAME, CONTINUE, WAIT_NEXT_IDLE, WAIT_KEY_PRESSED, WAIT_TIME_OUT, WAIT_MENU_DONE, WAIT_SYSTEM_REFRESH, WAIT_EFFECT_DONE, WAIT_SOUND_DONE
	}

	protected enum UpdateCode {
		UPDATE_NOW, UPDATE_OVERLAP, UPDATE_WIPE
	}

	/**
	 * Layer chosen by the first parameter of the load and clear commands, mapped from script words
	 * by getPosition.
	 */
	protected enum CgPosition {
		POSITION_BACK, POSITION_BACKONLY, POSITION_OVERLAP, POSITION_WORK
	}

	/**
	 * Set by the constructor and changed at run time by modeCmd.
	 */
	public enum ModeFlag {
		MODE_SYSTEM, MODE_SCENARIO
	}

	/**
	 * Created by loadFile and reused while the same file stays loaded.
	 */
	private ScriptReader scriptReader;
	private ModeFlag playMode;
	private BuiltinLooper looper;
	private Params params;
	/**
	 * Milliseconds, set by waitCmd and consumed by the WAIT_TIME_OUT branch of idleAction.
	 */
	private long waitTime;
	/**
	 * Shared between the idleAction loop and the callbacks, which only resume the interpreter when
	 * it is waiting for their specific event.
	 */
	private Status status;
	private boolean pressed;

	/**
	 * Starts in CONTINUE, but no reader exists yet, so load must run before idleAction.
	 */
	public ScriptAction(BuiltinLooper looper, Params params, ModeFlag playMode) {
		this.looper = looper;
		this.params = params;
		status = Status.CONTINUE;
		pressed = false;
		this.playMode = playMode;
	}

	/**
	 * Every error report in this class uses MSG_SHOW_ERROR_MESSAGE with a readable text.
	 */
	private void notifyMessage(int what, String message) {
		// Posts the message to the UI system's handler, so it is processed on that handler's
		// thread rather than inside the interpreter loop.
		Engine.getUISystem().getHandler().obtainMessage(what, message).sendToTarget();
	}

	public boolean load(String fileName, int position) {
		// The name is recorded before loading, so it is kept even when the load fails.
		params.setLastScript(fileName);
		if (loadFile(fileName, position)) {
			status = Status.CONTINUE;
			return true;
		} else {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Load script error!");
			return false;
		}
	}

	/**
	 * Position 0 means starting the file afresh, so labels recorded for the previous script are
	 * dropped; a nonzero position keeps them, as when resuming a saved point.
	 */
	public boolean loadFile(String fileName, int position) {
		if (position == 0) {
			params.getLabelMap().clear();
		}
		// The ".txt" suffix is appended here, so load("intro", 0) opens "intro.txt"; a reader for
		// the same file is reused and only repositioned.
		if (scriptReader == null || !scriptReader.getFileName().equals(fileName + ".txt")) {
			scriptReader = new ScriptReader(fileName + ".txt");
		}
		scriptReader.setPosition(position);
		return scriptReader.isOk();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void onKeyDown(int key) {

	}

	/**
	 * Returns false only when the interpreter is in BREAK_GAME, after posting the error with the
	 * current script line; every other state returns true.
	 */
	@Override
	public boolean idleAction() {
		// Do loop when it's continue
		if (status == Status.CONTINUE) {
			// Keep reading script and continue script until status not
			// conntinue
			do {
				// A single idle call can execute many lines: it runs until some command returns a
				// non-CONTINUE status.
				status = step();
			} while (status == Status.CONTINUE);
			// Error occured, break out the looper
			if (status == Status.BREAK_GAME) {
				notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "System error, script line: " + scriptReader.getLineNo());
				return false;
			} else {
				// Wait for next idle operation
				if (status == Status.WAIT_NEXT_IDLE) {
					// Yields for exactly one idle call, then resumes reading on the next one.
					status = Status.CONTINUE;
				} else if (status == Status.WAIT_EFFECT_DONE) {

					// Waiting for graphic effect holding idle operation
				}
			}
		} else {
			// Wait for the given time
			if (status == Status.WAIT_TIME_OUT) {
				try {
					// Blocks the calling thread for the whole wait; "wait 2" sleeps 2000 ms. An
					// interruption is only printed, and the script resumes either way.
					Thread.sleep(waitTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				status = Status.CONTINUE;
			} else {
				// The status remains BREAK_GAME after the first report, so each later call reports
				// the same line again and returns false.
				if (status == Status.BREAK_GAME) {
					notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "System error, script line: " + scriptReader.getLineNo());
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The command name is always the first token.
	 */
	private String parseCommand(Lexer lexer) {
		return lexer.getString(0);
	}

	private Status parserScript(String script) {
		Lexer lexer = new Lexer(script);
		Status status = null;

		// Empty line
		if (lexer.getToken() == 0) {
			status = Status.CONTINUE;
		} else {
			Lexer.Type firstType = lexer.getType(0);
			// Parser the label
			if (firstType == Lexer.Type.label) {
				status = setLabel(lexer);
			} else {
				String cmd = parseCommand(lexer);
				if (cmd == null) {
					status = Status.BREAK_GAME;
				} else {
					try {
						// Commands are dispatched to the public "<name>Cmd" methods
						Method method = this.getClass().getMethod(cmd + "Cmd", new Class[] { Lexer.class });
						try {
							// Returns the command's status directly; the local status variable is
							// only used on the failure paths.
							return (Status) method.invoke(this, new Object[] { lexer });
						} catch (IllegalArgumentException e) {
							notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Exception: " + e.getMessage());
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Exception: " + e.getMessage());
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Exception: " + e.getMessage());
							e.printStackTrace();
						}
					} catch (SecurityException e) {
						notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Exception: " + e.getMessage());
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Exception: " + e.getMessage());
						e.printStackTrace();
					}
					// Reached only when lookup or invocation threw.
					status = Status.BREAK_GAME;
				}
			}
		}

		return status;
	}

	private Status step() {
		// Store current position for save works
		params.setScriptPos(scriptReader.getPosition());
		String line = scriptReader.getString();
		// At the end of the script it stops with END_GAME, not an error; blank lines go on to
		// parserScript's empty-line branch.
		if (line == null) {
			return Status.END_GAME;
		}
		return parserScript(line);
	}

	/**
	 * A label line must consist of the label token alone; its first character is stripped to get
	 * the name, and the reader's position after reading the line is recorded.
	 */
	private Status setLabel(Lexer lexer) {
		Status status = null;
		if (lexer.getToken() != 1) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: Too many parameters, Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Too many parameters");
			status = Status.BREAK_GAME;
		} else {
			String label = lexer.getString(0).substring(1);
			// Seeing the same label again at the same position, after jumping back or reloading,
			// is accepted; the same name at a different position is a duplicate and stops the
			// script.
			if (params.getLabelMap().containsKey(label) && (params.getLabelMap().get(label).intValue() != scriptReader.getPosition())) {
				notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error! Label already exist. Label: " + label);
				Log.e(getClass().getSimpleName(), "Lable already exist");
				status = Status.BREAK_GAME;
			} else {
				params.getLabelMap().put(label, scriptReader.getPosition());
				status = Status.CONTINUE;
			}
		}
		return status;
	}

	@Override
	public void effectDone() {
		// Any other state is left untouched, so a stray effect completion cannot resume a wait of
		// another kind.
		if (status == Status.WAIT_EFFECT_DONE) {
			status = Status.CONTINUE;
		}
	}

	@Override
	public void soundDone() {
		if (status == Status.WAIT_SOUND_DONE) {
			status = Status.CONTINUE;
		}
	}

	@Override
	public boolean isSaveLoadOK() {
		return false;
	}

	@Override
	public void abort() {

	}

	/**
	 * "set hp 10" stores Integer 10 under "hp"; a missing name or value, or a non-integer value,
	 * breaks the game.
	 */
	public Status setCmd(Lexer lexer) {
		String variable = lexer.getString(1);
		String value = lexer.getString(2);
		if (variable == null || value == null) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: set cmd must have the variable and its value, Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			return Status.BREAK_GAME;
		}
		try {
			params.getVariables().put(variable, Integer.valueOf(value));
		} catch (NumberFormatException e) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: set cmd must use int value, Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			return Status.BREAK_GAME;
		}
		return Status.CONTINUE;
	}

	/**
	 * The text is passed on even if it is null; the script then waits until keyPressed.
	 */
	public Status textCmd(Lexer lexer) {
		String text = lexer.getString(1);
		looper.showText(text);
		return Status.WAIT_KEY_PRESSED;
	}

	public Status gotoCmd(Lexer lexer) {
		String label = lexer.getString(1);
		if (label == null || label.trim().length() == 0) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: please add label to goto cmd, Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			return Status.BREAK_GAME;
		} else {
			return gotoCommand(label);
		}
	}

	/**
	 * Known labels jump straight to their stored position. Otherwise the reader scans forward from
	 * the current line, registering every label it passes so that later gotos find them directly,
	 * and stops right after the target label. Labels above the current line that were never
	 * recorded cannot be found this way.
	 */
	private Status gotoCommand(String label) {
		Integer position = params.getLabelMap().get(label);
		// Can't find the label, search the file
		if (position == null) {
			while (true) {
				String line = scriptReader.getString();
				if (line == null) {
					notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error, can't find the lable: " + label + ". You can't use system clear in the middle of the script");
					return Status.BREAK_GAME;
				} 
				Lexer newLexer = new Lexer(line);
				// Only lines made of a single label token are considered; commands between them
				// are skipped, not executed.
				if (newLexer.getToken() == 1 && newLexer.getType(0) == Lexer.Type.label) {
					Status labelStatus = setLabel(newLexer);
					// A duplicate label met during the scan aborts the jump.
					if (labelStatus == Status.CONTINUE) {
						if (label.equals(newLexer.getString(0).substring(1))) {
							looper.clearText();
							return Status.CONTINUE;
						}
					} else {
						notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "System Error on goto command");
						return Status.BREAK_GAME;
					}
				}
			}
		}
		// Can find the label, move to that position
		scriptReader.setPosition(position.intValue());
		looper.clearText();
		return Status.CONTINUE;
	}

	/**
	 * Takes the variable at token 1, the operator at 2, the integer operand at 3 and the label at
	 * 5; token 4 is not read. The variable must already have been set by set, menu or battle, and
	 * a false condition simply continues with the next line.
	 */
	public Status ifCmd(Lexer lexer) {
		Status status = null;
		String variable = lexer.getString(1);
		String op = lexer.getString(2);
		String operand = lexer.getString(3);
		// The cast holds because setCmd, menuSelected and battleCmd store only Integer values.
		Integer current = (Integer) params.getVariables().get(variable);
		if (current == null) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "System error when execute if cmd, Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			status = Status.BREAK_GAME;
		} else {
			int value1 = current.intValue();
			int value2;
			try {
				// A missing operand also lands in the catch, since Integer.valueOf(null) throws
				// NumberFormatException.
				value2 = Integer.valueOf(operand).intValue();
			} catch (Exception e) {
				notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: must use int value for if condition, Script line: " + scriptReader.getLineNo());
				e.printStackTrace();
				Log.e(getClass().getSimpleName(), "Lexer Error");
				return Status.BREAK_GAME;
			}

			String label = lexer.getString(5);
			if (op == null || op.trim().length() == 0 || label == null || label.trim().length() == 0) {
				notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: if cmd operation error, please use ==, <, >, !=, Script line: " + scriptReader.getLineNo());
				Log.e(getClass().getSimpleName(), "Lexer Error");
				status = Status.BREAK_GAME;
			} else {
				// With hp = 3, "if hp <= 3 ... L" jumps to L, while "if hp > 3 ... L" falls
				// through to CONTINUE.
				if ("==".equals(op)) {
					if (value1 == value2) {
						return gotoCommand(label);
					}
				} else {
					if ("!=".equals(op)) {
						if (value1 != value2) {
							return gotoCommand(label);
						}
					} else {
						if ("<=".equals(op)) {
							if (value1 <= value2) {
								return gotoCommand(label);
							}
						} else {
							if (">=".equals(op)) {
								if (value1 >= value2) {
									return gotoCommand(label);
								}
							} else {
								if ("<".equals(op)) {
									if (value1 < value2) {
										return gotoCommand(label);
									}
								} else {
									if (">".equals(op)) {
										if (value1 > value2) {
											return gotoCommand(label);
										}
									} else {
										// Any operator other than the six compared above stops the
										// script.
										notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: if cmd operation error, please use ==, <, >, !=, Script line: " + scriptReader.getLineNo());
										Log.e(getClass().getSimpleName(), "Lexer Error");
										return Status.BREAK_GAME;
									}
								}
							}
						}
					}
				}
				status = Status.CONTINUE;
			}
		}
		return status;
	}

	/**
	 * Token 1 is the variable name handed to the looper along with the menu; token 2 holds the
	 * entries split on the platform line separator, so "Yes\nNo" gives two items on a system that
	 * uses "\n".
	 */
	public Status menuCmd(Lexer lexer) {
		Status status = null;
		String p1 = lexer.getString(1);
		String p2 = lexer.getString(2);
		if (p1 == null || p2 == null) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: menu cmd must have the menu variable, Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			status = Status.BREAK_GAME;
		} else {
			String[] menuValues = p2.split(System.getProperty("line.separator"));
			looper.showNormalMenu(menuValues, p1);
			status = Status.WAIT_MENU_DONE;
		}
		return status;
	}

	/**
	 * Same splitting as menuCmd but with no variable name; it waits for a menu selection in the
	 * same way.
	 */
	public Status titleCmd(Lexer lexer) {
		Status status = null;
		String p1 = lexer.getString(1);
		if (p1 == null) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: menu cmd must have the menu variable, Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			status = Status.BREAK_GAME;
		} else {
			String[] menuValues = p1.split(System.getProperty("line.separator"));
			looper.showTitleMenu(menuValues);
			status = Status.WAIT_MENU_DONE;
		}
		return status;
	}

	public Status clickCmd(Lexer lexer) {
		// Waits for a tap, as text does once its text is shown.
		return Status.WAIT_KEY_PRESSED;
	}

	/**
	 * Switches to the named script from its start, which also clears the label map. The status
	 * field stays LOADING only while load runs; a failed load has already posted its own message
	 * before idleAction reports the break.
	 */
	public Status execCmd(Lexer lexer) {
		String p1 = lexer.getString(1);
		if (p1 == null) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: please input the exec script name, Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			return Status.BREAK_GAME;
		} else {
			status = Status.LOADING;
			boolean loaded = load(p1, 0);
			if (loaded) {
				return Status.CONTINUE;
			} else {
				return Status.BREAK_GAME;
			}
		}
	}

	/**
	 * "load bg pic 10 20" takes the layer, the picture and an optional x and y that default to 0;
	 * any text that does not parse as an integer breaks the game.
	 */
	public Status loadCmd(Lexer lexer) {
		String p1 = lexer.getString(1);
		String p2 = lexer.getString(2);
		String p3 = lexer.getString(3);
		String p4 = lexer.getString(4);
		Status status = null;
		if (p1 == null || p2 == null) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: please input the load bitmap name, Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			status = Status.BREAK_GAME;
		} else {
			int x = 0, y = 0;
			boolean hasError = false;
			if (p3 != null && p3.trim().length() != 0) {
				try {
					x = Integer.valueOf(p3);
				} catch (Exception e) {
					hasError = true;
					notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: load cmd must use int as the bitmap position, Script line: " + scriptReader.getLineNo());
					e.printStackTrace();
					Log.e(getClass().getSimpleName(), "Lexer Error");
				}
			}
			if (!hasError) {
				if (p4 != null && p4.trim().length() != 0) {
					try {
						y = Integer.valueOf(p4);
					} catch (Exception e) {
						notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: load cmd must use int as the bitmap position, Script line: " + scriptReader.getLineNo());
						e.printStackTrace();
						Log.e(getClass().getSimpleName(), "Lexer Error");
						return Status.BREAK_GAME;
					}
				}
				status = loadGraphic(p2, getPosition(p1), x, y);
			} else {
				status = Status.BREAK_GAME;
			}

		}
		return status;
	}

	/**
	 * Unrecognised names fall back to POSITION_BACK, so "foo" is treated like "bg".
	 */
	private CgPosition getPosition(String name) {
		CgPosition position = CgPosition.POSITION_BACK;
		if ("bg".equals(name) || "back".equals(name)) {
			position = CgPosition.POSITION_BACK;
		} else {
			if ("bgo".equals(name) || "backonly".equals(name)) {
				position = CgPosition.POSITION_BACKONLY;
			} else {
				if ("overlap".equals(name) || "ov".equals(name)) {
					position = CgPosition.POSITION_OVERLAP;
				} else {
					if ("work".equals(name)) {
						position = CgPosition.POSITION_WORK;
					}
				}
			}
		}
		return position;
	}

	public Status updateCmd(Lexer lexer) {
		looper.updateView();
		return Status.CONTINUE;
	}

	/**
	 * When token 2 is "text" (any case), only the text is cleared and the script yields one idle
	 * call; token 1 must still be present even though that branch ignores it.
	 */
	public Status clearCmd(Lexer lexer) {
		Status status = null;
		String p1 = lexer.getString(1);
		String p2 = lexer.getString(2);
		if (p1 == null) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: clear cmd paramater error, Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			status = Status.BREAK_GAME;
		} else {
			if ("text".equalsIgnoreCase(p2)) {
				looper.clearText();
				status = Status.WAIT_NEXT_IDLE;
			} else {
				status = clearGraphic(p2, getPosition(p1));
			}
		}
		return status;
	}

	public Status musicCmd(Lexer lexer) {
		String music = lexer.getString(1);
		if (music == null || music.trim().length() == 0) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: please add the music name, Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			return Status.BREAK_GAME;
		}
		looper.startMusic(music);
		return Status.CONTINUE;
	}

	public Status stopmCmd(Lexer lexer) {
		looper.stopMusic();
		return Status.CONTINUE;
	}

	/**
	 * Whole seconds only: "1.5" fails Long.valueOf and breaks the game.
	 */
	public Status waitCmd(Lexer lexer) {
		String seconds = lexer.getString(1);
		if (seconds == null || seconds.trim().length() == 0) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Wait Script error! Please add wait time. Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			return Status.BREAK_GAME;
		} else {
			try {
				// Wait time is given in seconds
				waitTime = Long.valueOf(seconds).longValue() * 1000;
			} catch (Exception e) {
				notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Wait Script error! Wait time isn't number. Script line: " + scriptReader.getLineNo());
				e.printStackTrace();
				Log.e(getClass().getSimpleName(), "Lexer Error");
				return Status.BREAK_GAME;
			}
		}
		return Status.WAIT_TIME_OUT;
	}

	/**
	 * The script waits until soundDone.
	 */
	public Status soundCmd(Lexer lexer) {
		Status status = null;
		String sound = lexer.getString(1);
		if (sound == null || sound.trim().length() == 0) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Script error: please add sound name, Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			return Status.BREAK_GAME;
		} else {
			looper.startSound(sound);
			status = Status.WAIT_SOUND_DONE;
		}
		return status;
	}

	/**
	 * This and the effect commands below each start an effect and wait until effectDone.
	 */
	public Status fadeinCmd(Lexer lexer) {
		looper.startEffect(GameEffect.EFFECT_BLACK_IN);
		return Status.WAIT_EFFECT_DONE;
	}

	public Status fadeoutCmd(Lexer lexer) {
		looper.startEffect(GameEffect.EFFECT_BLACK_OUT);
		return Status.WAIT_EFFECT_DONE;
	}

	public Status wipeinCmd(Lexer lexer) {
		looper.startEffect(GameEffect.EFFECT_BLINDS_IN);
		return Status.WAIT_EFFECT_DONE;
	}

	public Status wipeoutCmd(Lexer lexer) {
		looper.startEffect(GameEffect.EFFECT_BLINDS_OUT);
		return Status.WAIT_EFFECT_DONE;
	}

	public Status cutinCmd(Lexer lexer) {
		looper.startEffect(GameEffect.EFFECT_CUT_IN);
		return Status.WAIT_EFFECT_DONE;
	}

	public Status cutoutCmd(Lexer lexer) {
		looper.startEffect(GameEffect.EFFECT_CUT_OUT);
		return Status.WAIT_EFFECT_DONE;
	}

	public Status whiteinCmd(Lexer lexer) {
		looper.startEffect(GameEffect.EFFECT_WHITE_IN);
		return Status.WAIT_EFFECT_DONE;
	}

	public Status whiteoutCmd(Lexer lexer) {
		looper.startEffect(GameEffect.EFFECT_WHITE_OUT);
		return Status.WAIT_EFFECT_DONE;
	}

	public Status flashCmd(Lexer lexer) {
		looper.startEffect(GameEffect.EFFECT_FLASH);
		return Status.WAIT_EFFECT_DONE;
	}

	public Status shakeCmd(Lexer lexer) {
		looper.startEffect(GameEffect.EFFECT_SHAKE);
		return Status.WAIT_EFFECT_DONE;
	}

	public Status modeCmd(Lexer lexer) {
		Status status = null;
		String mode = lexer.getString(1);
		if (mode == null) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Mode Script error! Please add parameter. Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			status = Status.BREAK_GAME;
		} else {
			// Only the exact lowercase words "system" and "scenario" are accepted.
			if ("system".equals(mode)) {
				playMode = ModeFlag.MODE_SYSTEM;
				status = Status.CONTINUE;
			} else {
				if ("scenario".equals(mode)) {
					playMode = ModeFlag.MODE_SCENARIO;
					status = Status.CONTINUE;
				} else {
					notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Mode Script error! Parameter wrong. Script line: " + scriptReader.getLineNo());
					Log.e(getClass().getSimpleName(), "Lexer Error");
					return Status.BREAK_GAME;
				}
			}
		}
		return status;
	}

	/**
	 * "clear" resets the looper's system state, "exit" posts MSG_CLOSE but keeps reading, and
	 * "load" opens the load screen and yields one idle call. Any other word returns BREAK_GAME
	 * without a message of its own, so only idleAction's generic line report appears.
	 */
	public Status systemCmd(Lexer lexer) {
		Status status = null;
		String command = lexer.getString(1);
		if (command == null || command.trim().length() == 0) {
			notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "System Script error! Please add parameter. Script line: " + scriptReader.getLineNo());
			Log.e(getClass().getSimpleName(), "Lexer Error");
			status = Status.BREAK_GAME;
		} else {
			if ("clear".equals(command)) {
				looper.clearSystem();
				status = Status.CONTINUE;
			} else {
				if ("exit".equals(command)) {
					notifyMessage(Constants.MSG_CLOSE, null);
					status = Status.CONTINUE;
				} else {
					if ("load".equals(command)) {
						notifyMessage(Constants.MSG_SHOW_GAME_LOAD, null);
						status = Status.WAIT_NEXT_IDLE;
					} else {
						status = Status.BREAK_GAME;
					}
				}
			}
		}
		return status;
	}

	public Status battleCmd(Lexer lexer) {
		// Lets a later if command test "battle" against 1.
		params.getVariables().put("battle", 1);
		return Status.CONTINUE;
	}

	public Status endCmd(Lexer lexer) {
		notifyMessage(Constants.MSG_CLOSE, null);
		// Nothing in this class except setStatus leaves WAIT_SYSTEM_REFRESH, so no further lines
		// are read.
		return Status.WAIT_SYSTEM_REFRESH;
	}

	private Status loadGraphic(String picName, CgPosition position, int x, int y) {
		switch (position) {
		case POSITION_BACK:
			// A new background also drops the overlaps
			params.clearOverlapCg();
		case POSITION_BACKONLY:
			params.setLastBg(picName);
			break;
		case POSITION_OVERLAP:
			OverlapEntry entry = new OverlapEntry(picName, x, y);
			params.getOverlaps().add(entry);
			break;
		// POSITION_WORK is accepted but changes nothing here.
		default:
			break;
		}
		return Status.CONTINUE;
	}

	/**
	 * Only the overlap layer is affected; clearing any other layer just continues.
	 */
	private Status clearGraphic(String p2, CgPosition position) {
		switch (position) {
		case POSITION_OVERLAP:
			if ("all".equalsIgnoreCase(p2)) {
				params.getOverlaps().clear();
				return Status.CONTINUE;
			}
			// Counts from the most recently added overlap
			int index = 1;
			if (p2 != null && p2.trim().length() > 0) {
				try {
					index = Integer.valueOf(p2);
				} catch (Exception e) {
					notifyMessage(Constants.MSG_SHOW_ERROR_MESSAGE, "Clear Script error! Parameter is wrong. Script line: " + scriptReader.getLineNo());
					e.printStackTrace();
					Log.e(getClass().getSimpleName(), "Lexer Error");
					return Status.BREAK_GAME;
				}
			}
			// With 3 overlaps, "1" (or no number) removes index 2, the newest, "3" removes index
			// 0, and "4" gives -1, so nothing is removed.
			index = params.getOverlaps().size() - index;
			if (index >= 0) {
				params.getOverlaps().remove(index);
			}
			break;
		default:

			break;
		}
		return Status.CONTINUE;
	}

	@Override
	public void keyPressed() {
		// Clears the shown work text before resuming, so the next text command starts fresh.
		if (status == Status.WAIT_KEY_PRESSED) {
			params.setWorkText(null);
			status = Status.CONTINUE;
		}
	}

	@Override
	public void menuSelected(String variable, int position) {
		// Stores the chosen index under the variable from the menu command, so a following if can
		// branch on it, and then drops the menu entries.
		if (status == Status.WAIT_MENU_DONE) {
			params.getVariables().put(variable, position);
			params.getMenus().clear();
			status = Status.CONTINUE;
		}
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * Lets outside code override the interpreter state, for example forcing CONTINUE to resume
	 * from WAIT_SYSTEM_REFRESH.
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Replaces the whole shared state, including the labels, variables and overlaps that the
	 * commands read and write.
	 */
	public void setParams(Params params) {
		this.params = params;
	}
}
