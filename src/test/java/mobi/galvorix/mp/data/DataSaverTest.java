/*
 * Saves two Params to one slot through DataSaver on a Robolectric activity and loads them back.
 * Slot 0 must stay empty, and the second save's text, script, position, variables and overlays
 * must replace the first.
 */
package mobi.galvorix.mp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.galvorix.scripting.OverlapEntry;
import mobi.galvorix.scripting.Params;

/** Save slots in the game_save table. */
@RunWith(RobolectricTestRunner.class)
public class DataSaverTest {

  @Test
  public void aBlankSlotLoadsNullAndASecondSaveReplacesTheFirst() throws Exception {
    // DataSaver is given an activity before any save or load.
    DataSaver.initDataSaver(Robolectric.buildActivity(Activity.class).get());
    Params first = new Params();
    first.setWorkText("first");
    DataSaver.save(1, first);
    Params second = new Params();
    second.setLastScript("main");
    second.setScriptPos(4);
    second.setWorkText("second");
    second.getVariables().put("way", 2);
    second.getOverlaps().add(new OverlapEntry("room", 10, 20));
    DataSaver.save(1, second);

    // Slot 0 was never saved, so it loads as null.
    assertNull(DataSaver.load(0));
    Params loaded = DataSaver.load(1);
    assertEquals("second", loaded.getWorkText());
    assertEquals("main", loaded.getLastScript());
    assertEquals(4, loaded.getScriptPos());
    assertEquals(2, loaded.getVariables().get("way"));
    assertEquals(20, loaded.getOverlaps().get(0).y);
    // The loaded save time is positive, though the test never sets it.
    assertTrue(loaded.getSaveTime() > 0);
  }
}
