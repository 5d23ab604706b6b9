package com.melrinex.form;

import com.melrinex.base.DotJError;
import com.melrinex.base.ImgBase;
import com.melrinex.tabs.TabTag;
import com.melrinex.util.ImageRotatorTag;
import com.melrinex.util.SlideTag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class ImgTag extends ImgBase {

    private     Tag    parentTag = null;

    public ImgTag() {
        super();
    }

    public ImgTag(ImgTag source) {
        super(source);
    }

    public int doEndTag() throws JspException {

        // Check the DotJ licensing

        if (!checkLicense())
            return EVAL_PAGE;

        // Do we have special handling needed - check for a parent tag

        boolean isSpecial = false;
        parentTag = getParent();

        if (parentTag instanceof ImageRotatorTag)
            isSpecial = true;

        if (isSpecial) {

            // The parent image rotator tag takes our attributes as payload

            if (parentTag == null)
                return EVAL_PAGE;

            ((ImageRotatorTag)parentTag).addImage(this.writeAttributes());
            return EVAL_PAGE;
        }

        isSpecial = false;

        if (parentTag instanceof SlideTag)
            isSpecial = true;

        if (isSpecial) {

            // The parent slider tag has a special handler for the
            //  image info - same concept as the image rotator

            if (parentTag == null)
                return EVAL_PAGE;

            ImgTag localCopy = new ImgTag(this);
            ((SlideTag)parentTag).setImage(localCopy);
            return EVAL_PAGE;
        }

        isSpecial = false;

        if (parentTag instanceof TabTag)
            isSpecial = true;

        if (isSpecial) {

            // The parent tab tag receives a copy of this image

            if (parentTag == null)
                return EVAL_PAGE;

            ImgTag localCopy = new ImgTag(this);
            attachToTab((TabTag)parentTag, localCopy);
            return EVAL_PAGE;
        }

        isSpecial = false;

        if (parentTag instanceof ImageRolloverTag)
            isSpecial = true;

        if (isSpecial) {

            // The parent tag needs our information for
            //  the target image of the rollover

            if (parentTag == null)
                return EVAL_PAGE;

            ((ImageRolloverTag)parentTag).setTargetImage(this);
            return EVAL_PAGE;
        }

        // Standard situation - write the tag out directly

        try {
           JspWriter out = pageContext.getOut();
           out.println(putHTML(false, null, null));
        } 
        
        catch (Exception e) {

           DotJError error = new DotJError(e, e.getMessage(), this);
           release();
           throw new JspException(error.toString());
        }
        return EVAL_PAGE;
    }

    protected void attachToTab(TabTag tabTag, ImgTag imageTag) {

        // Specific tab tag actions are controlled via a subclass
    }

    public String putHTML(boolean appendExtra, String extraCmd, 
        String extraParam) {

        // With extra values, the matching attributes are left out and
        //  the extra values are written in their place

        StringBuffer preparedString = new StringBuffer(200);
      
        if (appendExtra) {

            String[] overrides = new String[2];
           
            overrides[0] = safeString(extraParam);
            overrides[1] = safeString(extraCmd); 
           
            preparedString.append(decodeXorString("") 
                + writeAttributesExcept(overrides));

            if (extraParam != null) {
                preparedString.append(getKeyValue(
                    decodeXorString(""), extraParam));
            }

            if (extraCmd != null) {
                preparedString.append(getKeyValue(
                    decodeXorString(""), extraCmd));
            } 
        }
      
        else
           preparedString.append(decodeXorString("") 
                + writeAttributes());

        preparedString.append("");
      
        return preparedString.toString();
    }

    public void release() {
        super.release();
        parentTag = null;
    }

    private static String decodeXorString(String s) {

        // Every character is XORed with a repeating five-value key
        char[] c = s.toCharArray();
        int len = c.length;
        int i = 0;
        do {
            switch (i % 5) {
            case 0: c[i] ^= 0x74; break;
            case 1: c[i] ^= 0x76; break;
            case 2: c[i] ^= 0x2d; break;
            case 3: c[i] ^= 0x01; break;
            default: c[i] ^= 0x39; break;
            }
            i++;
        } while (i < len);
        return new String(c);
    }
}
