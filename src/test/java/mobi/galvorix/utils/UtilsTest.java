/*
 * Checks MessageQueue's first-in, first-out order, the reuse of Message objects, and
 * SimplePacker's packing in rows.
 */
package mobi.galvorix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message queue and pool, and the glyph packer. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

  @Test
  public void theQueueGivesMessagesInTheOrderTheyCame() {
    MessageQueue queue = new MessageQueue();
    queue.enqueueMessage(Message.obtain(1));
    queue.enqueueMessages(Message.obtain(2), Message.obtain(3));
    // Messages come out in arrival order across single and batch enqueues, and one added later
    // waits behind those already queued.
    assertEquals(1, queue.pullNextMessage().what);
    assertEquals(2, queue.pullNextMessage().what);
    queue.enqueueMessage(Message.obtain(4));
    assertEquals(3, queue.pullNextMessage().what);
    assertEquals(4, queue.pullNextMessage().what);
    // An empty queue returns null and still accepts messages afterwards.
    assertNull(queue.pullNextMessage());
    queue.enqueueMessages(Message.obtain(5));
    assertEquals(5, queue.pullNextMessage().what);
  }

  @Test
  public void aRecycledMessageComesBackCleared() {
    Message message = Message.obtain(7, 1, 2);
    message.obj = "kept";
    message.recycle();
    Message again = Message.obtain();
    // The recycled message is the next one obtain returns, with obj cleared and its int fields
    // summing to 0.
    assertSame(message, again);
    assertEquals(0, again.what + again.arg1 + again.arg2);
    assertNull(again.obj);
  }

  @Test
  public void thePackerFillsRowsThenStacksThemAndRefusesWhatDoesNotFit() {
    SimplePacker packer = new SimplePacker(100, 50);
    // Packing fills a row left to right: 60+40 uses the whole 100 width, so the 50x30 starts a new
    // row at y 20, the first row's tallest height.
    assertEquals(new Point(0, 0), packer.pack(60, 20));
    assertEquals(new Point(60, 0), packer.pack(40, 10));
    assertEquals(new Point(0, 20), packer.pack(50, 30));
    // 60 doesn't fit the 50 left in row two, and a new row at y 50 would pass the height of 50, so
    // null; a second 50x30 still fits beside the first at 50,20.
    assertNull(packer.pack(60, 10));
    assertEquals(new Point(50, 20), packer.pack(50, 30));
    // A piece wider than the packer is refused; reset frees the whole area again.
    assertNull(packer.pack(101, 1));
    packer.reset();
    assertEquals(new Point(0, 0), packer.pack(100, 50));
  }
}
