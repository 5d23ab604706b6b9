/*
 * Classifies the requesting browser from its User-Agent header and works as a JSP body tag. Each
 * family predicate lowercases the header and tests it for marker strings produced by
 * decodeString30. Version predicates pair a family test with getMajor, which picks a per-family
 * parser in a fixed order (IE, Mozilla, Firefox, Safari, Konqueror, Nav) and otherwise falls back
 * to the first digit in the header. No result is cached, so every call reads the header again. As
 * a tag, doStartTag publishes a copy of itself under its id and buffers the body, and doEndTag
 * writes that body out once checkLicense passes.
 */
package com.melrinex.util;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

/**
 * Relies on BaseTag for the request, pageContext, checkLicense and logging used below.
 */
public class Sniffer extends BaseTag
{

	public Sniffer()
	{
		super();
	}

	/**
	 * Lets code build a detector straight from a request; the request is only replaced when none
	 * is set, using the parsed form from BaseTag.getParsedRequest.
	 */
	public Sniffer( HttpServletRequest request )
	{
		if ( this.request == null )
			this.request = BaseTag.getParsedRequest( request );
	}

	/**
	 * Used by doStartTag to build the object stored in the page context.
	 */
	protected Sniffer( Sniffer other )
	{
		super( other );
	}

	public void release()
	{
		super.release();
	}

	public String getUserAgent()
	{
		// Returns an empty string when the header is absent, so every predicate can lowercase the
		// result without a null check.
		return ( ( request.getHeader( decodeString30( "" ) ) == null ) ? "" :
		request.getHeader( decodeString30( "" ) ) );
	}

	public int doStartTag() throws JspException
	{
		super.doStartTag();
		// Stores the copy under the tag's id so page code can call the detection methods after
		// this point.
		pageContext.setAttribute( getId(), new Sniffer( this ) );
		// Buffering makes the container collect the body into the BodyContent that doEndTag
		// prints.
		return BodyTag.EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException
	{
		// When the license check fails, the buffered body is dropped and the rest of the page
		// still runs.
		if ( !checkLicense() )
			return Tag.EVAL_PAGE;
		try
		{
			JspWriter out = pageContext.getOut();
			if ( getBodyContent() != null )
			{
				out.print( getBodyContent().getString() );
			}
		}catch ( Exception e )
		{
			// Any failure while writing becomes a DotJError, the handler is released, and the
			// error text is rethrown as a JspException.
			DotJError error = new DotJError( e, e.getMessage(), this );
			release();
			throw new JspException( error.toString() );
		}
		return Tag.EVAL_PAGE;
	}

	/**
	 * Tests run in order and the first match wins, so an Opera or Nav 4 check shadows every
	 * broader check below it; a header that matches none of them gives 0.0.
	 */
	public double getJavascriptVersion()
	{
		if ( isNav2() || isIE3() )
			return 1.0;
		if ( isNav3() )
			return 1.1;
		if ( isOpera5() || isOpera6() )
			return 1.3;
		if ( isOpera7Up() )
			return 1.5;
		if ( isOpera() )
			return 1.1;
         // getNavVersion splits Nav 4 at 4.05: a parsed 4.05 gives 1.2, while 4.08 gives 1.3.
         if (isNav4()) {
              if (getNavVersion() <= 4.05) return 1.2;
         }
         if (isNav4()) {
              if (getNavVersion() > 4.05) return 1.3;
         }
		if ( isIE4() )
			return 1.2;
		if ( isIE5Up() )
			return 1.3;
		if ( isNav5() )
		{
			if ( !isNav6() )
				return 1.4;
		}
		if ( isHotJava3Up() )
			return 1.4;
		if ( isNav6Up() )
			return 1.5;
		if ( isGecko() )
			return 1.5;
		if ( isNav() )
		{
			if ( getMajor() > 5 )
				return 1.4;
		}
		if ( isIE() )
		{
			if ( getMajor() > 5 )
				return 1.3;
		}
		if ( isMozilla() )
			return 1.5;
		return 0.0;
	}

	public boolean isHotJava()
	{
		return getUserAgent().toLowerCase().indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isHotJava3()
	{
		return isHotJava() && getMajor() == 3;
	}

	public boolean isHotJava3Up()
	{
		return isHotJava() && getMajor() >= 3;
	}

	public boolean isSafari()
	{
		return getUserAgent().toLowerCase().indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isSafariMac()
	{
		String ua = getUserAgent().toLowerCase();
		return isSafari() && ua.indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isSafariWindows()
	{
		String ua = getUserAgent().toLowerCase();
		return isSafari() && ua.indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isIE()
	{
		String ua = getUserAgent().toLowerCase();
		// IE needs one marker present and another absent.
		return ( ua.indexOf( decodeString30( "" ) ) != -1 && ua
				.indexOf( decodeString30( "" ) ) == -1 );
	}

	public boolean isIE3()
	{
		return isIE() && getMajor() < 4;
	}

	public boolean isIE4()
	{
		return isIE() && getMajor() == 4;
	}

	public boolean isIE4Up()
	{
		return isIE() && getMajor() >= 4;
	}

	public boolean isIE5()
	{
		return isIE() && getMajor() == 5;
	}

	public boolean isIE5_5()
	{
		String ua = getUserAgent().toLowerCase();
		return isIE() && ua.indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isIE5Up()
	{
		// isIE3 covers majors below 4 (including the -1 from a failed parse), so this holds for IE
		// with a major of 5 or more.
		return isIE() && !isIE3() && !isIE4();
	}

	public boolean isIE5_5Up()
	{
		// Excluding majors below 4, 4 and 5 leaves IE with a major of 6 or more.
		return isIE() && !isIE3() && !isIE4() && !isIE5();
	}

	public boolean isIE6()
	{
		return isIE() && getMajor() == 6;
	}

	public boolean isIE7()
	{
		return isIE() && getMajor() == 7;
	}

	public boolean isIE6Up()
	{
		// Besides the major, this also rejects any header carrying the marker that isIE5_5 looks
		// for.
		return isIE() && !isIE3() && !isIE4() && !isIE5() && !isIE5_5();
	}

	public boolean isIE7Up()
	{
		return isIE() && !isIE3() && !isIE4() && !isIE5() && !isIE5_5() && !isIE6();
	}

	public boolean isFirefox()
	{
		String ua = getUserAgent().toLowerCase();
		// Firefox needs the first marker, none of the next five, a Gecko match and one final
		// marker.
		return ua.indexOf( decodeString30( "" ) ) != -1 && ua.indexOf( decodeString30( "" ) ) == -1 && ua.indexOf( decodeString30( "" ) ) == -1 && ua.indexOf( decodeString30( "" ) ) == -1
				&& ua.indexOf( decodeString30( "" ) ) == -1 && ua.indexOf( decodeString30( "" ) ) == -1
				&& isGecko()
				&& ua.indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isMozilla()
	{
		String ua = getUserAgent().toLowerCase();
		// Holds when the last space-separated token starts with the marker, or when the split
		// yields nothing.
		boolean hasToken = lastNonPrefixedToken( ua ) != null;
		// Uses the same exclusions as isFirefox, but requires the last-token condition instead of
		// Firefox's final marker.
		return ( ua.indexOf( decodeString30( "" ) ) != -1 && ua.indexOf( decodeString30( "" ) ) == -1 && ua.indexOf( decodeString30( "" ) ) == -1 && ua.indexOf( decodeString30( "" ) ) == -1
				&& ua.indexOf( decodeString30( "" ) ) == -1 && ua.indexOf( decodeString30( "" ) ) == -1
				&& isGecko()
				&& !hasToken );
	}

	/**
	 * Returns the last space-separated token unless it starts with the marker; otherwise it
	 * returns null, and it logs the header when splitting gives no tokens.
	 */
	private String lastNonPrefixedToken( String userAgent )
	{
		String token = null;
		String tokens[] = Util.splitText( userAgent, " " );
		if ( tokens != null && tokens.length > 0 )
		{
			String lastToken = tokens[tokens.length - 1];
			if ( !lastToken.toLowerCase().startsWith( decodeString30( "" ) ) )
				token = lastToken;
		}else
			getLogging().info( decodeString30( "" ) + userAgent );
		return token;
	}

	public boolean isMozilla1_6Up()
	{
		float version = 0;
		String sVersion = getMozillaVersion();
		if ( sVersion != null )
		{
			// When the version splits into more than two parts, only the first two are rejoined,
			// so Util.parseFloat sees a two-part number; an unparsable value keeps 0, which fails
			// the threshold.
			String tokens[] = Util.splitText( sVersion, "" );
			if ( tokens.length > 2 )
				sVersion = tokens[0] + "" + tokens[1];
			version = Util.parseFloat( sVersion, version );
		}
		return isMozilla() && version >= 1.6;
	}

	public boolean isMozilla1_7Up()
	{
		float version = 0;
		String sVersion = getMozillaVersion();
		if ( sVersion != null )
		{
			String tokens[] = Util.splitText( sVersion, "" );
			if ( tokens.length > 2 )
				sVersion = tokens[0] + "" + tokens[1];
			version = Util.parseFloat( sVersion, version );
		}
		return isMozilla() && version >= 1.7;
	}

	public boolean isFirefoxTechPreview()
	{
		return isFirefox() && getMajor() == 0;
	}

	public boolean isFirefox1()
	{
		return isFirefox() && getMajor() == 1;
	}

	public boolean isFirefox2()
	{
		return isFirefox() && getMajor() == 2;
	}

	public boolean isFirefox3()
	{
		return isFirefox() && getMajor() == 3;
	}

	public boolean isSafari3()
	{
		return isSafari() && getMajor() == 3;
	}

	public boolean isNav()
	{
		String ua = getUserAgent().toLowerCase();
		// Nav needs the first marker, none of five others, not Mozilla and not Firefox, plus one
		// of two final markers.
		return ( ua.indexOf( decodeString30( "" ) ) != -1
				&& ua.indexOf( decodeString30( "" ) ) == -1 && ua.indexOf( decodeString30( "" ) ) == -1 && ua.indexOf( decodeString30( "" ) ) == -1
				&& ua.indexOf( decodeString30( "" ) ) == -1 && ua.indexOf( decodeString30( "" ) ) == -1
				&& !isMozilla()
				&& !isFirefox() && ( ( ua.indexOf( decodeString30( "" ) ) != -1 || ua
				.indexOf( decodeString30( "" ) ) != -1 ) ) );
	}

	public int getMajor()
	{
		String ua = getUserAgent().toLowerCase();
		int major = -1;
		// IE returns from this branch directly and never reaches the digit fallback below.
		if ( isIE() )
		{
			int i = ua.indexOf( decodeString30( "" ) );
			if ( i != -1 )
			{
				// The number starts four characters past the match and runs to the next ';'; a
				// slice of "6.0" is truncated to 6.
				i += 4;
				int z = ua.indexOf( ';', i );
				if ( z != -1 )
					major = (int) Util.parseDouble( ua.substring( i, z ), 0 );
				else
					getLogging().info( decodeString30( "" ) + ua );
			}
			return major;
		}else if ( isMozilla() )
		{
			return getMozillaMajorVersion();
		}else if ( isFirefox() )
		{
			return getFirefoxMajor();
		}else if ( isSafari() )
		{
			return getSafariMajor();
		}else if ( isKonqueror() )
		{
			return getKonquerorMajor();
		}else if ( isNav() )
		{
			major = getNavMajor();
			// A zero from getNavMajor means no usable number, so control drops to the digit scan.
			if ( major != 0 )
				return major;
		}
		// fall back to the first digit found in the user agent
		for ( int i = 0; i < ua.length(); i++ )
		{
			if ( Character.isDigit( ua.charAt( i ) ) )
				return Character.digit( ua.charAt( i ), 10 );
		}
		// Reached only when the header holds no digit, for example an empty header, giving -1.
		return major;
	}

	public boolean isNav2()
	{
		return isNav() && getMajor() == 2;
	}

	public boolean isNav3()
	{
		return isNav() && getMajor() == 3;
	}

	public boolean isNav4()
	{
		return isNav() && getMajor() == 4;
	}

	public boolean isNav4Up()
	{
		return isNav() && getMajor() >= 4;
	}

	public boolean isNav5()
	{
		// Excluding isNav6 keeps 5 and 6 disjoint for callers such as getJavascriptVersion.
		return isNav() && getMajor() == 5 && !isNav6();
	}

	public boolean isNav6()
	{
		return isNav() && getMajor() == 6;
	}

	public boolean isNav6Up()
	{
		return isNav() && getMajor() >= 6;
	}

	public boolean isNav7()
	{
		return isNav() && getMajor() == 7;
	}

	public boolean isNav7Up()
	{
		return isNav() && getMajor() >= 7;
	}

	public boolean isNav8()
	{
		return isNav() && getMajor() == 8;
	}

	public boolean isNav8Up()
	{
		return isNav() && getMajor() >= 8;
	}

	public String getMozillaVersion()
	{
		String ua = getUserAgent().toLowerCase();
		String version = null;
		// The version is the text from three characters past the match up to the next ')'; null
		// when either the marker or the ')' is missing.
		int i = ua.indexOf( decodeString30( "" ) );
		if ( i != -1 )
		{
			int z = ua.indexOf( ')', i + 3 );
			if ( z != -1 )
				version = ua.substring( i + 3, z );
		}
		return version;
	}

	public int getMozillaMajorVersion()
	{
		String sVersion = getMozillaVersion();
		if ( sVersion == null )
			return 0;
		// Only the first part is parsed; 0 comes back when there is no version or it does not
		// parse.
		String tokens[] = Util.splitText( sVersion, "" );
		if ( tokens.length > 1 )
			sVersion = tokens[0];
		return Util.parseInt( sVersion, 0 );
	}

	public int getMozillaMinorVersion()
	{
		String sVersion = getMozillaVersion();
		if ( sVersion == null )
			return 0;
		int retValue = 0;
		String tokens[] = Util.splitText( sVersion, "" );
		// A single-part version has no minor and gives 0.
		if ( tokens.length >= 2 )
		{
			retValue = Util.parseInt( tokens[1], 0 );
		}
		return retValue;
	}

	private int getNavMajor()
	{
		String ua = getUserAgent().toLowerCase();
		int version = 0;
		// Without the first marker, the result is 6 when a second marker is present and 0
		// otherwise; a 0 sends getMajor to its digit scan.
		int i = ua.indexOf( decodeString30( "" ) );
		if ( i == -1 )
		{
			if ( ua.indexOf( decodeString30( "" ) ) == -1 )
				return 0;
			return 6;
		}
		// The major is the text from nine characters past the match to the next '.', so a slice of
		// "4" returns 4.
		int z = ua.indexOf( '.', i + 9 );
		if ( z != -1 )
			version = Util.parseInt( ua.substring( i + 9, z ), 0 );
		return version;
	}

    private int getNavMajorFallback()
	{
		String ua = getUserAgent().toLowerCase();
		int version = 0;
		int prefixLength = 9;
		// Tries the first marker with a nine-character offset, then the second with eight; 0 when
		// neither is found or no space follows.
		int i = ua.indexOf( decodeString30( "" ) );
		if ( i == -1 )
		{
			i = ua.indexOf( decodeString30( "" ) );
			prefixLength = 8;
		}
		if ( i != -1 )
		{
			int z = ua.indexOf( '.', i + prefixLength );
			int x = ua.indexOf( ' ', z + 1 );
			if ( x != -1 )
				version = Util.parseInt( ua.substring( z + prefixLength, x ), 0 );
		}
		return version;
	}

    private int getKonquerorMajor()
	{
		String ua = getUserAgent().toLowerCase();
		int version = 0;
		int i = ua.indexOf( decodeString30( "" ) );
		if ( i != -1 )
		{
			// Reads from ten characters past the match up to the next '.'; 0 when the marker or
			// the dot is missing or the slice does not parse.
			int z = ua.indexOf( '.', i + 10 );
			if ( z != -1 )
				version = Util.parseInt( ua.substring( i + 10, z ), 0 );
		}
		return version;
	}

    private int getSafariMajor()
	{
		String ua = getUserAgent().toLowerCase();
		int version = 0;
		int i = ua.indexOf( decodeString30( "" ) );
		if ( i != -1 )
		{
			// Reads from eight characters past the match up to the next '.', falling back to 0 as
			// the other parsers do.
			int z = ua.indexOf( '.', i + 8 );
			if ( z != -1 )
				version = Util.parseInt( ua.substring( i + 8, z ), 0 );
		}
		return version;
	}

    private int getFirefoxMajor()
	{
		String ua = getUserAgent().toLowerCase();
		int version = 0;
		int i = ua.indexOf( decodeString30( "" ) );
		if ( i != -1 )
		{
			// Same eight-character offset and '.' terminator as getSafariMajor, but keyed on a
			// different marker.
			int z = ua.indexOf( '.', i + 8 );
			if ( z != -1 )
				version = Util.parseInt( ua.substring( i + 8, z ), 0 );
		}
		return version;
	}

	private double getNavVersion()
	{
		String ua = getUserAgent().toLowerCase();
		double version = 0;
		int prefixLength = 9;
		// Tries the first marker with a nine-character offset, then the second with eight, and
		// parses up to the next space as a double, so "4.08" gives 4.08.
		int i = ua.indexOf( decodeString30( "" ) );
		if ( i == -1 )
		{
			i = ua.indexOf( decodeString30( "" ) );
			prefixLength = 8;
		}
		if ( i != -1 )
		{
			int z = ua.indexOf( ' ', i + prefixLength );
			if ( z != -1 )
				version = Util.parseDouble( ua.substring( i + prefixLength, z ), 0 );
		}
		return version;
	}

	public boolean isNavOnly()
	{
		String ua = getUserAgent().toLowerCase();
		// Nav plus one of two further markers.
		return ( isNav() && ( ua.indexOf( decodeString30( "" ) ) != -1 || ua
				.indexOf( decodeString30( "" ) ) != -1 ) );
	}

	public boolean isGecko()
	{
		return getUserAgent().toLowerCase().indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isKonqueror()
	{
		return getUserAgent().toLowerCase().indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isKonqueror3()
	{
		return isKonqueror() && getMajor() == 3;
	}

	public boolean isOpera()
	{
		return getUserAgent().toLowerCase().indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isOpera2()
	{
		String ua = getUserAgent().toLowerCase();
		return ua.indexOf( decodeString30( "" ) ) != -1 || ua.indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isOpera3()
	{
		String ua = getUserAgent().toLowerCase();
		return ua.indexOf( decodeString30( "" ) ) != -1 || ua.indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isOpera4()
	{
		String ua = getUserAgent().toLowerCase();
		return ua.indexOf( decodeString30( "" ) ) != -1 || ua.indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isOpera5()
	{
		String ua = getUserAgent().toLowerCase();
		return ua.indexOf( decodeString30( "" ) ) != -1 || ua.indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isOpera5Up()
	{
		// Each isOperaN matches either of its two markers; this keeps Opera headers matching none
		// of the version 2 to 4 markers.
		return isOpera() && !isOpera2() && !isOpera3() && !isOpera4();
	}

	public boolean isOpera6()
	{
		String ua = getUserAgent().toLowerCase();
		return ua.indexOf( decodeString30( "" ) ) != -1 || ua.indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isOpera6Up()
	{
		return isOpera() && !isOpera2() && !isOpera3() && !isOpera4() && !isOpera5();
	}

	public boolean isOpera7()
	{
		String ua = getUserAgent().toLowerCase();
		return ua.indexOf( decodeString30( "" ) ) != -1 || ua.indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isOpera7Up()
	{
		return isOpera() && !isOpera2() && !isOpera3() && !isOpera4() && !isOpera5()
				&& !isOpera6();
	}

	public boolean isOpera8()
	{
		String ua = getUserAgent().toLowerCase();
		return ua.indexOf( decodeString30( "" ) ) != -1 || ua.indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isOpera8Up()
	{
		return isOpera() && !isOpera2() && !isOpera3() && !isOpera4() && !isOpera5()
				&& !isOpera6()
				&& !isOpera7();
	}

	public boolean isOpera9()
	{
		String ua = getUserAgent().toLowerCase();
		return ua.indexOf( decodeString30( "" ) ) != -1 || ua.indexOf( decodeString30( "" ) ) != -1;
	}

	public boolean isOpera9Up()
	{
		// Holds for Opera headers that match none of the version 2 to 8 markers, so an unknown
		// newer version still counts.
		return isOpera() && !isOpera2() && !isOpera3() && !isOpera4() && !isOpera5()
				&& !isOpera6()
				&& !isOpera7()
				&& !isOpera8();
	}

	public boolean isDHTMLSupported()
	{
		// True when any of the five checks passes; each one rereads and rescans the header.
		return isIE4Up() || isNav6Up() || isMozilla1_6Up() || isFirefox() || isSafari();
	}

	// XORs each character with a repeating five-value key
	private static String decodeString30( String p_sString )
	{
		// Each character at position i is XORed with the key value chosen by i mod 5, so positions
		// 0, 5 and 10 all use 37; XOR undoes itself, so applying this twice returns the input.
		char[] p = p_sString.toCharArray();
		for ( int i = 0; i == 0 || i < p.length; i++ )
		{
			p[i] ^= ( char ) ( i % 5 == 0 ? 37 : i % 5 == 1 ? 59 : i % 5 == 2 ? 22 : i % 5 == 3 ? 39 : 42 );
		}
		return new String( p );
	}
}
