package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.base.interfaces.IServletSupport;

import java.text.NumberFormat;
import java.util.Locale;

import javax.servlet.jsp.JspException;

/**
 * The CurrencyFormatter is a simple tag that will format a number as a currency
 * based on the Locale specified.  The DecimalDigits attribute will specify the
 * number of decimal digits to show.
 */
public class CurrencyFormatter extends BaseTag implements IServletSupport {


    /**
     * Internal pointer to the locale requested.
     */
    private Locale locale = null;

    /**
     * The language requested.
     */
    private String language = null;

    /**
     * The country requested.
     */
    private String country = null;

    /**
     * The actual amount specified by the developer.
     */
    private double amount = 0.00;

    /**
     * Specifies the number of decimal digits to show.
     */
    private int decimalDigits = 2;

    /**
     * Internal variable that indicates whether to wrap the
     * output in markup that depends on the sign of the value.
     */
    private boolean useColor = true;

    /**
     * Release overrides BaseTag.
     */
    public void release() {
        super.release();
        this.locale = null;
        this.language = null;
        this.country = null;
        this.decimalDigits = 2;
        this.useColor = true;
        this.amount = 0;
    }


    /**
     * Sets the actual amount to be converted into a currency.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }


    /**
     * specifies the number of fractional digits to show in the output
     */
    public void setDecimaldigits(String decimaldigits) {

        this.decimalDigits = Util.parseInt(decimaldigits, 2);
    }


    /**
     * specifies the number of fractional digits to show in the output
     */
    public void setDecimaldigits(int decimaldigits) {
        this.decimalDigits = decimaldigits;
    }


    /**
     * Specifies whether to wrap the output in sign-dependent markup.
     */
    public void setUsecolor(String usecolor) {

        this.useColor = Util.parseBoolean(usecolor, true);
    }


    /**
     * Specifies whether to wrap the output in sign-dependent markup.
     */
    public void setUsecolor(boolean usecolor) {
        this.useColor = usecolor;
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
     * Specifies the country in conjunction with the
     * language.
     */
    public void setCountry(String country) {
        this.country = country;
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
            if (getBodyContent() == null) {
                output = format(this.amount);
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
     * Converts whatever is passed in to it into a number
     * based on the number of decimal digits specified and
     * the locale set either directly or by the language and
     * country setting.
     */
    public String format(String unformattedValue) {
        return format(Util.parseDouble(trimString(unformattedValue), 0.00));
    }


    /**
     * Converts whatever is passed in to it into a number
     * based on the number of decimal digits specified and
     * the locale set either directly or by the language and
     * country setting.
     */
    public String format(double unformattedValue) {
        NumberFormat formatter = null;


        String output = "";


        Locale formatLocale = this.locale;
        if (formatLocale == null) {
            if (this.language != null && this.country != null) {
                formatLocale = new Locale(this.language, this.country);
            } else {

                formatLocale = new Locale(unscramble(""), unscramble(""));
            }
        }


        formatter = NumberFormat.getCurrencyInstance(formatLocale);



        // specify the number of decimal digits

        formatter.setMinimumFractionDigits(decimalDigits);
        formatter.setMaximumFractionDigits(decimalDigits);


        // see if we should wrap the value in sign-dependent markup

        if (useColor) {

            if (unformattedValue >= 0.00) {


                output += unscramble("") + getSetting(unscramble(""), unscramble("")) +
                        unscramble("");
            } else {
                output += unscramble("") + getSetting(unscramble(""), unscramble("")) +
                        unscramble("");
            }


            output += formatter.format(unformattedValue) + unscramble("");
        } else {

            output += formatter.format(unformattedValue);
        }


        return output;
    }


    /**
     * returns our formatted amount as HTML.
     */
    public String getHTML() {
        return format(this.amount);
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
                    key = 71;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
