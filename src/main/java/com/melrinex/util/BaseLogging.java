/*
 * Supplies a logger per request. BaseLogging itself does nothing: each log method is empty, and
 * doLogging and isDebugEnabled return false. getLogging looks for a logger cached as a request
 * attribute under loggerKey. On the first call in a request, a setting flag decides whether it
 * stores a Logging loaded from the Settings or a plain BaseLogging. The static initializer builds
 * loggerKey from a fixed string and the name of a class resolved through loadClass, caching that
 * class in loggerClass.
 */
package com.melrinex.util;

import com.melrinex.base.BaseTag;
import com.melrinex.base.Settings;

import javax.servlet.http.HttpServletRequest;

public class BaseLogging 
{

    // request attribute under which the logger for a request is cached
    private static final String loggerKey;
    /**
     * Filled lazily by the static initializer, so loadClass runs only while this is still null.
     */
    static Class loggerClass; 
    public BaseLogging()
    {
    }

    /**
     * Callers can check this before building a message; the base answers false, so messages are
     * skipped.
     */
    public boolean doLogging()
    {
        return false;
    }

    public void debug(Object obj)
    {
    }

    public void debug(Object obj, Throwable throwable)
    {
    }

    public void fatal(Object obj)
    {
    }

    public void fatal(Object obj, Throwable throwable)
    {
    }

    public void info(Object obj)
    {
    }

    public void info(Object obj, Throwable throwable)
    {
    }

    public void error(Object obj)
    {
    }

    public void error(Object obj, Throwable throwable)
    {
    }

    public void warn(Object obj)
    {
    }

    public void warn(Object obj, Throwable throwable)
    {
    }

    public boolean isDebugEnabled()
    {
        return false;
    }

    /**
     * Once a logger is cached, later calls in the same request return it without consulting the
     * settings again.
     */
    public static final BaseLogging getLogging(HttpServletRequest request)
    {
        BaseLogging baselogging = (BaseLogging)request.getAttribute(loggerKey);
        if (baselogging == null)
        {
            // This form fetches Settings from the request; the overload below takes Settings the
            // caller already has and otherwise behaves the same.
            Settings settings = BaseTag.getSettings(request);
            if (settings.getSetting(xorString(""), true))
            {
                // Logging must extend BaseLogging for this assignment to compile; load configures
                // it from the settings before it is cached.
                Logging logging = new Logging();
                logging.load(settings);
                request.setAttribute(loggerKey, logging);
                baselogging = logging;
            } else
            {
                // The no-op logger is cached too, so the flag is checked once per request.
                baselogging = new BaseLogging();
                request.setAttribute(loggerKey, baselogging);
            }
        }
        return baselogging;
    }

    public static final BaseLogging getLogging(HttpServletRequest request, Settings settings)
    {
        BaseLogging baselogging = (BaseLogging)request.getAttribute(loggerKey);
        if (baselogging == null)
            if (settings.getSetting(xorString(""), true))
            {
                Logging logging = new Logging();
                logging.load(settings);
                request.setAttribute(loggerKey, logging);
                baselogging = logging;
            } else
            {
                baselogging = new BaseLogging();
                request.setAttribute(loggerKey, baselogging);
            }
        return baselogging;
    }

    static Class loadClass(String s)
    {
        try
        {
            // Wraps ClassNotFoundException in a NoClassDefFoundError that keeps the original
            // cause. This unchecked error lets the static initializer call loadClass without a try
            // block.
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }   
    }

    // Reverses the XOR applied to the stored string constants
    private static String xorString(String s)
    {
        char chars[] = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do
        {
            int key;
            // Keys cycle 123, 93, 47, 118, 125 by position, and XOR with the same key restores
            // each character.
            switch (i % 5)
            {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < length);
        return new String(chars);
    }

    static 
    {
        loggerKey = xorString("") + (BaseLogging.loggerClass == null ? (BaseLogging.loggerClass = BaseLogging.loadClass(xorString(""))) : BaseLogging.loggerClass).getName();
    }

    public static boolean disabled;
}
