// Stand-in for the accounting system's settings: a System property, else app.properties.
package com.vlee.bean.application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfigManager
{
    public static String getProperty(String key) throws IOException
    {
        Properties properties = new Properties();
        try(InputStream in = AppConfigManager.class.getResourceAsStream("/app.properties"))
        {
            properties.load(in);
        }
        return System.getProperty(key, properties.getProperty(key));
    }
}
