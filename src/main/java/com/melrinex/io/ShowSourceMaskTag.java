package com.melrinex.io;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ShowSourceMaskTag
extends BaseTag
{
    private String value = null;
    private String maskvalue = null;
    static Class cachedShowSourceTagClass;

    public ShowSourceMaskTag() {
    }

    private ShowSourceMaskTag(ShowSourceMaskTag tagIn) {
        super(tagIn);
        this.value = tagIn.value;
        this.maskvalue = tagIn.maskvalue;
    }

    public void release() {
        super.release();
        this.value = null;
        this.maskvalue = null;
    }

    protected String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    protected String getMaskvalue() {
        return this.maskvalue;
    }

    public void setMaskvalue(String maskvalueIn) {
        this.maskvalue = maskvalueIn;
    }

    public int doEndTag() throws JspException {
        if (!this.checkLicense()) {
            return EVAL_PAGE;
        }
        ShowSourceTag tag = (ShowSourceTag)TagSupport.findAncestorWithClass(this, cachedShowSourceTagClass != null ? cachedShowSourceTagClass : (cachedShowSourceTagClass = ShowSourceMaskTag.classForName(ShowSourceMaskTag.decryptString(""))));
        if (tag == null) {
            this.release();
            throw new SyntaxException(new DotJError(ShowSourceMaskTag.decryptString(""), this).toString());
        }
        tag.addMask(new ShowSourceMaskTag(this));
        return EVAL_PAGE;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // XOR-decodes an obfuscated string with a repeating five-character key
    private static String decryptString(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            chars[i] = (char)(chars[i] ^ ShowSourceMaskTag.decryptString(i % 5));
            ++i;
        } while (i < length);
        return new String(chars);
    }

    private static char decryptString(int n) {
        switch (n) {
            case 0: {
                return '1';
            }
            case 1: {
                return '\u001e';
            }
            case 2: {
                return '\u001a';
            }
            case 3: {
                return '\u0014';
            }
        }
        return '\u000b';
    }
}
