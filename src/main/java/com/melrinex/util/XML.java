/*
 * Holds shared string constants for building markup output; TAG_START and TAG_END are the opening
 * and closing angle brackets of a tag.
 */
package com.melrinex.util;

public class XML {

    public static final String DOCUMENT_HEADER = "";
    public static final String COMMENT_START = "";
    public static final String COMMENT_END = "";
    public static final String TAG_START = "<";
    public static final String TAG_END = ">";
    public static final String NBSP = "";
    public static final String LESS_THAN = "";
    public static final String GREATER_THAN = "";
    public static final String CDATA_START = "";
    public static final String CDATA_END = "";
    public static final String TAG_VERSION = "";
    public static final String TAG_AJAX_RESPONSE = "";
    public static final String TAG_COMPONENT = "";
    public static final String TAG_CONTENT_HTML = "";
    public static final String TAG_CONTENT_SCRIPT = "";
}
