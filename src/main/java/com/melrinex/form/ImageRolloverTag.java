/*
 * Renders an image rollover. While its body is buffered, a nested ImgTag registers through
 * setTargetImage and a name arrives through setImageName; doEndTag then validates both and writes
 * a script block followed by the target image's markup. The three fields carry that state between
 * the setters and doEndTag, and they are cleared at the start of each use and before every throw.
 * A second target or name is recorded in errorMessage and reported when the tag ends.
 */
package com.melrinex.form;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class ImageRolloverTag extends BaseTag {

    /**
     * Only the first ImgTag passed to setTargetImage is kept; any later one just records an error.
     */
    private ImgTag  targetImage = null;
    private String  imageName   = null;
    /**
     * Holds a deferred error from a repeated setter call, which doEndTag throws once the required
     * pieces are present.
     */
    private String  errorMessage = null;

    public ImageRolloverTag() {
        super();
    }

    public void release() {
         super.release();
         targetImage = null;
         imageName   = null;
         errorMessage = null;
    }

    protected void setTargetImage(ImgTag image) {
        if (targetImage == null)
            targetImage = image;
        else
            errorMessage = decodeXorString("");
    }

    protected void setImageName(String imageName) {
        if (this.imageName == null)
            this.imageName = imageName;
        else
            errorMessage = decodeXorString("");
    }

    public int doStartTag() throws JspException {

        // Clears state left from an earlier use of this handler instance; without it, a kept
        // target image would make the first setTargetImage call record an error.
        release();

        super.doStartTag();

        // Buffered body evaluation runs the nested tags, so the target image and name are set
        // before doEndTag.
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException {

        // Check the DotJ licensing

        if (!checkLicense())
            return EVAL_PAGE;

        // Are we missing a target image for the rollover?

        if (targetImage == null) {
            // Missing pieces are reported as syntax errors, and state is released before each
            // throw so the handler starts clean next time.
            DotJError error = new DotJError(
                      decodeXorString(""), this);
            release();
            throw new SyntaxException(error.toString());
        }

        if (imageName == null) {
            DotJError error = new DotJError(
                      decodeXorString(""), this);
            release();
            throw new SyntaxException(error.toString());
        }

        // Were there any errors?

        if (errorMessage != null) {
            // This is checked after the missing pieces, so a repeated setter only surfaces once
            // both target and name exist.
            DotJError error = new DotJError(errorMessage, this);
            release();
            throw new JspException(error.toString());
        }

        try {

            // We'll write out the basic information for the rollover

            JspWriter out = pageContext.getOut();
        
            // The script goes out before the image markup, which putHTML writes with two extra
            // values built from the target's name and imageName.
            out.print(buildHtml());

            // And pass back the information for the linked image

            out.print(targetImage.putHTML(true, 
                     decodeXorString("") +  
                     targetImage.getName() + 
                     decodeXorString("") + 
                     imageName + 
                     "",
                     decodeXorString("")));

        } catch (Exception e) {
            // Any failure while writing, I/O included, is wrapped with its message in a
            // JspException.
            DotJError error = new DotJError(e, e.getMessage(), this);
            release();
            throw new JspException(error.toString());
        }

        return EVAL_PAGE;
    }

    /**
     * Shared scripts come first, then one line combining imageName with an attribute read from the
     * target image, then both footer parts; 600 is only the starting capacity.
     */
    private String buildHtml() {

        StringBuffer preparedString = new StringBuffer(600);

        writeCommonScripts(preparedString);

        preparedString.append(decodeXorString("")
                              + imageName
                              + decodeXorString("")  
                              + targetImage.getAttr(decodeXorString("")) 
                              + decodeXorString("")
                              + LINE_SEP);      

        appendFooter(preparedString);
        
        writeFooter(preparedString);

        return preparedString.toString();
    }

    private void appendFooter(StringBuffer buffer) {

        if (markAttribute(decodeXorString("")))
            return;

        buffer.append(decodeXorString("") +
                          LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(""
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(""
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(""
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(decodeXorString("")
                          + LINE_SEP);
        buffer.append(""
                          + LINE_SEP);
    }

    /**
     * Applying the same key twice restores a character, and index i takes key entry i % 5, so
     * index 12 uses the third entry.
     */
    private static String decodeXorString(String s) { 

        // Every character is XORed with a repeating five-value key
        char[] c = s.toCharArray();
        int len = c.length;
        int i = 0;
        do {
            switch (i % 5) {
            case 0: c[i] ^= 0x16; break;
            case 1: c[i] ^= 0x64; break;
            case 2: c[i] ^= 0x35; break;
            case 3: c[i] ^= 0x1d; break;
            default: c[i] ^= 0x78; break;
            }
            i++;
        } while (i < len);
        return new String(c);
    }      
}
