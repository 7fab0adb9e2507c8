/*
 * Checks the script front end: ScriptReader's logical lines and their file line numbers, Lexer's
 * tokens, goto and if across labels and operators, click, and the error message each bad command
 * shows. The game runs through Scripts.play, so commands execute as in play, and each test quits
 * its device itself.
 */
package mobi.galvorix.scripting.builtin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import device.Device;
import mobi.galvorix.Scripts;

/** The script reader and lexer, labels, goto, if and the commands' errors. */
@RunWith(RobolectricTestRunner.class)
public class ScriptRulesTest {

  @Test
  public void readerSkipsCommentsAndBlankLinesAndJoinsBlocksKeepingTheirFirstLineNumber() {
    // main only waits on click while ScriptReader reads other.txt directly. The comment and the
    // blank line are skipped. A block joins its command with a space and keeps its lines apart by
    // newline, and the tab reads back as a space. The menu block has no dot and is closed by end,
    // which is not returned. Each logical line reports the file line of its command: 3, 4, 8 and
    // 12.
    Device device = Scripts.play("click\n", "other",
        "; a comment\n\nset a 1\ntext\nOne\n\tTwo\n.\nmenu pick\nYes\nNo\nend\ntitle\nNew\n.\n");
    ScriptReader reader = new ScriptReader("other.txt");
    String[] lines = {"set a 1", "text One\n Two", "menu pick Yes\nNo", "title New"};
    int[] lineNos = {3, 4, 8, 12};
    for (int i = 0; i < lines.length; i++) {
      assertEquals(lines[i], reader.getString());
      assertEquals(lineNos[i], reader.getLineNo());
    }
    assertNull(reader.getString());
    device.quit();
  }

  @Test
  public void lexerSplitsTokensDropsCommentsAndKeepsABlocksRestWhole() {
    // Leading spaces and the text from ; on are dropped, leaving five tokens, the last typed
    // NUMBER.
    Lexer load = new Lexer("  load ov room 10 20 ; a comment");
    assertEquals(5, load.getToken());
    assertEquals("20", load.getString(4));
    assertEquals(Lexer.Type.NUMBER, load.getType(4));
    // After menu and its variable, the rest of the line, block included, stays one token; index -1
    // returns that rest once and then null.
    Lexer menu = new Lexer("menu way Go left\nGo right");
    assertEquals(3, menu.getToken());
    assertEquals("way", menu.getString(1));
    assertEquals("Go left\nGo right", menu.getString(-1));
    assertNull(menu.getString(-1));
    assertEquals(Lexer.Type.label, new Lexer("*start").getType(0));
    assertEquals("Yes\nNo", new Lexer("menu nu Yes\nNo").getString(2));
    // A line of spaces has no tokens.
    assertEquals(0, new Lexer("  ").getToken());
  }

  @Test
  public void gotoFindsLabelsBelowAndAboveAndIfComparesWithEachOperator() {
    // With seen 0 and x 3, every if holds and skips its click. The test at *e fails, so goto top
    // jumps back up, and with seen now 1 the first if reaches Last. A false comparison would stop
    // at a click with no text.
    Device device = Scripts.play("set seen 0\nset x 3\n*top\nif seen == 1 goto last\nset seen 1\n"
        + "goto middle\ntext\nSkipped.\n.\n*middle\nif x != 4 goto a\nclick\n*a\nif x <= 3 goto b\nclick\n"
        + "*b\nif x >= 3 goto c\nclick\n*c\nif x < 4 goto d\nclick\n*d\nif x > 2 goto e\nclick\n*e\n"
        + "if x > 3 goto top\ngoto top\n*last\ntext\nLast.\n.\n");
    assertEquals("Last.", device.params().getWorkText());
    device.quit();
  }

  @Test
  public void clickWaitsForATap() {
    Device device = Scripts.play("text\nFirst.\n.\nclick\ntext\nSecond.\n.\n");
    // The first tap ends First., and click then waits with no text until the second tap.
    Scripts.tapText(device);
    assertNull(device.params().getWorkText());
    Scripts.tapText(device);
    assertEquals("Second.", device.params().getWorkText());
    device.quit();
  }

  @Test
  public void aBadLineStopsTheScriptWithAnErrorNamingIt() {
    String[][] cases = {
        {"if y == 1 goto end", "System error when execute if cmd, Script line: 2"},
        {"if x == one goto end", "must use int value for if condition, Script line: 2"},
        {"if x =< 1 goto end", "if cmd operation error, please use ==, <, >, !=, Script line: 2"},
        {"if x == 1 goto", "if cmd operation error, please use ==, <, >, !=, Script line: 2"},
        {"goto nowhere", "can't find the lable: nowhere"},
        {"set y", "set cmd must have the variable and its value, Script line: 2"},
        {"set y many", "set cmd must use int value, Script line: 2"},
        {"wait", "Please add wait time. Script line: 2"},
        {"wait long", "Wait time isn't number. Script line: 2"},
        {"*x\n*x", "Label already exist. Label: x"},
        {"mode fast", "Parameter wrong. Script line: 2"},
        {"menu\n.", "menu cmd must have the menu variable, Script line: 2"},
    };
    for (String[] c : cases) {
      // Shown dialogs pile up across plays, so only those after index before are searched.
      List<Dialog> shown = ShadowDialog.getShownDialogs();
      int before = shown.size();
      Device device = Scripts.play("set x 0\n" + c[0] + "\ntext\nNot reached.\n.\n");
      // No text means the bad line stopped the script before Not reached.
      assertNull(c[0], device.params().getWorkText());
      boolean named = false;
      for (Dialog dialog : shown.subList(before, shown.size())) {
        // A message matches when it contains the expected text; the label errors carry no line
        // number.
        named |= String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(c[1]);
      }
      assertTrue(c[0], named);
      device.quit();
    }
  }
}
