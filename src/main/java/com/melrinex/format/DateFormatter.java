package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.UDate;
import com.melrinex.base.Util;
import com.melrinex.base.interfaces.IServletSupport;
import com.melrinex.exception.InvalidAttributeException;
import com.melrinex.exception.RequiredAttributeException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.jsp.JspException;

/**
 * The DateFormatter tag is used to format a date and time value as a string.
 * The value in the body is read according to the informat attribute and
 * written according to the outformat attribute.  When the body is empty,
 * the current date is used.
 */
public class DateFormatter extends BaseTag implements IServletSupport {


    public static final String INFORMAT_MILLISECONDS_SINCE_EPOCH = "";
    public static final String INFORMAT_SECONDS_SINCE_EPOCH = "";
    /**
     * Internal pointer to the locale requested.
     */
    private Locale locale = null;

    /**
     * Indicates how the data submitted is to be interpreted.
     */
    private String informat = null;

    /**
     * Indicates how the date should be presented.
     */
    private String outformat = null;

    /**
     * The language requested.
     */
    private String language = null;

    /**
     * The country requested.
     */
    private String country = null;

    /**
     * The date submitted when we are called to format a non-blank date
     * not a String date that needs to be reinterpreted through the informat.
     */
    private Date date = null;

    
    /**
     * For building error messages, this is the value we knew about that might have caused the error.
     */
    private String lastValue = null;

    /**
     * Release overrides BaseTag.
     */
    public void release() {
        super.release();
        this.locale = null;
        this.informat = null;
        this.outformat = null;
        this.language = null;
        this.country = null;
        this.lastValue = null;
        this.date = null;
    }


    public void setDate(java.util.Date date) {
        this.date = date;
    }


    /**
     * Specifies the locale to use.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }


    /**
     * Specifies the language to use.
     */
    public void setLanguage(String language) {
        this.language = language;
    }


    /**
     * Specifies the country to use.
     */
    public void setCountry(String country) {
        this.country = country;
    }


    /**
     * Specifies how the submitted value is to be read.
     */
    public void setInformat(String informat) {
        this.informat = informat;
    }


    /**
     * Specifies the output format for the date and/or time.
     */
    public void setOutformat(String outformat) {
        this.outformat = outformat;
    }


    /**
     * Entry point for the tag.
     */
    public int doEndTag() throws JspException {

        if (!super.checkLicense()) {
            return EVAL_PAGE;
        }
        try {
            String output = null;
            if (this.getBodyContent() == null) {
                output = format(null);
            } else {
                output = format(this.getBodyContent().getString());
            }
            pageContext.getOut().print(output);

            return EVAL_PAGE;
        }

        catch (Exception e) {

            DotJError err = new DotJError(e, e.getMessage(), this);

            this.release();

            throw new JspException(err.toString());
        }
    }


    /**
     * getHTML formats the date attribute with the outformat attribute.
     * A RequiredAttributeException will be thrown if no date or no outformat
     * was specified.
     */
    public String getHTML() throws RequiredAttributeException {


        if (this.date == null) {
            throw new RequiredAttributeException(unscramble(""));
        }


        if (this.outformat == null) {
            throw new RequiredAttributeException(unscramble(""));
        }


        UDate convertDate = UDate.newInstance(this.date);


        // the locale is resolved locally and not stored
        Locale displayLocale = this.locale;
        if (displayLocale == null) {
            if (this.language == null || this.country == null) {
                displayLocale = new java.util.Locale(unscramble(""), unscramble(""));
            } else {
                displayLocale = new java.util.Locale(this.language, this.country);
            }
        }

        return convertDate.getDate(this.outformat, displayLocale);
    }


    /**
     * Converts whatever is passed in to it into a date based on the INFORMAT mask and
     * the locale set either directly or by the language and country
     * setting, and formats it with the OUTFORMAT mask.
     */
    public String format(String unformattedValue) throws Exception {

        Locale formatLocale = this.locale;
        if (formatLocale == null) {
            if (this.language == null || this.country == null) {
                formatLocale = new java.util.Locale(unscramble(""), unscramble(""));
            } else {
                formatLocale = new java.util.Locale(this.language, this.country);
            }
        }


        try {
            java.util.Date currentDate = null;

            // if there was no value or no informat set then we
            // simply take the system's date.

            if (unformattedValue == null || unformattedValue.trim().length() == 0) {
                currentDate = new Date();
                this.lastValue = currentDate.toString();
            } else if (this.informat == null) {
                currentDate = new Date();
                this.lastValue = currentDate.toString();
            } else if (this.informat.toLowerCase().equals(unscramble(""))) {
                long convertedDate = (long) Util.parseDouble(unformattedValue, -1.0);
                if (convertedDate == -1) {
                    throw new InvalidAttributeException(unscramble(""));
                } else {
                    currentDate = new Date(convertedDate);
                }
            } else if (this.informat.toLowerCase().equals(unscramble(""))) {
                long convertedDate = (long) Util.parseDouble(unformattedValue, -1.0);
                if (convertedDate == -1) {
                    throw new InvalidAttributeException(unscramble(""));
                } else {
                    currentDate = new Date(convertedDate * 1000);
                }
            } else {

                SimpleDateFormat formatter = new SimpleDateFormat(this.informat, formatLocale);

                this.lastValue = unformattedValue;


                currentDate = formatter.parse(unformattedValue.trim());
            }

            return new SimpleDateFormat(this.outformat, formatLocale).format(currentDate);
        } catch (ParseException e) {

            throw new ParseException(this.buildErrorMessage(this.informat, unscramble("")), e.getErrorOffset());
        }

        catch (IllegalArgumentException e) {

            throw new IllegalArgumentException(this.buildErrorMessage(this.outformat, unscramble("")));
        }
    }


    /**
     * Builds an error message from the mask and the error
     * that caused the exception.
     */
    private String buildErrorMessage(String mask, String error) {

        StringBuffer errorMessage = new StringBuffer();

        errorMessage.append("" + mask + unscramble("") + error + unscramble(""));

        // for some errors, the last value seen is added to the message

        if (error.equalsIgnoreCase(unscramble(""))) {
            errorMessage.append("" + unscramble("") + this.lastValue + unscramble(""));
        }


        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));
        errorMessage.append(unscramble(""));


        return errorMessage.toString();
    }


    /**
     * Decodes an encoded string constant.
     */
    private static String unscramble(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
