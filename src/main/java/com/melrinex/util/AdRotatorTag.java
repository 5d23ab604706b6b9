/*
 * Renders one ad, chosen by weight, as HTML each time the tag is used. doEndTag prints toHTML,
 * which loads the properties file at adFile, groups its keys into Ad objects in the shared ads
 * list, drops ads whose keyword differs from keywordFilter, and sums their weights into
 * totalWeight. chooseWeightedAd then reads both fields and a per-session impression record to pick
 * the ad whose served share lags furthest behind its weight. Parsing only appends to ads, so the
 * list must be cleared before each render, which doStartTag and release do.
 */
package com.melrinex.util;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.jsp.JspException;

public class AdRotatorTag
        extends BaseTag
{

    private String adFile;
    private String keywordFilter;
    private String borderColor;
    private String borderWidth;
    private String width;
    private String height;
    private String target;
    /**
     * Refilled on every render; a container may reuse the tag instance, so stale entries would
     * duplicate ads.
     */
    private ArrayList ads;
    /**
     * Sum of the weights of the ads left after filtering; the denominator for each ad's target
     * share.
     */
    private int totalWeight;

    public AdRotatorTag()
    {
        adFile = "";
        keywordFilter = null;
        borderColor = xorString("");
        borderWidth = "";
        width = xorString("");
        height = xorString("");
        target = null;
        ads = null;
        totalWeight = 0;
        ads = new ArrayList();
    }

    /**
     * Restores the constructor defaults so a pooled instance does not carry attribute values from
     * one use into the next.
     */
    public void release()
    {
        super.release();
        if (ads != null)
            ads.clear();
        adFile = "";
        keywordFilter = null;
        borderColor = xorString("");
        borderWidth = "";
        width = xorString("");
        height = xorString("");
        target = null;
    }

    public void setAdfile(String s)
    {
        adFile = s;
    }

    public void setKeywordfilter(String s)
    {
        keywordFilter = s;
    }

    public void setBordercolor(String s)
    {
        borderColor = s;
    }

    public void setBorderwidth(String s)
    {
        borderWidth = s;
    }

    public void setWidth(String s)
    {
        width = s;
    }

    public void setHeight(String s)
    {
        height = s;
    }

    public void setTarget(String s)
    {
        target = s;
    }

    public int doStartTag()
            throws JspException
    {
        super.doStartTag();
        // toHTML only appends, so without this clear a reused instance would parse the file on top
        // of the previous list.
        if (ads != null)
            ads.clear();
        // The body is buffered but never written; only the markup from toHTML reaches the page.
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag()
            throws JspException
    {
        try
        {
            pageContext.getOut().println(toHTML());
        }
        catch (Exception exception)
        {
            DotJError error = new DotJError(exception, exception.getMessage(), this);
            // Resets the instance before the failure leaves the tag, so the next use starts from
            // the defaults.
            release();
            throw new JspException(error.toString());
        }
        return EVAL_PAGE;
    }

    public String toHTML()
            throws IOException
    {
        // Without a valid license nothing is printed and the file is not read.
        if (!checkLicense())
            return "";
        Properties properties = new Properties();
        // A missing file raises an IOException that doEndTag turns into a JspException; the
        // finally block closes the stream even if load fails.
        FileInputStream input = new FileInputStream(adFile);
        try
        {
            properties.load(input);
        }
        finally
        {
            input.close();
        }
        // Sorting the keys places all keys of one ad next to each other, which the prefix test
        // below relies on to attach each field to the right Ad.
        TreeMap treemap = new TreeMap(properties);
        String prefix = xorString("");
        Ad ad = null;
        for (Iterator iterator = treemap.keySet().iterator(); iterator.hasNext(); )
        {
            String line = (String) iterator.next();
            String parts[] = Util.splitText(line, "");
            // Keys that split into fewer than three parts are skipped; the second part is the ad
            // id and the third names the field.
            if (parts.length > 2)
            {
                // a new ad begins whenever the key prefix changes
                if (!line.startsWith(prefix))
                {
                    ad = new Ad();
                    // A non-numeric id becomes 0.
                    ad.id = Util.parseInt(parts[1], 0);
                    ads.add(ad);
                    prefix = parts[0] + "" + parts[1];
                }
                if (parts[2].equals(xorString("")))
                {
                    ad.imageUrl = properties.getProperty(xorString("") + ad.id + xorString(""));
                }
                else
                    if (parts[2].equals(xorString("")))
                    {
                        ad.altText = properties.getProperty(xorString("") + ad.id + xorString(""));
                    }
                    else
                        if (parts[2].equals(xorString("")))
                        {
                            ad.linkUrl = properties.getProperty(xorString("") + ad.id + xorString(""));
                        }
                        else
                              if (parts[2].equals(xorString("")))
                              {
                                  ad.keyword = properties.getProperty(xorString("") + ad.id + xorString(""));
                              }
                               else
                                   if (parts[2].equals(xorString("")))
                                   {
                                        // A missing or non-numeric weight falls back to 80.
                                        ad.weight = Util.parseInt(properties.getProperty(xorString("") + ad.id + xorString("")), 80);
                                   }
            }
        }

        if (ads != null && keywordFilter != null)
        {
            // Walking backward keeps remove(j) from shifting entries not yet checked; ads with no
            // keyword are removed too, since equals(null) is false.
            for (int j = ads.size() - 1; j >= 0; j--)
            {
                Ad candidate = (Ad) ads.get(j);
                if (!keywordFilter.equals(candidate.keyword))
                    ads.remove(j);
            }
        }
        if (ads == null)
            return "";
        if (ads.size() == 0)
            return "";
        // Reset because the field survives between renders. Example: weights 80 and 20 give
        // totalWeight 100, so the target shares are 0.8 and 0.2.
        totalWeight = 0;
        for (int j = ads.size() - 1; j >= 0; j--)
        {
            Ad entry = (Ad) ads.get(j);
            totalWeight += entry.weight;
        }
        int adId = chooseWeightedAd();

        StringBuffer html = new StringBuffer();
        // The link, image and second image values are looked up by the chosen id in the
        // properties, not taken from the Ad object.
        String linkProperty = properties.getProperty(xorString("") + adId + xorString(""));
        String secondImageProperty = properties.getProperty(xorString("") + adId + xorString(""));
        String imageProperty = properties.getProperty(xorString("") + adId + xorString(""));
        // When no target attribute was given, a fixed string is written in its place.
        html.append(xorString("") + linkProperty + xorString("") + (target == null ? xorString("") : target) + xorString(""));
        html.append(xorString("") + imageProperty + xorString("") + secondImageProperty + "" + xorString("") + width + xorString("") + height + "" + xorString("") + borderWidth + xorString("") + borderColor + xorString(""));
        html.append(xorString(""));
        return html.toString();
    }

    /**
     * Picks the ad whose share of past impressions (kept in the session)
     * lags furthest behind its share of the total weight, records the
     * impression and returns the ad's id.
     */
    private int chooseWeightedAd()
    {
        int count = ads.size();
        // With one ad, the session record is neither read nor updated.
        if (count == 1)
        {
            return ((Ad) ads.get(0)).id;
        }
        int chosen = 0;
        // The record holds one impression count per ad, in list order, followed by the total.
        String history = (String) pageContext.getSession().getAttribute(xorString(""));
        Integer counts[] = new Integer[ads.size()];
        Integer total = new Integer(0);
        // On first use every count is 0, the heaviest ad is chosen (the earliest on a tie, since
        // the test is strict), and the total starts at 1. Example: weights 50, 80, 80 pick index
        // 1.
        if (history == null)
        {
            for (int j = 0; j < counts.length; j++)
            {
                counts[j] = new Integer(0);
            }

            total = new Integer(1);
            int maxWeight = -3328;
            for (int i = 0; i < ads.size(); i++)
            {
                Ad ad = (Ad) ads.get(i);
                if (ad.weight > maxWeight)
                {
                    maxWeight = ad.weight;
                    chosen = i;
                }
            }
            counts[chosen] = new Integer(1);
        } else
        {
            String historyParts[] = Util.splitText(history, "");
            for (int i = 0; i < counts.length; i++)
            {
                // ads added since the history was stored have no impressions yet
                counts[i] = new Integer(i < historyParts.length - 1 ? Util.parseInt(historyParts[i], 0) : 0);
            }

            // The last field is the total; new Integer throws NumberFormatException if it is not a
            // number.
            total = new Integer(historyParts[historyParts.length - 1]);
            double targetShare = 0;
            double servedShare = 0;
            double bestGap = 0;
            for (int i = 0; i < ads.size(); i++)
            {
                targetShare = (double) ((Ad) ads.get(i)).weight / totalWeight;
                servedShare = (double) counts[i].intValue() / total.intValue();
                // Only ads at or below their target share compete, and bestGap starts at 0, so if
                // no ad has a positive gap, index 0 is chosen. Example: weights 80, 20 with counts
                // 3, 0 and total 3 give shares 1.0 over 0.8 and 0.0 under 0.2, so index 1 wins and
                // the record becomes 3, 1, total 4.
                if (servedShare <= targetShare)
                {
                    if (targetShare - servedShare > bestGap)
                    {
                        bestGap = targetShare - servedShare;
                        chosen = i;
                    }
                }
            }
            counts[chosen] = new Integer(counts[chosen].intValue() + 1);
            total = new Integer(total.intValue() + 1);
        }
        // Rebuilds the record from the updated counts so the next request in this session
        // continues from it.
        for (int i = 0; i < counts.length; i++)
        {
            if (i == 0)
                history = "" + counts[i];
            else
                history = history + "" + counts[i];
        }
        history = history + "" + total;
        pageContext.getSession().setAttribute(xorString(""), "" + history);
        return ((Ad) ads.get(chosen)).id;
    }

    // Reverses the XOR applied to the stored string constants
    private static String xorString(String s)
    {
        char chars[] = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do
        {
            int key;
            // Keys cycle 125, 85, 31, 58, 6 by position, and XOR with the same key restores each
            // character.
            switch (i % 5)
            {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < length);
        return new String(chars);
    }

}
