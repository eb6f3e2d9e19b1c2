// Stand-in for the accounting system's settings: a System property, else app.properties.
package com.vlee.bean.application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfigManager
{
    private static final Properties properties = new Properties();

    static
    {
        try(InputStream in = AppConfigManager.class.getResourceAsStream("/app.properties"))
        {
            properties.load(in);
        }
        catch(IOException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public static String getProperty(String key)
    {
        return System.getProperty(key, properties.getProperty(key));
    }
}
