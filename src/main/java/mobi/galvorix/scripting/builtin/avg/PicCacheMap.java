/*
 * Shares one picture cache across the scripting items, mapping each picture name to a SpriteCache
 * id built once from its texture. create must run before use, and again after destroy. destroy
 * empties the cache and the name map and drops the cache, but keeps the instance.
 */
package mobi.galvorix.scripting.builtin.avg;

import java.util.HashMap;
import java.util.Map;

import mobi.galvorix.graphics.Rectangle;
import mobi.galvorix.graphics.SpriteCache;
import mobi.galvorix.graphics.Texture;

/**
 * 
 * 将缓存置为单例模式
 */
public final class PicCacheMap {
	private static final int MAX_CACHE_SLOTS = 256;

	private static PicCacheMap instance = null;

	public static void restore() {
		// Needs create to have run, since instance starts null.
		instance.cache.restore();
	}

	public static void create() {
		if (instance == null) {
			instance = new PicCacheMap();
		}
		if (instance.cache == null) {
			instance.cache = new SpriteCache(MAX_CACHE_SLOTS);
		}
	}

	public static void destroy() {
		if (instance != null) {
			instance.clear();
		}
	}

	public static PicCacheMap getInstance() {
		return instance;
	}
	
	/** 精灵图片渲染缓存 */
	private SpriteCache cache;
	
	/** 图片名称 → 缓存id */
	private Map<String, Integer> ids;
	
	/** 获取渲染缓存 */
	public SpriteCache getCache() {
		return cache;
	}

	private PicCacheMap() {
		this.ids = new HashMap<String, Integer>();
	}

	/** 清除所有SpriteCache的缓存 */
	public void clear() {
		if (this.cache != null) {
			this.cache.clearCaches();
			this.cache = null;
		}

		this.ids.clear();
	}

	/**
	 * 登记key对应的缓存id，key已存在时不覆盖
	 * @param key 		缓存名称
	 * @param id 		对应的cache id
	 */
	public void putCacheId(final String key, final int id) {
		if (!this.ids.containsKey(key))
			this.ids.put(key, id);
	}
	
	/**
	 * 根据图片名字获取或者创建id
	 *
	 * @param picName 图片名称
	 * @return 缓存id
	 */
	public int getCacheId(final String picName) {
		int cacheId;
		if (this.ids.containsKey(picName)) {
			cacheId = this.ids.get(picName);
		} else {
			//获取并创建纹理
			Texture picTexture = TextureMap.getInstance().getOrCreateTexture(
					picName);

			Rectangle aabb = new Rectangle(0, 0,
					picTexture.getBoundWidth(), picTexture
							.getBoundHeight());

			// Each picture becomes its own cache entry holding one rectangle over the whole
			// texture; this needs the cache, which destroy drops until create runs again.
			this.cache.begin(picTexture);
			this.cache.add(aabb, aabb, -1);
			cacheId = this.cache.end();
			this.ids.put(picName, cacheId);
		}
		return cacheId;
	}
}
