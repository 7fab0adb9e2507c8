/*
 * Loads settings once from the assets file config/config.properties into a static Properties table
 * and offers plain, string and int lookups on it. loadProperties must run before any getter,
 * because the table starts null. A missing or unreadable file is printed and rethrown as a
 * RuntimeException.
 */
package mobi.galvorix.mp.config;

import android.app.Activity;

import java.io.IOException;
import java.util.Properties;

/**
 * 配置管理器
 * 
 * 统一的配置和属性管理器
 * 目前只能从assets中读取，暂时不考虑可修改性
 * 
 */
public class Configuration {
	private static Properties properties = null;
	
	/**
	 * 加载属性文件
	 * 注意：该属性文件必须位于assets中并且路径必须
	 * 为config/config.properties
	 * 
	 * @param mainGame 提供getAssets方法的对象
	 */
	public static void loadProperties(Activity mainGame){
		properties = new Properties();
		try {
			properties.load(mainGame.getAssets().open("config/config.properties"));
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	public static Object getConfig(Object name)
	{
		return properties.get(name);
	}
	
	public static String getStringConfig(String name)
	{
		return properties.getProperty(name);
	}
	
	public static int getIntConfig(String name)
	{
		// A key that is absent gives null here, and Integer.valueOf then throws
		// NumberFormatException, so the key must exist and hold a decimal number.
		return Integer.valueOf(getStringConfig(name));
	}
	
	public static final String SAVE_NUMBER = "savaNumber";
	
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	
	public static final String SCRIPT_ENC = "scriptEnc";
}
