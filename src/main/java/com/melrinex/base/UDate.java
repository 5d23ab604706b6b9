/*
 * Wraps a millisecond instant in an immutable value. The factories take the instant from a string,
 * Date, Calendar or another UDate, and every read builds a fresh Date, so callers cannot change
 * the stored time.
 */
package com.melrinex.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * An immutable date value that is parsed from and formatted to strings
 * with SimpleDateFormat patterns.
 */
public class UDate implements java.io.Serializable
{
	private final long time;

	private UDate(long time)
	{
		this.time = time;
	}

	/**
	 * Parses value with the given SimpleDateFormat pattern.
	 */
	public static UDate newInstance(String format, String value) throws ParseException
	{
		SimpleDateFormat parser = new SimpleDateFormat(format);
		// Non-lenient parsing rejects out-of-range fields, such as day 31 in a 30-day month, with
		// a ParseException instead of rolling over into the next month.
		parser.setLenient(false);
		return new UDate(parser.parse(value).getTime());
	}

	public static UDate newInstance(Date date)
	{
		return new UDate(date.getTime());
	}

	public static UDate newInstance(Calendar calendar)
	{
		return new UDate(calendar.getTimeInMillis());
	}

	public static UDate newInstance(UDate date)
	{
		return new UDate(date.time);
	}

	public Date getDateAsDate()
	{
		return new Date(time);
	}

	/**
	 * Formats this date with the given SimpleDateFormat pattern in the default locale.
	 */
	public String getDate(String format)
	{
		// A new formatter is built for each call, so no formatter instance is shared between
		// threads.
		return new SimpleDateFormat(format).format(getDateAsDate());
	}

	/**
	 * Formats this date with the given SimpleDateFormat pattern in the given locale.
	 */
	public String getDate(String format, Locale locale)
	{
		return new SimpleDateFormat(format, locale).format(getDateAsDate());
	}
}
