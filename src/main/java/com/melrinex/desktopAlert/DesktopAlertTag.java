/*
 * Renders a configurable desktop alert widget as a JSP tag. The container sets attributes through
 * the setters, doStartTag validates them, and doEndTag writes the widget's HTML and script to the
 * page output. buildMarkup drives a chain of private writers that append nested elements to one
 * shared StringBuffer, and every pixel size is derived from the width attribute through fixed
 * ratios. Attributes live in instance fields; release() puts them back to their defaults, and each
 * failed check calls it before throwing. The tag id doubles as a page-scope attribute key, so a
 * second alert with the same id on one page is rejected in doStartTag.
 */
package com.melrinex.desktopAlert;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Resources;
import com.melrinex.base.Util;
import com.melrinex.exception.InvalidAttributeException;
import com.melrinex.exception.SyntaxException;
import com.melrinex.parts.BaseWidget;
import com.melrinex.parts.ProxyWidgetUtil;
import com.melrinex.parts.TitlebarUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * Uses inherited members for pageContext, request, getId(), getLocale(), checkLicense() and the
 * shared script and content helpers called below.
 */
public class DesktopAlertTag extends BaseTag {
    /**
     * Passed as the fallback to Util.parseInt by the String setter and restored by release();
     * doStartTag rejects any value that is not above zero.
     */
    public static final int DEFAULT_DISPLAY_DURATION = 7;

    /**
     * Same role as DEFAULT_DISPLAY_DURATION, but for initialInterval, which doStartTag also
     * requires to be above zero.
     */
    public static final int DEFAULT_INITIAL_INTERVAL = 60;

    /**
     * When movable is true, buildMarkup also writes the proxy widget markup and the titlebar is
     * told the alert can move.
     */
    public static final boolean DEFAULT_MOVABLE = true;

    /**
     * Lies inside the 0 to 100 range, both ends included, that doStartTag accepts for
     * transparency.
     */
    public static final int DEFAULT_TRANSPARENCY = 20;

    public static int toggleCount;

    public static final String DEFAULT_PADDING = "";

    /**
     * Fallback given to Util.parseInt wherever the width string becomes pixels; with 329 the
     * height is 74, the icon column 47 and the content column 278.
     */
    public static final int DEFAULT_WIDTH = 329;

    /**
     * Height-to-width factor used by getHeight: 329 * 0.22492401 is about 73.9999993, which
     * Math.round turns into 74.
     */
    public static final float ASPECT_RATIO = 0.22492401f;

    public static final String LOCATION_BOTTOM_RIGHT = "";

    public static final String LOCATION_BOTTOM_LEFT = "";

    public static final String LOCATION_TOP_RIGHT = "";

    public static final String LOCATION_TOP_LEFT = "";

    public static final String DEFAULT_LOCATION = "";

    protected static final String titleClass = "";

    protected static final String contentClass = "";

    protected static final String closeClass = "";

    protected static final String iconClass = "";

    protected static final String messageClass = "";

    protected static final String frameClass = "";

    protected static final String imageClass = "";

    private int displayDuration = DEFAULT_DISPLAY_DURATION;

    private int initialInterval = DEFAULT_INITIAL_INTERVAL;

    /**
     * Read by the four isLocation methods and checked by Util.isValid at the end of doStartTag.
     */
    private String location = decode("");

    private boolean movable = DEFAULT_MOVABLE;

    private int transparency = DEFAULT_TRANSPARENCY;

    /**
     * Stays null unless set; in writeScript, string concatenation turns a null url into the text
     * "null".
     */
    private String url = null;

    /**
     * Kept as the raw attribute string, and each pixel calculation parses it again with
     * DEFAULT_WIDTH as the fallback.
     */
    private String width = decode("");

    /**
     * Prepended to class names by prefixedName.
     */
    private String stylePrefix = decode("");

    public static int instanceCount = 0;

    @Override
    public void release() {
        // super.release() runs first so BaseTag resets its own state; then the listed attributes
        // go back to their field initializer values.
        super.release();
        displayDuration = DEFAULT_DISPLAY_DURATION;
        initialInterval = DEFAULT_INITIAL_INTERVAL;
        location = decode("");
        movable = DEFAULT_MOVABLE;
        transparency = DEFAULT_TRANSPARENCY;
        url = null;
        width = decode("");
    }

    /**
     * @return Returns the displayDuration.
     */
    public int getDisplayduration() {
        return displayDuration;
    }

    /**
     * @param displayDuration
     *            The displayDuration to set.
     */
    public void setDisplayduration(String displayDuration) {
        // String overload used for JSP attribute text; it does no range check, because doStartTag
        // enforces the value above zero.
        this.displayDuration = Util.parseInt(displayDuration, DEFAULT_DISPLAY_DURATION);
    }

    /**
     * @param displayDuration
     *            The displayDuration to set.
     */
    public void setDisplayduration(int displayDuration) {
        // Stores the value unchecked; doStartTag validates it later.
        this.displayDuration = displayDuration;
    }

    /**
     * @return Returns the initialInterval.
     */
    public int getInitialinterval() {
        return initialInterval;
    }

    /**
     * @param initialInterval
     *            The initialInterval to set.
     */
    public void setInitialinterval(String initialInterval) {
        // Parsed with DEFAULT_INITIAL_INTERVAL as the fallback; the above-zero rule is applied in
        // doStartTag.
        this.initialInterval = Util.parseInt(initialInterval, DEFAULT_INITIAL_INTERVAL);
    }

    /**
     * @param initialInterval
     *            The initialInterval to set.
     */
    public void setInitialinterval(int initialInterval) {
        this.initialInterval = initialInterval;
    }

    /**
     * @return Returns the location.
     */
    public String getLocation() {
        return location;
    }

    /**
     * @return Returns the locationBottomRight.
     */
    public boolean isLocationBottomRight() {

        // equals is called on the literal rather than on location, so a null location returns
        // false instead of throwing.
        return decode("").equals(location);
    }

    /**
     * @return Returns the locationBottomLeft.
     */
    public boolean isLocationBottomLeft() {

        // Same null-tolerant comparison as isLocationBottomRight.
        return decode("").equals(location);
    }

    /**
     * @return Returns the locationTopRight.
     */
    public boolean isLocationTopRight() {

        // Same null-tolerant comparison as isLocationBottomRight.
        return decode("").equals(location);
    }

    /**
     * @return Returns the locationTopLeft.
     */
    public boolean isLocationTopLeft() {

        // Same null-tolerant comparison as isLocationBottomRight.
        return decode("").equals(location);
    }

    /**
     * @param location
     *            The location to set.
     */
    public void setLocation(String location) {
        // Accepted as given; doStartTag hands it to Util.isValid.
        this.location = location;
    }

    /**
     * @return Returns the movable.
     */
    public boolean getMovable() {
        return movable;
    }

    /**
     * @param movable
     *            The movable to set.
     */
    public void setMovable(String movable) {
        // Util.parseBoolean receives DEFAULT_MOVABLE as the fallback.
        this.movable = Util.parseBoolean(movable, DEFAULT_MOVABLE);
    }

    /**
     * @param movable
     *            The movable to set.
     */
    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /**
     * @return Returns the stylePrefix.
     */
    public String getStyleprefix() {
        return stylePrefix;
    }

    /**
     * @param stylePrefix
     *            The stylePrefix to set.
     */
    public void setStyleprefix(String stylePrefix) {
        // Every later prefixedName call uses this value.
        this.stylePrefix = stylePrefix;
    }

    /**
     * @return Returns the transparency.
     */
    public int getTransparency() {
        return transparency;
    }

    /**
     * @param transparency
     *            The transparency to set.
     */
    public void setTransparency(String transparency) {
        // Parsed here; the 0 to 100 range is enforced in doStartTag.
        this.transparency = Util.parseInt(transparency, DEFAULT_TRANSPARENCY);
    }

    /**
     * @param transparency
     *            The transparency to set.
     */
    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    /**
     * @return Returns the url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url
     *            The url to set.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return Returns the width.
     */
    public String getWidth() {
        return width;
    }

    /**
     * @param width
     *            The width to set.
     */
    public void setWidth(String width) {
        // Not parsed here; getHeight and the layout writers parse it each time they need pixels.
        this.width = width;
    }

    /**
     * @return Returns height.
     */
    public int getHeight() {
        // height follows the width by a fixed aspect ratio
        return Math.round((Util.parseInt(getWidth(), DEFAULT_WIDTH) * ASPECT_RATIO));
    }

    public int doStartTag() throws JspException {
        // The result of super.doStartTag() is discarded, and this method returns
        // EVAL_BODY_BUFFERED itself.
        super.doStartTag();

        // doEndTag stores each written id in page scope under its own name, so a non-null value
        // here means an earlier alert on this page already used the id.
        if ((String) pageContext.getAttribute(getId()) != null) {
            DotJError error = new DotJError(decode(""), this);
            error.addError(decode(""), getId());
            // The attributes are reset before the throw, so the instance holds defaults after the
            // failure.
            release();

            throw new SyntaxException(error.toString());
        }

        // Zero counts as invalid, so displayduration="0" fails just like a negative value.
        if (displayDuration <= 0) {
            DotJError error = new DotJError(decode(""), this);
            release();

            throw new InvalidAttributeException(error.toString());
        }

        if (initialInterval <= 0) {
            DotJError error = new DotJError(decode(""), this);
            release();

            throw new InvalidAttributeException(error.toString());
        }

        // Both bounds are inclusive: 0 and 100 pass, while -1 and 101 fail.
        if (transparency < 0 || transparency > 100) {
            DotJError error = new DotJError(decode(""), this);
            release();

            throw new InvalidAttributeException(error.toString());
        }

        // Runs after the numeric checks, so a bad number is reported before a bad location;
        // location goes in together with a four-element array.
        Util.isValid(new String[] { decode(""), decode(""),
                                   decode(""), decode("") }, decode(""), location, true, this);

        // Asks the container to buffer the body; nothing here reads that body back.
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {
        // When checkLicense() returns false, no markup is written and the id is not recorded, and
        // the rest of the page still renders.
        if (!checkLicense()) {
            // return here and don't do anything else
            return EVAL_PAGE;
        } else {
            try {
                // println adds a line separator after the whole widget markup.
                pageContext.getOut().println(buildMarkup(request));

                // The id is recorded only after the markup is written, so a failure while writing
                // leaves it free for the duplicate check.
                if (getId() != null) {
                    pageContext.setAttribute(getId(), getId());
                }

                return EVAL_PAGE;
            } catch (Exception e) {
                // Any exception, including an IOException from the writer, is wrapped in a
                // JspException after release() resets the attributes.
                DotJError error = new DotJError(e, e.getMessage(), this);
                release();

                throw new JspException(error.toString());
            }
        }
    }

    private String buildMarkup(HttpServletRequest request) {
        // All the writers append to this one buffer; 1024 is only the starting capacity.
        StringBuffer sb = new StringBuffer(1024);

        // The order sets the output order: container opening, then titlebar and body, then a
        // closing literal, the optional proxy, and the scripts last, after the elements.
        writeContainer(sb);
        writeTitlebarSection(sb);
        sb.append(decode(""));
        
        if (getMovable()) {
            ProxyWidgetUtil.writeMarkup(sb, getId(), prefixedName(decode("")));
        }

        writeScriptHeader(sb, getLocale());
        writeScript(sb);

        return sb.toString();
    }

    private void writeContainer(StringBuffer sb) {
        // The compatibility script comes before the container element opens.
        writeIeCompatScript(sb, getId());

        BaseWidget.startTag(sb, decode(""));
        BaseWidget.writeId(sb, getId());

        // Declarations queue up in style and go out as one style attribute through writeStyle.
        StringBuffer style = new StringBuffer();
        BaseWidget.queueStyleVisibility(style, decode(""));
        BaseWidget.queueStyleOverflow(style, decode(""));
        BaseWidget.queueStylePosition(style, decode(""));
        BaseWidget.queueStyleZIndex(style, decode(""));
        BaseWidget.queueStyleWidth(style, "" + width);
        // The width goes in as the raw attribute string, while the height comes from the parsed
        // width, so a non-numeric width still reaches the style unchanged.
        BaseWidget.queueStyleHeight(style, "" + getHeight());
        BaseWidget.queueStyleTop(style, decode(""));
        BaseWidget.queueStyleLeft(style, decode(""));

        BaseWidget.writeStyle(sb, style.toString());

        sb.append(decode(""));

        BaseWidget.writeNewLine(sb);
    }

    private void writeTitlebarSection(StringBuffer sb) {
        writeTitlebar(sb);
        BaseWidget.writeNewLine(sb);
        writeBody(sb);
    }

    private void writeTitlebar(StringBuffer sb) {
        // With height 74, 74 * 0.0945946 is about 7.0000004, which rounds to 7; writeBody and
        // writeFooterArea repeat this factor, so changing it here alone puts them out of step.
        int titleBarHeight = Math.round(getHeight() * 0.0945946f);
        
        TitlebarUtil.writeMarkup(sb, getId(), prefixedName(decode("")), getMovable(),
            titleBarHeight, null);
    }

    private void writeBody(StringBuffer sb) {
        // The outer body element is opened here and closed by the last endTag in this method.
        BaseWidget.startTag(sb, decode(""));
        BaseWidget.writeId(sb, getId() + decode(""));
        BaseWidget.writeClass(sb, prefixedName(decode("")));
        BaseWidget.writeStyle(sb, decode(""));
        sb.append("");
        BaseWidget.writeNewLine(sb);
        
        int titleBarHeight = Math.round(getHeight() * 0.0945946f);
        
        BaseWidget.startTag(sb, decode(""));
        BaseWidget.writeId(sb, getId() + decode(""));
        StringBuffer style = new StringBuffer(80);
        BaseWidget.queueStylePosition(style, decode(""));
        BaseWidget.queueStyleOverflow(style, decode(""));
        // The inner height leaves room for the titlebar plus 2 pixels: 74 - 7 - 2 = 65.
        BaseWidget.queueStyleHeight(style, "" + (getHeight() - titleBarHeight - 2));
        BaseWidget.writeStyle(sb, style.toString());
        BaseWidget.writeNewLine(sb);

        // The icon area, close button and content area all go inside the inner element, in this
        // order.
        writeIconArea(sb);
        writeCloseButton(sb);
        BaseWidget.writeNewLine(sb);
        writeContentArea(sb);

        // The first endTag closes the inner element opened at 415, and the second closes the outer
        // one from 406.
        BaseWidget.endTag(sb, decode(""));
        BaseWidget.endTag(sb, decode(""));
    }

    private void writeIconArea(StringBuffer sb) {
        // The icon column takes 5/35, one seventh, of the width: 329 / 7 = 47 exactly.
        int iconWidth = Math.round(Util.parseInt(width, DEFAULT_WIDTH)
                * (5f / 35f));
        
        BaseWidget.writeHtmlComment(sb, decode(""));
        BaseWidget.startTag(sb, decode(""));
        StringBuffer style = new StringBuffer();
        BaseWidget.queueStylePosition(style, decode(""));
        BaseWidget.queueStylePaddingTop(style, decode(""));
        BaseWidget.queueStylePaddingBottom(style, decode(""));
        BaseWidget.queueStyleWidth(style, "" + iconWidth);
        BaseWidget.queueStyleFloat(style, decode(""));
        BaseWidget.queueStyleOverflow(style, decode(""));
        BaseWidget.writeStyle(sb, style.toString());
        sb.append("");
        BaseWidget.writeNewLine(sb);
        writeIcon(sb);
        writeTextLinks(sb);
        BaseWidget.endTag(sb, decode(""));

        BaseWidget.writeNewLine(sb);
    }

    private void writeCloseButton(StringBuffer sb) {
        BaseWidget.writeHtmlComment(sb, decode(""));
        BaseWidget.startTag(sb, decode(""));
        StringBuffer style = new StringBuffer();
        BaseWidget.queueStylePosition(style, decode(""));
        BaseWidget.queueStyleTop(style, "");
        int closeButtonWidth = 16;
        int closeButtonXOffset = closeButtonWidth + 2;
        // The button sits 16 + 2 pixels in from the right edge: a width of 329 gives left 311.
        int left = Util.parseInt(width, DEFAULT_WIDTH)
                        - closeButtonXOffset;
        BaseWidget.queueStyleLeft(style, "" + left);
        BaseWidget.queueStyleZIndex(style, decode(""));
        BaseWidget.writeStyle(sb, style.toString());
        sb.append("");
        
        // One localized string fills both the alt and the title attribute of the button image.
        String alt = getContent(decode(""), decode(""), getLocale());
        BaseWidget.startTag(sb, decode(""));
        BaseWidget.writeId(sb, getId() + decode(""));
        BaseWidget.writeClass(sb, prefixedName(decode("")));
        BaseWidget.writeBorder(sb, "");
        BaseWidget.writeAlt(sb, alt);
        BaseWidget.writeTitle(sb, alt);
        // The click handler text wraps this alert's id between two literals, so the handler is
        // tied to this instance.
        BaseWidget.writeOnClick(sb, decode("") + getId() + decode(""));
        // The image path is resolved against the current request.
        BaseWidget.writeSrc(sb, Resources.getFQImageFile(request, decode("")));
        sb.append("");
        BaseWidget.endTag(sb, decode(""));
    }

    private void writeContentArea(StringBuffer sb) {
        BaseWidget.writeHtmlComment(sb, decode(""));
        BaseWidget.startTag(sb, decode(""));
        StringBuffer style = new StringBuffer();
        BaseWidget.queueStylePosition(style, decode(""));
        BaseWidget.queueStyleZIndex(style, decode(""));
        // Must stay the same as the iconWidth calculation in writeIconArea, or the content column
        // and icon column will overlap or leave a gap.
        int iconWidth = Math.round(Util.parseInt(width, DEFAULT_WIDTH)
                * (5f / 35f));
        // 329 - 47 - 4 = 278, placed at left 47 + 2 = 49, so the column ends at 327, 2 pixels
        // short of the full width.
        int contentWidth = Util.parseInt(width, DEFAULT_WIDTH) - iconWidth - 4; 
        BaseWidget.queueStyleWidth(style, "" + contentWidth);
        BaseWidget.queueStyleHeight(style, decode(""));
        BaseWidget.queueStyleTop(style, "");
        BaseWidget.queueStyleLeft(style, "" + (iconWidth + 2));
        BaseWidget.writeStyle(sb, style.toString());
        
        sb.append("");
        BaseWidget.writeNewLine(sb);
        // Title, body text and footer are stacked inside the content column in this order.
        writeTitleText(sb);
        writeBodyText(sb);
        writeFooterArea(sb);
        BaseWidget.endTag(sb, decode(""));
    }

    private void writeTitleText(StringBuffer sb) {
        BaseWidget.startTag(sb, decode(""));
        BaseWidget.writeClass(sb, prefixedName(decode("")));
        StringBuffer style = new StringBuffer();
        BaseWidget.queueStylePosition(style, decode(""));
        BaseWidget.queueStylePaddingTop(style, decode(""));
        BaseWidget.queueStyleOverflow(style, decode(""));
        BaseWidget.writeStyle(sb, style.toString());
        sb.append("");
        BaseWidget.writeTag(sb, decode(""));
        // Opened inside the element from 508; the three endTags below close from the innermost
        // outward.
        BaseWidget.startTag(sb, decode(""));
        // The id suffix makes this element's id unique to each alert on the page.
        BaseWidget.writeId(sb, getId() + decode(""));
        sb.append("");
        sb.append(decode(""));
        BaseWidget.endTag(sb, decode(""));
        BaseWidget.endTag(sb, decode(""));
        BaseWidget.endTag(sb, decode(""));
    }

    private void writeBodyText(StringBuffer sb) {
        BaseWidget.startTag(sb, decode(""));
        BaseWidget.writeClass(sb, prefixedName(decode("")));
        StringBuffer style = new StringBuffer();
        BaseWidget.queueStylePosition(style, decode(""));
        BaseWidget.queueStyleOverflow(style, decode(""));
        BaseWidget.queueStyleWidth(style, decode(""));
        BaseWidget.writeStyle(sb, style.toString());
        sb.append("");
        // Two nested elements are opened here, and together with the one from 527 they are closed
        // by the three endTags below.
        BaseWidget.startTag(sb, decode(""));
        BaseWidget.startTag(sb, decode(""));
        BaseWidget.writeId(sb, getId() + decode(""));
        sb.append("");
        sb.append(decode(""));
        BaseWidget.endTag(sb, decode(""));
        BaseWidget.endTag(sb, decode(""));
        BaseWidget.endTag(sb, decode(""));
    }

    private void writeFooterArea(StringBuffer sb) {
        BaseWidget.startTag(sb, decode(""));
        BaseWidget.writeId(sb, getId() + decode(""));
        BaseWidget.writeClass(sb, prefixedName(decode("")));
        StringBuffer style = new StringBuffer();
        BaseWidget.queueStylePosition(style, decode(""));
        BaseWidget.queueStylePaddingBottom(style, decode(""));
        BaseWidget.queueStyleOverflow(style, decode(""));
        BaseWidget.queueStyleWidth(style, decode(""));
        // footerHeight is 7 for height 74; contentHeight = round((74 - 7) * 27 / 67) = round(27.0)
        // = 27.
        int footerHeight = Math.round(getHeight() * 0.0945946f);
        int contentHeight = Math.round((getHeight() - footerHeight) * (27f / 67f));
        BaseWidget.queueStyleHeight(style, "" + contentHeight);
        BaseWidget.writeStyle(sb, style.toString());
        sb.append("");
        sb.append(decode(""));
        BaseWidget.endTag(sb, decode(""));
    }

    private void writeScript(StringBuffer sb) {
        writeCommonScripts(sb);
        sb.append("");
        BaseWidget.writeNewLine(sb);

        // The script-side name is the tag id run through Util.replace and joined to a literal
        // prefix.
        String id = decode("") + Util.replace(getId(), "", "");

        // Arguments go out in a fixed order: ids, displayDuration, transparency, location,
        // movable, height, width, url, initialInterval, stylePrefix; reordering them changes which
        // value each script parameter receives.
        sb.append(decode("") + id + decode("")
                + getId() + decode("")
                + getDisplayduration() + ""
                + getTransparency() + decode("")
                + getLocation() + decode("")
                + getMovable() + ""
                + getHeight() + decode("")
                + getWidth() + decode("")
                + getUrl() + decode("")
                + getInitialinterval() + decode("")
                + getStyleprefix() + decode(""));
        BaseWidget.writeNewLine(sb);

        sb.append("");
        BaseWidget.writeNewLine(sb);

        // writeFooter runs after the alert's own script statement.
        writeFooter(sb);
    }

    private void writeTextLinks(StringBuffer sb) {
        BaseWidget.startTag(sb, decode(""));
        StringBuffer style = new StringBuffer();
        BaseWidget.queueStyleTextAlign(style, decode(""));
        BaseWidget.queueStyleWidth(style, decode(""));
        BaseWidget.writeStyle(sb, style.toString());
        sb.append("");

        BaseWidget.startTag(sb, decode(""));
        BaseWidget.writeId(sb, getId() + decode(""));
        BaseWidget.writeStyle(sb, decode(""));
        // Both link elements are built with the same call shape, with 0 as the third argument to
        // buildAttributes.
        sb.append(buildAttributes(decode(""), decode(""), 0));
        BaseWidget.endTag(sb, decode(""));
        BaseWidget.startTag(sb, decode(""));
        BaseWidget.writeId(sb, getId() + decode(""));
        BaseWidget.writeStyle(sb, decode(""));
        sb.append(buildAttributes(decode(""), decode(""), 0));
        BaseWidget.endTag(sb, decode(""));

        BaseWidget.endTag(sb, decode(""));
        BaseWidget.writeNewLine(sb);
    }

    private void writeIcon(StringBuffer sb) {
        BaseWidget.startTag(sb, decode(""));
        BaseWidget.writeId(sb, getId() + decode(""));
        StringBuffer style = new StringBuffer();
        BaseWidget.queueStyleTextAlign(style, decode(""));
        BaseWidget.writeStyle(sb, style.toString());
        sb.append("");
        // The icon source is resolved against the current request before the image tag is opened.
        String src = Resources.getFQImageFile(request, decode(""));
        BaseWidget.startTag(sb, decode(""));
        BaseWidget.writeSrc(sb, src);
        BaseWidget.writeWidth(sb, decode(""));
        BaseWidget.writeHeight(sb, decode(""));
        BaseWidget.writeAlt(sb, "");
        BaseWidget.writeBorder(sb, "");
        sb.append("");
        BaseWidget.endTag(sb, decode(""));
        BaseWidget.writeNewLine(sb);
    }

    protected String prefixedName(String original) {
        // Plain concatenation: a prefix "blue" turns "Title" into "blueTitle", so all class names
        // of one alert share the prefix.
        return stylePrefix + original;
    }

    /**
     * Reverses the character scrambling applied to string literals.
     */
    private static String decode(String encoded) {
        // toCharArray returns a new array, so the in-place XOR below changes only this copy and
        // never the argument.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        int skipXor;
        // skipXor controls whether the outer loop checks for the end first; for input longer than
        // one character it starts at 1, so the check runs before the first XOR.
        if (length <= 1) {
            skipXor = 0;
        } else {
            skipXor = 1;
        }
        while (true) {
            if (skipXor != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                skipXor = 0;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true) {
                char current = target[position];
                int key;
                // The key cycles through five values by position, so position 7 uses 7 % 5 = 2,
                // which gives key 106.
                switch (index % 5) {
                    case 0:
                        key = 45;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 13;
                        break;
                    default:
                        key = 2;
                        break;
                }
                // XOR with the same key is its own inverse, so running the same position keys
                // twice gives back the input.
                target[position] = (char) (current ^ key);
                index++;
                // After each character skipXor is set, so the outer loop returns once index
                // reaches length and otherwise moves on to the next character.
                if (length != 0) {
                    skipXor = 1;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }
}
