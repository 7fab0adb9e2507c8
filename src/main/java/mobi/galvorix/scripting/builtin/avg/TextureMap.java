/*
 * Process-wide cache from picture name to Texture. The first request for a name opens the file
 * from the FG_IMAGE location, wraps it in BitmapFileData and a Texture and stores it. Later
 * requests for the same name return that same object until clear empties the map.
 */
package mobi.galvorix.scripting.builtin.avg;

import java.util.HashMap;
import java.util.Map;

import mobi.galvorix.engine.Constants;
import mobi.galvorix.engine.Engine;
import mobi.galvorix.engine.FileHandle;
import mobi.galvorix.graphics.BitmapFileData;
import mobi.galvorix.graphics.TexelData;
import mobi.galvorix.graphics.Texture;

public final class TextureMap
{
    /**保存2D图片纹理缓存的单实例模式。*/
    private static TextureMap instance = new TextureMap();

    //图片纹理的存储位置(除图片缓存索引数之外)。
    private Map<String, Texture> textureMap = new HashMap<String, Texture>();

    private TextureMap()
    {
    }

    public static TextureMap getInstance()
    {
        return instance;
    }

    public Texture getOrCreateTexture(String picName)
    {
        Texture cgTexture;
        if (textureMap.containsKey(picName))
        {
            cgTexture = textureMap.get(picName);
        }
        else
        {
            FileHandle fh = Engine.getFileSystem().open(Constants.FG_IMAGE, picName);
            TexelData tex = new BitmapFileData(fh);
            cgTexture = new Texture(tex);
            textureMap.put(picName, cgTexture);
        }

        return cgTexture;
    }

    public void clear()
    {
        // This only empties the map, so the next request for any name builds a new Texture.
        textureMap.clear();
    }
}
