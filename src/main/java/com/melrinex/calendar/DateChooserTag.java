package com.melrinex.calendar;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;
import com.melrinex.form.InputTag;
import com.melrinex.form.LabelTag;

import javax.servlet.jsp.JspException;

/**
 * The <code>&lt;dvtj:date&gt;</code> tag is meant to be used as a bridge between other 
 * html form elements and a [optional] <code>&lt;dvtj:label&gt;</code> tag. 
 * The next snippet of code:
 * <pre> 
 * <html>
 *  <head>
 *   <title>Welcome to DvTj</title>
 *   <link href=/examples/css/style.css type=text/css rel=stylesheet>
 *  </head>
 *  <body>
 * 
 *  <dvtj:calendar>
 *  <p>Check your birthday to see if you were born on a monday:<br />
 *  <input type="text" name="name" value="John Doe" onfocus="this.select()" onfocus="this.select()">, 
 *  were you born on a 
 *  <dvtj:date minusyearsoffset="50" plusyearsoffset="0" weekendsselectable="false"><input type="text" name="birthdate" value="1978-05-09"></dvtj:date>?
 *  </dvtj:calendar>
 * 
 *  </body>
 * </html>
 * </pre>
 * yields:<br />
 * <p>Check your birthday to see if you were born on a monday:<br />
 * <input type="text" name="name" value="John Doe">, 
 * were you born on a 
 * <dvtj:date minusyearsoffset="50" plusyearsoffset="0" weekendsselectable="false"><input 
 * type="text" name="birthdate" value="1978-05-09"></dvtj:date>?
 * 
 * All you had to do for things to work as expected:
 * <ol>
 * <li>add the <code>&lt;dvtj:calendar&gt;</code> tag with proper ending;</li>
 * <li>define a <code>&lt;dvtj:date&gt;</code> tag with proper attributes;</li>
 * </ol>
 * 
 */
public class DateChooserTag extends BaseTag
{
    private String bodyText = "";

    private LabelTag labelTag = null;
    private InputTag inputTag = null;

    private int minusYearsOffset = 10;
    private int plusYearsOffset = 10;
    private boolean weekendsSelectable = true;

    private CalendarTag calendarTag = null;
    private String value = null;
    public static boolean checksDisabled;

    public DateChooserTag()
    {
        super();
    }

    protected DateChooserTag( DateChooserTag dc )
    {
        super( dc );

        this.bodyText = dc.bodyText;
        this.labelTag = dc.labelTag;
        this.inputTag = dc.inputTag;
        this.value = dc.value;
        this.minusYearsOffset = dc.minusYearsOffset;
        this.plusYearsOffset  = dc.plusYearsOffset;
        this.weekendsSelectable  = dc.weekendsSelectable;
        this.calendarTag = dc.calendarTag;
    }

    public void release()
    {
        // release parent's objects references
        super.release();

        // release local objects references
        this.bodyText = "";
        this.labelTag = null;
        this.inputTag = null;
        this.value = null;
        this.minusYearsOffset = 10;
        this.plusYearsOffset  = 10;
        this.weekendsSelectable  = true;
        this.calendarTag = null;
    }

    protected String getBodyText()
    {
        return this.bodyText;
    }

    protected String getValue()
    {
        return this.value;
    }

    protected String getInputName()
    {
        String valueName = "";

        if( this.inputTag != null )
            valueName = this.inputTag.getName();

        return valueName;
    }

    protected int getMinusYearsOffset()
    {
        return this.minusYearsOffset;
    }

    public void setMinusyearsoffset( String minusYearsOffset )
    {
        this.minusYearsOffset = Util.parseInt( minusYearsOffset, 10 );

        if( this.minusYearsOffset < 0 )
            this.minusYearsOffset = 0 - this.minusYearsOffset;
    }

    public void setMinusyearsoffset( int minusYearsOffset )
    {
        this.minusYearsOffset = minusYearsOffset;

        if( this.minusYearsOffset < 0 )
            this.minusYearsOffset = 0 - this.minusYearsOffset;
    }

    protected int getPlusYearsOffset()
    {
        return this.plusYearsOffset;
    }

    public void setPlusyearsoffset( String plusYearsOffset )
    {
        this.plusYearsOffset = Util.parseInt( plusYearsOffset, 10 );

        if( this.plusYearsOffset < 0 )
            this.plusYearsOffset = 0 - this.plusYearsOffset;
    }

    public void setPlusyearsoffset( int plusyearsoffset )
    {
        this.plusYearsOffset = plusyearsoffset;

        if( this.plusYearsOffset < 0 )
            this.plusYearsOffset = 0 - this.plusYearsOffset;
    }

    /**
     * Gets the weekendsselectable attribute.
     *
     * returns the value of the weekendsselectable attribute
     */
    public boolean getWeekendsselectable()
    {
        return this.weekendsSelectable;
    }

    public void setWeekendsselectable( String weekendsselectable )
    {
        this.weekendsSelectable = Util.parseBoolean( weekendsselectable, true );
    }

    public void setWeekendsselectable( boolean weekendsselectable )
    {
        this.weekendsSelectable = weekendsselectable;
    }

    protected LabelTag getLabelTag()
    {
        return this.labelTag;
    }

    public void setLabelTag( LabelTag labelTag )
    {
        this.labelTag = labelTag;
    }

    protected InputTag getInputTag()
    {
        return this.inputTag;
    }

    public void setInputTag( InputTag inputTag )
    {
        this.inputTag = inputTag;
    }

    protected String getInputType()
    {
        return ( this.inputTag != null )?this.inputTag.getType():null;
    }

    /**
     * Resets the tag state and looks up the enclosing <code>&lt;dvtj:calendar&gt;</code> tag.
     * 
     * return EVAL_BODY_BUFFERED
     * throws SyntaxException if there is no enclosing calendar tag
     */
    public int doStartTag()
        throws JspException
    {

	super.doStartTag();
        this.value = null;
        this.labelTag = null;
        this.inputTag = null;

        this.calendarTag=( CalendarTag ) findAncestorWithClass( this, classCalendarTag != null ? classCalendarTag : (classCalendarTag = loadClass(decryptString(""))) );
        if( this.calendarTag == null )
        {   // something bad happened, therefore we release it
            this.release();
            DotJError error = new DotJError( decryptString(""), this );
            throw new SyntaxException( error.toString() );
        }

        // at this point we decided the tag should execute
        return EVAL_BODY_BUFFERED;
    }

    /**
     * Retrieves the trimmed body of the tag which will contain an <code>&lt;input&gt;</code> tag.
     */
    public int doAfterBody()
        throws JspException
    {
        // make sure the body content is accessible
        if( getBodyContent() != null )
            this.bodyText = getBodyContent().getString().trim();

        return SKIP_BODY;
    }

    /**
     * Parses the given body text for the value of the VALUE attribute of the INPUT tag.
     * 
     * param  bodyText the body text of the tag
     * throws SyntaxException if the value attribute is missing while an input tag is set, or if it is malformed.
     * throws RequiredAttributeException if the value attribute is empty.
     */
    private void parseValue( String bodyText )
        throws SyntaxException, RequiredAttributeException
    {
        int valueIndex = bodyText.indexOf(decryptString(""));
        if( valueIndex == -1 && inputTag != null )
        {
            DotJError error = new DotJError( decryptString(""), this );
            this.release();
            throw new SyntaxException( error.toString() );
        }
        if( valueIndex == -1 )
            return;

        int valueIndexStart = valueIndex;
        int valueIndexEnd = bodyText.indexOf(decryptString(""), valueIndexStart);
        if( valueIndexEnd == -1 )
            valueIndexEnd = bodyText.indexOf(decryptString(""), valueIndexStart);
        if( valueIndexEnd == -1 )
            valueIndexEnd = bodyText.indexOf(decryptString(""), valueIndexStart);
        if( valueIndexEnd == -1 )
        {
            DotJError error = new DotJError( decryptString(""), this );
            this.release();
            throw new SyntaxException( error.toString() );
        }

        try
        {
            int length = bodyText.length();

            // the value ends at the first whitespace, at '>' or at the end of the text
            int i;
            for( i = valueIndexEnd+4; i < length; i++ )
            {
                char c = bodyText.charAt(i);
                if( c == ' ' || c == '\r' || c == '\n' || c == '\t' || c == '>' )
                    break;
            }
            if( i == length )
                i--;

            if( i < length )
            {
                if( i == length-1 )
                    i++;

                value = bodyText.substring(valueIndexEnd+4, i);
                if( (value.charAt(0) == '\'') || (value.charAt(0) == '"') )
                    value = value.substring(1);

                if( value.charAt(value.length()-1) == '>' )
                    value = value.substring(0, value.length()-1);

                if( (value.charAt(value.length()-1) == '\'') || (value.charAt(value.length()-1) == '"') || (value.charAt(value.length()-1) == '>') )
                    value = value.substring(0, value.length()-1);
            }
        }
        catch( IndexOutOfBoundsException e )
        {
            // an incomplete value is reported by the check below
        }

        if( value == null || value.trim().length() == 0 )
        {   // 'value' attribute not found
            DotJError error = new DotJError( decryptString(""), this );
            this.release();
            throw new RequiredAttributeException( error.toString() );
        }
    }

    /**
     * Parses the value attribute of the field text and inserts it back into the text.
     */
    private String applyValue( String fieldText )
        throws SyntaxException, RequiredAttributeException
    {
        if( fieldText == null )
            return fieldText;

        parseValue( fieldText );

        if( this.value != null )
        {
            int valueStartPos = fieldText.indexOf(decryptString(""));
            if( valueStartPos == -1 )
                return fieldText;

            int valueEndPos = fieldText.indexOf( "", valueStartPos );
            if( valueEndPos == -1 )
                return fieldText;

            String strPartBefore = fieldText.substring( 0, valueStartPos );
            String strPartValue = fieldText.substring( valueStartPos, valueEndPos+1 );
            String strPartAfter = fieldText.substring( valueEndPos+1 );

            return strPartBefore + (decryptString("")) + this.value + (decryptString("")) + strPartValue + (decryptString("")) + strPartAfter;
        }

        return fieldText;
    }

    /**
     * Checks that the tag contains either an input tag or a label tag, applies the parsed value
     * to the body text and passes a copy of this tag to the parent calendar tag.
     * 
     * return EVAL_PAGE
     * throws SyntaxException if both or none of the input and label tags are set.
     */
    public int doEndTag()
        throws JspException
    {
        if( this.checkLicense() == false )
            return EVAL_PAGE;

        if( this.inputTag == null && this.labelTag == null )
        {
            DotJError error = new DotJError( decryptString(""), this );
            this.release();
            throw new SyntaxException( error.toString() );
        }
        if( this.inputTag != null && this.labelTag != null )
        {
            DotJError error = new DotJError( decryptString(""), this );
            this.release();
            throw new SyntaxException( error.toString() );
        }

        this.bodyText = applyValue( this.bodyText );

        DateChooserTag dc = new DateChooserTag( this );
        this.calendarTag.addDateChooser( dc );

        return EVAL_PAGE;
    }

    static Class classCalendarTag;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static String decryptString(String s)
    {
        char ac[] = s.toCharArray();
        int j = 0;
        do
        {
            int k;
            switch(j % 5)
            {
            default:
                k = 78;
                break;

            case 0:
                k = 38;
                break;

            case 1:
                k = 62;
                break;

            case 2:
                k = 26;
                break;

            case 3:
                k = 43;
                break;
            }
            ac[j] = (char)(ac[j] ^ k);
            j++;
        }
        while(j < ac.length);

        return new String(ac);
    }

}
