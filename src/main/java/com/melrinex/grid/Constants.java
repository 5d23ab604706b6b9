package com.melrinex.grid;

public class Constants {
    public static final String DOTJ = ""; //NO I18N
    public static final String DOTJ_WITH_DELIM = ""; //NO I18N
    public static final String ID = ""; //NO I18N
    public static final String CLASS = ""; //NO I18N

    public static final String VALIGN = ""; //NO I18N
    public static final String ALIGN = ""; //NO I18N
    public static final String WIDTH = ""; //NO I18N
    public static final String STYLE = ""; //NO I18N
    public static final String MIDDLE = ""; //NO I18N

    public static final String FORM = ""; //NO I18N
    public static final String FORMFIELD = ""; //NO I18N
}
