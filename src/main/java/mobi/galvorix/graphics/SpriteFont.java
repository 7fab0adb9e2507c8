/*
 * Uses a texture as a glyph atlas. Each requested character is drawn with an Android Paint into a
 * scratch bitmap, cropped, and uploaded into a free area that a packer finds, and the resulting
 * Glyph region is cached by character. The cache and packer are reset whenever the texture's
 * contents are lost, through the load routine's onUnload and through invalidate. get can also
 * clear everything to make room when the atlas is full.
 */
package mobi.galvorix.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.HashMap;
import java.util.Map;

import mobi.galvorix.utils.Packer;
import mobi.galvorix.utils.SimplePacker;

public class SpriteFont extends Texture {
    public static class Glyph extends TextureRegion {
        public char name;

        public int ascent, descent;

        public Glyph(SpriteFont parent, int x, int y, int width, int height, char name, int ascent, int descent) {
            super(parent, x, y, width, height);
            this.name = name;
            this.ascent = ascent;
            this.descent = descent;
        }
    }

    private final Map<Character, Glyph> glyphs = new HashMap<Character, Glyph>();
    private final Paint paint;
    private final Packer glyphPacker;
    private final Bitmap helperBitmap;
    private final Canvas helperCanvas;
    private final char[] helper = new char[1];
    /**
     * onUnload clears the glyphs and the packer because the texels they describe are gone; onLoad
     * only allocates empty storage, so glyphs are drawn again on demand.
     */
    private Texture.LoadRoutine loadRoutine = new Texture.LoadRoutine() {
        @Override
        public void onUnload(Texture texture) {
            glyphs.clear();
            glyphPacker.reset();
        }

        @Override
        public boolean onLoad(Texture texture) {
            GLHelper.fillTexture(texture.getIndex(), texture.getWidth(), texture.getHeight(), null);
            return true;
        }
    };


    public SpriteFont(int width, int height, int size, boolean antialias) {
        super(width, height);
        super.setLoadRoutine(loadRoutine);
        paint = new Paint();
        paint.setTextSize(size);
        paint.setAntiAlias(antialias);
        paint.setColor(Color.WHITE);

        glyphPacker = new SimplePacker(width, height);

        // The scratch bitmap is as wide as this sample string and one line of the font tall; each
        // glyph is drawn into its top-left corner and cropped from there.
        int tmpW = (int) Math.ceil(paint.measureText("A LONG ENOUGHT TEXT."));
        int tmpH = (int) Math.ceil(paint.getFontSpacing());
        helperBitmap = Bitmap.createBitmap(tmpW, tmpH, Bitmap.Config.ARGB_8888);
        helperCanvas = new Canvas(helperBitmap);


    }

    public Glyph loadGlyph(char name) {
        if (glyphs.containsKey(name))
            return glyphs.get(name);

        Glyph ret;
        helper[0] = name;
        int gw = (int) Math.ceil(paint.measureText(helper, 0, 1));
        int gh = (int) Math.ceil(paint.getFontSpacing());
        // Paint.ascent() is negative, so drawing at y = -gasc puts the baseline low enough for the
        // tallest ascenders to start at row 0.
        int gasc = (int) Math.ceil(paint.ascent());
        int gdes = (int) Math.ceil(paint.descent());

        Point packPt = glyphPacker.pack(gw, gh);
        // When there is no free room for gw×gh, this returns null without caching anything, so a
        // later call tries again.
        if (packPt == null) {
            ret = null;
        } else {
            ret = new Glyph(this, packPt.x, packPt.y, gw, gh, name, gasc, gdes);
            helperBitmap.eraseColor(0);
            helperCanvas.drawText(helper, 0, 1, 0, -gasc, paint);
            Bitmap tmp = Bitmap.createBitmap(helperBitmap, 0, 0, gw, gh);
            // Needs the texture loaded; fill throws AssertionError otherwise.
            fill(tmp, packPt.x, packPt.y);
            tmp.recycle();
            glyphs.put(name, ret);
        }
        return ret;
    }

    public Glyph get(char name, boolean retry) {
        if (glyphs.containsKey(name)) {
            return glyphs.get(name);
        }
        if (retry) {
            Glyph glyph = loadGlyph(name);
            if (glyph == null) {
                // Clears every cached glyph so the whole atlas is free again; Glyph objects handed
                // out earlier keep their coordinates, but their area may now hold other
                // characters. Still returns null if the glyph does not fit an empty atlas.
                glyphs.clear();
                glyphPacker.reset();
                glyph = loadGlyph(name);
            }
            return glyph;
        }
        return null;
    }

    @Override
    void invalidate() {
        // Once the handle is reset, the glyph entries would point at texels that no longer exist,
        // so they are dropped.
        super.invalidate();
        glyphs.clear();
        glyphPacker.reset();
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public void dispose() {
        helperBitmap.recycle();
        super.dispose();
    }

}
