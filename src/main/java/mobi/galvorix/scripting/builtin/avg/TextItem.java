/*
 * Shows a dialogue box: the constructor records the panel texture once in the shared sprite cache,
 * and onDraw draws that cached panel with the wrapped text lines on top while the box is visible.
 * Script messages reach handle, where SET_TEXT replaces the text and visibility and
 * CHANGE_VISIBILITY changes only visibility. Touches and the skip flag both send a KEY_PRESSED
 * message to the scripting message queue instead of handling it here.
 */
package mobi.galvorix.scripting.builtin.avg;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

import mobi.galvorix.engine.Engine;
import mobi.galvorix.graphics.Rectangle;
import mobi.galvorix.graphics.SpriteBatch;
import mobi.galvorix.graphics.SpriteCache;
import mobi.galvorix.graphics.SpriteFont;
import mobi.galvorix.graphics.Texture;
import mobi.galvorix.utils.Message;

public class TextItem implements EventReceiver
{
    /**设置对话框的文本。<br/>
     * obj  String 对话框的文本内容。<br/>
     * arg1 int    非0时显示对话框，为0时隐藏。 */
    public static final int SET_TEXT = 0x00030001;

    /**该函数用于显示/隐藏对话框。*/
    public static final int CHANGE_VISIBILITY = 0x00030002;

    /**该函数用于进行到下一段对话。*/
    public static final int KEY_PRESSED = 0x00030003;

    public final static String TAG = "TextItem";
    private final int id;
    private final SpriteFont font;
    private final Paint paint;
    private final int x, y, height;
    private boolean visible = false;
    private String text = "";
    private ArrayList<String> textLines = new ArrayList<String>();
    private final Rectangle[] region = new Rectangle[1];
    private final int lineSkip;
    private TextItemPanel panel;
    private TextArranger arranger;
    private boolean skip = false;

    public TextItem(SpriteFont font, int width, int height)
    {
        this.font = font;
        this.height = height;

        paint = font.getPaint();
        // The wrap width is 10 less than the box, which leaves the 5-pixel inset used at x + 5 on
        // each side.
        arranger = new TextArranger(paint, width - 10);
        // Rounded up so a fractional font spacing never makes lines overlap; the value is also the
        // step between drawn lines.
        lineSkip = (int) Math.ceil(paint.getFontSpacing());
        panel = new TextItemPanel(width, height);
        Texture panelTexture = new Texture(panel);

        // The panel is recorded into the shared cache once, and the id returned by end() is what
        // onDraw draws every frame.
        SpriteCache cache = PicCacheMap.getInstance().getCache();
        cache.begin(panelTexture);
        cache.add(new Rectangle(0, 0, panel.getWidth(), panel.getHeight()), 0, 0, Color.WHITE);
        id = cache.end();

        // A random UUID gives the cache id its own map key, apart from the picture names.
        String picName = UUID.randomUUID().toString();
        PicCacheMap.getInstance().putCacheId(picName, id);
        // Centred horizontally: a scene 800 wide with a box 600 wide gives x = 100; the box top is
        // fixed at 10.
        x = (Engine.getGraphicsSystem().getSceneWidth() - width) >> 1;
        y = 10;
        region[0] = new Rectangle(x, y, width, height);
    }

    public void onDraw(SpriteBatch batch)
    {
        if (visible)
        {
            PicCacheMap.getInstance().getCache().draw(id, x, y);
            // This local y hides the field. It starts near the box bottom and drops by lineSkip
            // for each line. With height 100 and lineSkip 20 it takes 75, 55, 35 and 15, so four
            // lines are drawn and the fifth stops at 15 - 20 < 10. Lines beyond that are not
            // drawn.
            int y = (height - lineSkip - 5);
            int i = 0;

            batch.begin();
            while (y > this.y && i < textLines.size())
            {
                batch.drawText(font, x + 5, y + 10, textLines.get(i), Color.WHITE);
                y -= lineSkip;
                i++;
            }
            batch.end();
            // While skip stays set, every visible frame enqueues another KEY_PRESSED, so the
            // dialogue advances once per frame.
            if (skip)
            {
                notifyKeyPressed();
            }
        }
    }

    public Rectangle[] getReactingRegion()
    {
        // Null while hidden, so the box offers no touch region then.
        return visible ? region : null;
    }

    private void notifyKeyPressed()
    {
        Message msg = Message.obtain(KEY_PRESSED);
        Engine.getScriptingSystem().getMessageQueue().enqueueMessage(msg);
    }

    public void onTouch(Message message)
    {
        notifyKeyPressed();
    }

    public void handle(Message message)
    {
        switch (message.what)
        {
            case SET_TEXT:
                onSetText(message);
                break;

            case CHANGE_VISIBILITY:
                onChangeVisibility(message);
                break;

            default:
                // KEY_PRESSED is only sent from here, never handled, so it lands in this log line
                // too.
                Log.e(TAG, "TextItem has received an unknown message (message id: " + message.what + ").");
                break;
        }
    }

    private void onSetText(Message message)
    {
        // obj must be a String or the cast throws. The text is wrapped again on every set, and
        // arg1 decides visibility in the same step.
        text = (String) message.obj;
        textLines = arranger.arrange(text);
        visible = message.arg1 != 0;
    }

    private void onChangeVisibility(Message message)
    {
        visible = message.arg1 != 0;
    }

    public void setSkip(boolean b)
    {
        skip = b;
    }
}
