/*
 * Drives the in-game system menu and the save and load slot pickers as Android dialogs. Menu
 * choices become messages: skip and visibility toggles go to the graphics queue, going home and
 * loaded games go to the scripting queue, and errors go to the UI handler. Two flags remember
 * whether text skipping is on and whether only the picture is showing, so a repeated choice
 * toggles back. Each dialog first cancels skipping.
 */
package mobi.galvorix.mp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.galvorix.engine.Constants;
import mobi.galvorix.engine.Engine;
import mobi.galvorix.engine.Env;
import mobi.galvorix.mp.data.DataSaver;
import mobi.galvorix.scripting.Params;
import mobi.galvorix.scripting.builtin.BuiltinLooper;
import mobi.galvorix.scripting.builtin.avg.MenuItem;
import mobi.galvorix.scripting.builtin.avg.TextItem;
import mobi.galvorix.utils.Message;

public class SystemSettings {
	/**
	 * These values are also positions in the menu's item array, so the click index maps to them
	 * directly. Reordering the items breaks that mapping.
	 */
	public static final int SHOW_CG = 0;
	public static final int GO_AHEAD = 1;
	public static final int SAVE = 2;
	public static final int LOAD = 3;
	public static final int BACK_HOME = 4;

	private boolean isSkipping;
	private boolean isShowingCG;
	/**
	 * Slot count, read once from the environment's saves entry. It sets both how many slots are
	 * loaded and how many rows the pickers show.
	 */
	private int saveNumber;

	public SystemSettings() {
		isSkipping = false;
		isShowingCG = false;
		saveNumber = Env.getEnv().getAsInt("saves");
	}

	/**
	 * Sends SKIP 0 only when skipping is on, and clears the flag so the next go-ahead choice turns
	 * skipping back on.
	 */
	private void cancelSkipping() {
		if (isSkipping) {
			isSkipping = false;
			// turn text skipping off
			Engine.getGraphicsSystem()
					.getMessageQueue()
					.enqueueMessage(Message.obtain(Constants.SKIP, 0));
		}
	}

	public void showDialog() {
		cancelSkipping();

		final Context c = Engine.getUISystem().getContext();

		AlertDialog.Builder builder = new AlertDialog.Builder(c).setTitle(
				R.string.please_select).setItems(
				new CharSequence[] { c.getText(R.string.show_cg),
						c.getText(R.string.go_ahead), c.getText(R.string.save),
						c.getText(R.string.load), c.getText(R.string.back_home) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						switch (which) {
						case GO_AHEAD:
							// toggle text skipping
							if (isSkipping) {
								isSkipping = false;
								Engine.getGraphicsSystem()
										.getMessageQueue()
										.enqueueMessage(
												Message.obtain(Constants.SKIP, 0));
							} else {
								isSkipping = true;
								Engine.getGraphicsSystem()
										.getMessageQueue()
										.enqueueMessage(
												Message.obtain(Constants.SKIP, 1));
							}
							break;
						case SHOW_CG:
							// toggle the text box and menu, so that the picture shows alone
							if (isShowingCG) {
								// The view comes back through the looper's updateView rather than
								// visibility messages. The cast requires the scripting looper to
								// be a BuiltinLooper.
								isShowingCG = false;
								((BuiltinLooper) Engine.getScriptingSystem()
										.getLooper()).updateView();
							} else {
								isShowingCG = true;
								Engine.getGraphicsSystem()
										.getMessageQueue()
										.enqueueMessages(
												Message.obtain(TextItem.CHANGE_VISIBILITY, 0),
												Message.obtain(MenuItem.CHANGE_VISIBILITY, 0));
							}
							break;
						case SAVE:
							showSaveLoadDialog(SAVE);
							break;
						case LOAD:
							showSaveLoadDialog(LOAD);
							break;
						case BACK_HOME:
							Engine.getScriptingSystem()
									.getMessageQueue()
									.enqueueMessage(
											Message.obtain(Constants.BACK_TO_HOME));
							break;
						}
					}
				});
		builder.create().show();
	}

	public void showSaveLoadDialog(int action) {
		cancelSkipping();

		final Context c = Engine.getUISystem().getContext();

		AlertDialog.Builder builder = new AlertDialog.Builder(c).setTitle(
				R.string.please_select);

		// Every slot is loaded before the dialog is built. A failed load reports an error, and
		// that slot then shows as blank.
		List<Params> saveDatas = new ArrayList<Params>(saveNumber);
		for (int i = 0; i < saveNumber; i++) {
			Params saveData = null;
			try {
				saveData = DataSaver.load(i);
			} catch (Exception e) {
				e.printStackTrace();
				Engine.getUISystem()
						.getHandler()
						.obtainMessage(Constants.MSG_SHOW_ERROR_MESSAGE,
								"Load game data error!").sendToTarget();
			}
			// kept at its slot's index, null for a blank slot
			saveDatas.add(saveData);
		}

		CharSequence[] saveNames = new CharSequence[saveNumber];

		for (int i = 0; i < saveNames.length; i++) {
			if (saveDatas.get(i) != null) {
				// The save time goes to Date, which counts milliseconds since the epoch. It is
				// formatted in the device's default time zone.
				Date date = new Date(saveDatas.get(i).getSaveTime());
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				saveNames[i] = f.format(date);
			} else {
				saveNames[i] = c.getText(R.string.blank_save);
			}
		}

		// Any action other than SAVE or LOAD leaves the dialog with a title and no items.
		if (action == SAVE) {
			builder.setItems(saveNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					try {
						// which is the row index, and it equals the slot index because saveNames
						// is filled in slot order.
						DataSaver.save(
								which,
								Engine.getScriptingSystem()
										.getLooper().getParams());
						new AlertDialog.Builder(c)
								.setTitle(R.string.please_select)
								.setMessage(R.string.save_success)
								.setPositiveButton(R.string.close_yes,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).show();
					} catch (Exception e) {
						e.printStackTrace();
						Engine.getUISystem()
								.getHandler()
								.obtainMessage(Constants.MSG_SHOW_ERROR_MESSAGE,
										"Save game data error!").sendToTarget();
					}
				}
			});
		} else if (action == LOAD) {
			builder.setItems(saveNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					Params saveData = null;
					try {
						// The slot is read again at click time instead of reusing the list. A
						// blank or failed slot sends nothing.
						saveData = DataSaver.load(which);
					} catch (Exception e) {
						e.printStackTrace();
						Engine.getUISystem()
								.getHandler()
								.obtainMessage(Constants.MSG_SHOW_ERROR_MESSAGE,
										"Load game data error!").sendToTarget();
					}

					if (saveData != null) {
						// hand the loaded save data to the scripting system
						Engine.getScriptingSystem()
								.getMessageQueue()
								.enqueueMessage(
										Message.obtain(Constants.LOAD_GAME, saveData));
					}
				}
			});
		}
		builder.create().show();
	}
}
