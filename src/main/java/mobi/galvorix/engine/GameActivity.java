package mobi.galvorix.engine;

import android.app.Activity;

/**
 * The activity that the engine is given. The engine uses only Activity's own methods, so the game's
 * activity extends this and joins the parts in its lifecycle methods.
 */
public class GameActivity extends Activity {
}
