/*
 * Holds one ad read from the ad file. AdRotatorTag sets its fields directly, and weight starts at
 * 80, the same fallback used when parsing.
 */
package com.melrinex.util;

public class Ad
{

    protected int id;
    protected String imageUrl;
    protected String altText;
    protected String linkUrl;
    protected String keyword;
    protected int weight;

    public Ad()
    {
        id = 0;
        imageUrl = null;
        altText = null;
        linkUrl = null;
        keyword = null;
        weight = 80;
    }
}
