package com.melrinex.base;

/** Various tokens used by the custom tags */
public class Tokens 
{
	/** Token used to perform a null-check */
    public static final String TOKEN_NULL = "";

	/** Token used to check the field minimum length */
    public static final String TOKEN_MINLENGTH = "";

	/** Token used to calculate and display the number of visible grid rows */
    public static final String TOKEN_ROWCOUNT = "";
    
	/** Token used to calculate and display a grid column sum */
    public static final String TOKEN_SUM = "";

	/** Token used to calculate and display a grid column average */
    public static final String TOKEN_AVG = "";

	/** Token used to display the average sign */
    public static final String TOKEN_AVERAGE = "";

    /** Token used to display the column label */
    public static final String TOKEN_COLUMN_LABEL = "";
    
	/** Token used to display the current page nr */
    public static final String TOKEN_CURRENT_PAGE = "";

	/** Token used to display the nr of pages */
    public static final String TOKEN_PAGE_COUNT = "";

	/** Token used to display the report content type to the user */
    public static final String TOKEN_CONTENT_TYPE = "";

	/** Token used to display the report filename to the user */
    public static final String TOKEN_FILENAME = "";

	/** Token used to display the exception class */
    public static final String TOKEN_EXCEPTION_CLASS = "";
    
	/** Token used to display the exception message */
    public static final String TOKEN_EXCEPTION_MSG = "";

}
