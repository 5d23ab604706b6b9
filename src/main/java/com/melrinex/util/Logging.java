/*
 * Wraps a log4j Logger behind an on/off switch read from Settings. load() stores the switch and a
 * Properties set, and the logger's name comes from a class that is resolved once when the class
 * initialises. Each level method does nothing while disabled. When enabled, the first call that
 * needs the logger fetches it and configures log4j from the stored properties. Later calls reuse
 * that logger, so load() must run before the first logging call for its properties to take effect.
 */
package com.melrinex.util;

import com.melrinex.base.Settings;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Logging extends BaseLogging {
    
    /**
     * Evaluated during static initialisation: the cached loggerClass is used if already set,
     * otherwise the class is loaded by name and cached, and its name becomes the log4j logger name
     * for every instance.
     */
    protected static final String loggerName = (
	Logging.loggerClass != null ? Logging.loggerClass : (Logging.loggerClass = classForName(unmaskString(""))))
	.getName();
    /**
     * Stays false until load() runs, so a Logging that was never loaded drops every message.
     */
    private boolean enabled = false;
    /**
     * Handed to PropertyConfigurator exactly once, on the first enabled use; it remains null if
     * load() was never called.
     */
    private Properties properties = null;
    /**
     * Stored as Object and cast to Logger at each use; once non-null it is never reset, which is
     * what stops log4j being reconfigured.
     */
    private Object logger = null;
    static Class loggerClass;
    
    public Logging() {
	this.enabled = false;
    }
    
    /**
     * The setting defaults to true, so logging is on unless the setting explicitly turns it off.
     */
    public void load(Settings localSettings) {
	this.enabled = localSettings.getSetting(unmaskString(""), true);
	this.properties = localSettings.getProperties();
    }
    
    public boolean doLogging() {
	return this.enabled;
    }

    /**
     * When disabled, this still returns the log4j logger with the same name, but without
     * configuring log4j, so its output depends on whatever log4j configuration already exists.
     */
    public Logger getLogger() {
	if (this.enabled) {
	    // log4j is configured lazily on first use
	    if (this.logger == null) {
		Logger l = Logger.getLogger(loggerName);
		this.logger = l;
		// Runs only on this first fetch because the stored logger makes later calls skip this
		// branch.
		PropertyConfigurator.configure(this.properties);
		return l;
	    }

	    return (Logger)this.logger;
	}
	else {
	    return Logger.getLogger(loggerName);
	}
    }
    
    /**
     * Every level method repeats the same lazy fetch-and-configure step as getLogger, so whichever
     * method is called first performs the configuration.
     */
    public void debug(Object o) {
	if (this.enabled) {
	    if (this.logger == null) {
		this.logger = Logger.getLogger(loggerName);
		PropertyConfigurator.configure(this.properties);
	    }

	    ((Logger)this.logger).debug(o);
	}
    }
    
    public void debug(Object o, Throwable t) {
	if (this.enabled) {
	    if (this.logger == null) {
		this.logger = Logger.getLogger(loggerName);
		PropertyConfigurator.configure(this.properties);
	    }

	    ((Logger)this.logger).debug(o, t);
	}
    }
    
    public void fatal(Object o) {
	if (this.enabled) {
	    if (this.logger == null) {
		this.logger = Logger.getLogger(loggerName);
		PropertyConfigurator.configure(this.properties);
	    }

	    ((Logger)this.logger).fatal(o);
	}
    }
    
    /**
     * The Throwable variants pass the exception to log4j alongside the message.
     */
    public void fatal(Object o, Throwable t) {
	if (this.enabled) {
	    if (this.logger == null) {
		this.logger = Logger.getLogger(loggerName);
		PropertyConfigurator.configure(this.properties);
	    }

	    ((Logger)this.logger).fatal(o, t);
	}
    }
    
    public void info(Object o) {
	if (this.enabled) {
	    if (this.logger == null) {
		this.logger = Logger.getLogger(loggerName);
		PropertyConfigurator.configure(this.properties);
	    }

	    ((Logger)this.logger).info(o);
	}
    }
    
    public void info(Object o, Throwable t) {
	if (this.enabled) {
	    if (this.logger == null) {
		this.logger = Logger.getLogger(loggerName);
		PropertyConfigurator.configure(this.properties);
	    }

	    ((Logger)this.logger).info(o, t);
	}
    }
    
    public void error(Object o) {
	if (this.enabled) {
	    if (this.logger == null) {
		this.logger = Logger.getLogger(loggerName);
		PropertyConfigurator.configure(this.properties);
	    }

	    ((Logger)this.logger).error(o);
	}
    }
    
    public void error(Object o, Throwable t) {
	if (this.enabled) {
	    if (this.logger == null) {
		this.logger = Logger.getLogger(loggerName);
		PropertyConfigurator.configure(this.properties);
	    }

	    ((Logger)this.logger).error(o, t);
	}
    }
    
    public void warn(Object o) {
	if (this.enabled) {
	    if (this.logger == null) {
		this.logger = Logger.getLogger(loggerName);
		PropertyConfigurator.configure(this.properties);
	    }

	    ((Logger)this.logger).warn(o);
	}
    }
    
    public void warn(Object o, Throwable t) {
	if (this.enabled) {
	    if (this.logger == null) {
		this.logger = Logger.getLogger(loggerName);
		PropertyConfigurator.configure(this.properties);
	    }

	    ((Logger)this.logger).warn(o, t);
	}
    }
    
    /**
     * Returns false while disabled, since enabled is false in that branch, even if log4j itself
     * has debug turned on.
     */
    public boolean isDebugEnabled() {
	if (this.enabled) {
	    if (this.logger == null) {
		this.logger = Logger.getLogger(loggerName);
		PropertyConfigurator.configure(this.properties);
	    }

	    return ((Logger)this.logger).isDebugEnabled();
	}
	else {
	    return this.enabled;
	}
    }
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that carries it as
     * cause, so a failed lookup during static initialisation stops class loading.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException cnfe) {
	    throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
	}
    }
    
    // Each character is XOR-ed with a repeating five-value key
    private static String unmaskString(String s) {
	char chars[] = s.toCharArray();
	int charsLength = chars.length;
	int i = 0;
	do {
	    // The key position is i % 5, so characters 0, 5, 10… share one key value. Because XOR
	    // undoes itself, applying the same key again restores the input.
	    chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 66 : i % 5 == 1 ? 49 : i % 5 == 2 ? 15 : i % 5 == 3 ? 116 : 87));
	    i++;
	} while (i < charsLength);
	return new String(chars);
    }
    
}
