/*
 * Runs the script thread's loop for the built-in scripting system. Each pass sleeps, drains the
 * scripting message queue and hands load, return-home, menu-choice, key and effect-done messages
 * to the current Action, then lets the action step through onIdle. Script state lives in one
 * shared Params object, and the update methods turn that state into messages on the graphics
 * system's queue, so the view is rebuilt from Params rather than drawn directly. startScript must
 * run before the action-based cases or onIdle can do any work, since action starts out null.
 * pause, resume and halt use the volatile flags and this object's monitor to block, wake and end
 * the loop from outside.
 */
package mobi.galvorix.scripting.builtin;

import android.media.MediaPlayer;

import java.util.Vector;

import mobi.galvorix.audio.GameMusic;
import mobi.galvorix.audio.MusicProvider;
import mobi.galvorix.engine.Constants;
import mobi.galvorix.engine.Engine;
import mobi.galvorix.engine.GameActivity;
import mobi.galvorix.scripting.Action;
import mobi.galvorix.scripting.OverlapEntry;
import mobi.galvorix.scripting.Params;
import mobi.galvorix.scripting.ScriptingLooper;
import mobi.galvorix.scripting.builtin.avg.CGItem;
import mobi.galvorix.scripting.builtin.avg.GameEffect;
import mobi.galvorix.scripting.builtin.avg.MenuItem;
import mobi.galvorix.scripting.builtin.avg.OverlayItem;
import mobi.galvorix.scripting.builtin.avg.StringTable;
import mobi.galvorix.scripting.builtin.avg.TextItem;
import mobi.galvorix.utils.Message;
import mobi.galvorix.utils.MessageQueue;

public final class BuiltinLooper implements ScriptingLooper {

    /**
     * Selectors for updateView; UPDATE_ALL rebuilds the background, overlay, text and whichever
     * menu is current.
     */
    public static final int UPDATE_BACKGROUND = 0;

    public static final int UPDATE_OVERLAY = 1;

    public static final int UPDATE_TEXT = 2;

    public static final int UPDATE_NORMAL_MENU = 3;

    public static final int UPDATE_TITLE_MENU = 4;

    public static final int UPDATE_ALL = 5;

    /**
     * While status is STATUS_LOADING, onIdle returns without calling idleAction, so the script
     * does not step during a load or a return to the main script.
     */
    public static final int STATUS_IDLE = 0;

    public static final int STATUS_LOADING = 1;

    /**
     * Cleared only by halt; the loop checks it on every pass and after each wake from a pause.
     */
    private volatile boolean running = true;

    private volatile boolean paused = false;

    private String script;

    private Action action;

    private Params params;

    /**
     * Music and sound effects use separate players, so stopping or pausing one does not touch the
     * other.
     */
    private GameMusic gameMusic;

    private GameMusic gameSound;

    private int status;

    /**
     * The script named here is not loaded until startScript runs.
     */
    public BuiltinLooper(GameActivity activity, String scriptName) {
        script = scriptName;
        params = new Params();
        MusicProvider.create(activity);
        gameMusic = new GameMusic(activity);
        gameSound = new GameMusic(activity);
    }

    @Override
    public Params getParams() {
        return params;
    }

    @Override
    public void run() {
        // A pass sleeps GAME_LOOP ms, drains every pending message, then calls onIdle. The loop ends when
        // running is cleared or idleAction returns false.
        while (running) {
            // An interrupt during the wait or the sleep restores the interrupt flag and falls
            // through to this pass's message handling instead of ending the loop.
            try {
                while (paused) {
                    synchronized (this) {
                        // Rechecking under the lock prevents waiting after resume has already
                        // cleared paused, since resume changes the flag inside the same lock.
                        if (paused) {
                            wait();
                        }
                    }
                    // halt clears running and then calls resume, so a halted loop leaves the pause
                    // wait here; one more sleep, message pass and onIdle still run before the
                    // outer check ends the loop.
                    if (!running) {
                        break;
                    }
                }
                Thread.sleep(Constants.GAME_LOOP);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            MessageQueue queue = Engine.getScriptingSystem().getMessageQueue();
            Message msg = null;
            // The queue is drained until pullNextMessage returns null, so several messages can be
            // handled before the action steps again.
            while ((msg = queue.pullNextMessage()) != null) {
                switch (msg.what) {
                    case Constants.LOAD_GAME:
                        loadGame((Params)msg.obj);
                        break;
                    case Constants.BACK_TO_HOME:
                        backToHome();
                        break;
                    // After a choice the menu is sent again from Params, and an empty menu list
                    // gives a hide message instead.
                    case MenuItem.CHOICE_SELECTED:
                        action.menuSelected((String)msg.obj, msg.arg1);
                        updateMenuItem();
                        break;
                    case TextItem.KEY_PRESSED:
                        action.keyPressed();
                        break;
                    case GameEffect.EFFECT_DONE:
                        action.effectDone();
                        break;
                }
                msg.recycle();
            }

            // A false result from the action's idle step ends the loop and so the thread's run.
            if (!onIdle()) {
                break;
            }
        }
    }

    /**
     * Requires action to be a ScriptAction, which only startScript creates; the boolean result
     * from load is passed back unchanged.
     */
    private boolean loadScript(String scriptName, int scriptPos) {
        return ((ScriptAction)action).load(scriptName, scriptPos);
    }

    /**
     * Music is stopped only when a bgm is recorded, then Params are cleared and the full view is
     * rebuilt before the script main is loaded from position 0, all while status is
     * STATUS_LOADING.
     */
    private void backToHome() {
        status = STATUS_LOADING;
        if (params.getLastBgm() != null) {
            stopMusic();
        }
        clearSystem();
        ((ScriptAction)action).load("main", 0);
        status = STATUS_IDLE;
    }

    /**
     * The Params returned by Params.load replace the field and are handed to the action, so both
     * share the loaded state; the script and position come from it, music is restarted or stopped
     * to match its saved bgm, and the whole view is rebuilt.
     */
    private void loadGame(Params loadParams) {
        status = STATUS_LOADING;
        params = Params.load(loadParams);
        loadScript(params.getLastScript(), params.getScriptPos());
        ((ScriptAction)action).setParams(params);
        if (params.getLastBgm() != null) {
            startMusic(params.getLastBgm());
        } else {
            stopMusic();
        }
        updateView();
        status = STATUS_IDLE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        // Only a running looper pauses; both players pause first, and the loop blocks at its next
        // check of paused.
        if (running) {
            gameSound.onPause();
            gameMusic.onPause();
            paused = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resume() {
        // The notify and the flag change share the lock with the loop's check, so the woken thread
        // cannot test paused before it is false.
        synchronized (this) {
            this.notify();
            paused = false;
        }
        if (running) {
            gameSound.onResume();
            gameMusic.onResume();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void halt() {
        // running is cleared before resume is called, so the woken loop ends, and resume leaves
        // the stopped players alone because running is already false.
        running = false;
        gameSound.stop();
        gameMusic.stop();
        if (paused) {
            resume();
        }
    }

    @Override
    public boolean startScript(ScriptAction.ModeFlag mode) {
        // Each call replaces the action with a new ScriptAction that shares this looper's Params
        // and loads the constructor's script from position 0.
        action = new ScriptAction(this, params, mode);
        ((ScriptAction)action).load(script, 0);

        return true;
    }

    public boolean onIdle() {
        if (action == null || status != STATUS_IDLE) {
            return true;
        }
        return action.idleAction();
    }

    /**
     * The menu variable is set to -1 before any choice is made, and the old menu list is replaced
     * by the given items; this update also refreshes the text so it stays shown with the menu.
     */
    public void showNormalMenu(String[] itemStrs, String variable) {
        params.setLastMenuVariable(variable);
        params.getVariables().put(variable, -1);
        params.getMenus().clear();
        for (String item : itemStrs) {
            params.getMenus().add(item);
        }
        updateView(UPDATE_NORMAL_MENU);
    }

    /**
     * Always uses the variable name title, which updateMenuItem uses to pick the system-style
     * menu; unlike the normal menu, the text is not refreshed.
     */
    public void showTitleMenu(String[] itemStrs) {
        params.setLastMenuVariable("title");
        params.getVariables().put("title", -1);
        params.getMenus().clear();
        for (String item : itemStrs) {
            params.getMenus().add(item);
        }
        updateView(UPDATE_TITLE_MENU);
    }

    public void showText(String text) {
        params.setWorkText(text);
        updateView(UPDATE_TEXT);
    }

    /**
     * A null work text makes updateTextItem send a hide message.
     */
    public void clearText() {
        params.setWorkText(null);
        updateView(UPDATE_TEXT);
    }

    public void clearSystem() {
        params.clearParams();
        updateView();
    }

    public void updateView() {
        updateView(UPDATE_ALL);
    }

    public void updateView(int uiFlag) {
        switch (uiFlag) {
            case UPDATE_BACKGROUND:
                updateBackground();
                break;
            case UPDATE_OVERLAY:
                updateOverlayItem();
                break;
            case UPDATE_TEXT:
                updateTextItem();
                break;
            case UPDATE_NORMAL_MENU:
                updateTextItem();
                updateNormalMenuItem();
                break;
            case UPDATE_TITLE_MENU:
                updateTitleMenuItem();
                break;
            case UPDATE_ALL:
                updateBackground();
                updateOverlayItem();
                updateTextItem();
                updateMenuItem();
                break;
            // Unknown flags send nothing.
            default:
                break;
        }
    }

    private void updateMenuItem() {
        String menuVar = params.getLastMenuVariable();
        if ("title".equals(menuVar)) {
            updateTitleMenuItem();
        } else {
            updateNormalMenuItem();
        }
    }

    /**
     * The clear, style and list messages go in one enqueue so they arrive in that order, with the
     * list carrying the menu variable's StringTable id; the menu is hidden instead when the action
     * is not a ScriptAction or the list is empty.
     */
    private void updateNormalMenuItem() {
        if (action instanceof ScriptAction) {
            Vector<String> menus = params.getMenus();
            if (!menus.isEmpty()) {
                Message clearMsg = Message.obtain(MenuItem.REMOVE_ALL_CHOICES);
                Message styleMsg = Message.obtain(MenuItem.SET_STYLE, MenuItem.Style.Normal);
                Message addMsg = Message.obtain(MenuItem.SET_MENU);
                String menuList[] = new String[menus.size()];
                for (int i = 0; i < menus.size(); i++) {
                    menuList[i] = menus.get(i);
                }
                addMsg.obj = menuList;
                addMsg.arg1 = 1;
                addMsg.arg2 = StringTable.getId(params.getLastMenuVariable());

                Engine.getGraphicsSystem().getMessageQueue()
                       .enqueueMessages(clearMsg, styleMsg, addMsg);
            } else {
                Engine.getGraphicsSystem().getMessageQueue()
                        .enqueueMessage(Message.obtain(MenuItem.CHANGE_VISIBILITY, 0));
            }
        } else {
            Engine.getGraphicsSystem().getMessageQueue()
                    .enqueueMessage(Message.obtain(MenuItem.CHANGE_VISIBILITY, 0));
        }
    }

    /**
     * Differs from updateNormalMenuItem only in using the System style.
     */
    private void updateTitleMenuItem() {
        if (action instanceof ScriptAction) {
            Vector<String> menus = params.getMenus();
            if (!menus.isEmpty()) {
                Message clearMsg = Message.obtain(MenuItem.REMOVE_ALL_CHOICES);
                Message styleMsg = Message.obtain(MenuItem.SET_STYLE, MenuItem.Style.System);
                Message addMsg = Message.obtain(MenuItem.SET_MENU);
                String menuList[] = new String[menus.size()];
                for (int i = 0; i < menus.size(); i++) {
                    menuList[i] = menus.get(i);
                }
                addMsg.obj = menuList;
                addMsg.arg1 = 1;
                addMsg.arg2 = StringTable.getId(params.getLastMenuVariable());

                Engine.getGraphicsSystem().getMessageQueue()
                       .enqueueMessages(clearMsg, styleMsg, addMsg);
            } else {
                Engine.getGraphicsSystem().getMessageQueue()
                        .enqueueMessage(Message.obtain(MenuItem.CHANGE_VISIBILITY, 0));
            }
        } else {
            Engine.getGraphicsSystem().getMessageQueue()
                    .enqueueMessage(Message.obtain(MenuItem.CHANGE_VISIBILITY, 0));
        }
    }

    /**
     * Whitespace-only text counts as empty: "  " trims to length 0 and hides the text box rather
     * than showing a blank one.
     */
    private void updateTextItem() {
        String workText = params.getWorkText();
        if (workText == null || workText.trim().length() == 0) {
            Message textMsg = Message.obtain();
            textMsg.what = TextItem.CHANGE_VISIBILITY;
            textMsg.arg1 = 0;
            Engine.getGraphicsSystem().getMessageQueue()
                .enqueueMessage(textMsg);
        } else {
            Message textMsg = Message.obtain();
            textMsg.what = TextItem.SET_TEXT;
            textMsg.obj = workText;
            textMsg.arg1 = 1;
            Engine.getGraphicsSystem().getMessageQueue()
                .enqueueMessage(textMsg);
        }
    }

    /**
     * The background is hidden when showBg is off or the name is null or blank; otherwise its
     * StringTable id is sent.
     */
    private void updateBackground() {
        boolean showBG = params.isShowBg();
        String lastBg = params.getLastBg();
        if (!showBG || lastBg == null || lastBg.trim().length() == 0) {
            Message bgMsg = Message.obtain();
            bgMsg.what = CGItem.CHANGE_VISIBILITY;
            bgMsg.arg1 = 0;
            Engine.getGraphicsSystem().getMessageQueue()
                .enqueueMessage(bgMsg);
        } else {
            Message bgMsg = Message.obtain();
            bgMsg.what = CGItem.CHANGE_BG;
            bgMsg.arg1 = StringTable.getId(lastBg);
            bgMsg.arg2 = 1;
            Engine.getGraphicsSystem().getMessageQueue()
                .enqueueMessage(bgMsg);
        }
    }

    private void updateOverlayItem() {
        if (params.getOverlaps() == null || params.getOverlaps().isEmpty()) {
            Message overlayMsg = Message.obtain();
            overlayMsg.what = OverlayItem.CHANGE_VISIBILITY;
            overlayMsg.arg1 = 0;
            Engine.getGraphicsSystem().getMessageQueue().enqueueMessage(overlayMsg);
        } else {
            // Room for one clear message, one add per overlap and one show message; three overlaps
            // give five messages, sent in that order.
            Message[] overlayMsgs = new Message[params.getOverlaps().size() + 2];
            int i = 0;
            overlayMsgs[i] = Message.obtain();
            overlayMsgs[i].what = OverlayItem.REMOVE_ALL_ITEMS;
            i++;
            for (OverlapEntry entry: params.getOverlaps()) {
                overlayMsgs[i] = Message.obtain();
                overlayMsgs[i].what = OverlayItem.ADD_OVERLAY;
                overlayMsgs[i].arg1 = StringTable.getId(entry.picName);
                // x goes in the upper 16 bits and y in the lower 16, so x=100, y=50 gives
                // 100*65536+50 = 6553650; both values survive only if each fits in 16 bits and y
                // is not negative.
                overlayMsgs[i].arg2 = (entry.x << 16) | entry.y;
                i++;
            }

            overlayMsgs[i] = Message.obtain();
            overlayMsgs[i].what = OverlayItem.CHANGE_VISIBILITY;
            overlayMsgs[i].arg1 = 1;
            Engine.getGraphicsSystem().getMessageQueue().enqueueMessages(overlayMsgs);
        }
    }

    /**
     * The completion listener is set after play starts and reports the end of the effect to
     * whatever action is current at that moment.
     */
    public void startSound(String sfxName) {
        gameSound.play("sound/" + MusicProvider.getSound(sfxName));
        gameSound.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                action.soundDone();
            }
        });
    }

    public void startMusic(String bgmName) {
        // The name is recorded first so that loadGame and backToHome can see which music was
        // playing.
        params.setLastBgm(bgmName);
        gameMusic.play("music/" + MusicProvider.getMusic(bgmName), true);
    }

    public void stopMusic() {
        // Clearing lastBgm keeps Params in step with the stopped player, so a later backToHome
        // skips stopping it again.
        params.setLastBgm(null);
        gameMusic.stop();
    }

    /**
     * The effect type becomes the message code itself; the run loop passes GameEffect.EFFECT_DONE
     * messages on to the action.
     */
    public void startEffect(int effectType) {
        Message effectMsg = Message.obtain();
        effectMsg.what = effectType;
        Engine.getGraphicsSystem().getMessageQueue().enqueueMessage(effectMsg);
    }
}
