package com.melrinex.email;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Enables you to list and attach
 * email attachments included in the SMTP message.  This value can either be
 * the name of a JSP or HTML page to attach or physical path name of
 * the attachment to attach.  The tag must be enclosed in an <code>SMTPMailer</code>
 * tag.
 */
public class EmailAttachment
  extends BaseTag
{


  private String  file = null;
  //File name to attach
  private String  page = null;
  //Page name to attach
  private SMTPMailer mailer = null;
  //SMTPMailer object

  /**
   * Enables you to list the attachment for the email message.  Must be
   * enclosed in an <code>SMTPMailer</code> tag.
   */
  public EmailAttachment()
  {
    super();
  }

  /**
   * Deallocates all resources for a tag handler instance.
   */
  public void release()
  {
    super.release();
    file = null;
    page = null;
    mailer = null;

  }

  /**
   * Retrieves the name (path) of the file to attach.
   *
   * @see #setFile
   * @return the name (path) of the file to attach
   */
  public String getFile()
  {
    return file;
  }

  /**
   * Sets the name (path) of the file to attach.
   *
   * @see #getFile
   * @param s name (path) of the file to attach
   */

  public void setFile(String s)
  {
    file = s;
  }

  /**
   * Retrieves the name of the page to attach.
   * @see #setPage
   * @return name of the page to attach
   */
  public String getPage()
  {
    return page;
  }

  /**
   * Sets the name of the page to attach.
   * @see #getPage
   * @param s name of the page to attach
   */

  public void setPage(String s)
  {
    page = s;
  }

  /**
   * Defines the start of the tag.For internal use.
   *
   * @return <code>SKIP_BODY</code>
   * @exception  JspException thrown when a tag signals a problem (such as
   *                specifying EmailAttachment outside of SMTPMailer)
   */
  public int doStartTag()
    throws JspException
  {
    boolean dbgOvr = SMTPMailer.debugMode;
    super.doStartTag();

    //Confirm that we're in an SMTPMailer tag
    mailer =
      (SMTPMailer)TagSupport.findAncestorWithClass(this,  (smtpMailerClass == null) ?
      (smtpMailerClass = loadClass(decodeString5(""))) :
      smtpMailerClass);
    if (mailer == null)
    {
      DotJError je =
        new DotJError(decodeString5(""),
                      this);
      release();
      throw new SyntaxException(je.toString());
    }

    if (BaseTag.toggled)
	{
		SMTPMailer.debugMode = !dbgOvr;
	}

    return SKIP_BODY;
  }

  /**
   * Adds filename to AttachList for specified <code>mailer</code>.
   *
   * <p>
   * <b>Required attribute:</b>
   * <br/>
   * <code>file</code> or the <code>page</code>
   * <i>One or the other. </i>
   *
   * <p/>
   * @return EVAL_PAGE
   * @exception  JspException thrown if neither the <code>file</code> nor the
   * <code>page</code> attribute is set
   */
  public int doEndTag()
    throws JspException
  {
    //Check the license
    if (!checkLicense())
      return EVAL_PAGE;

    //All is fine.  Do the work.
    //Check required attributes
    if ((null == page) && (null == file))
    {
      DotJError je = new DotJError(decodeString5(""),
                                   this);
      release();
      throw new RequiredAttributeException(je.toString());
    }

    //If page is used, find file name. Add to attach list
    if (page != null)
    	file = pageContext.getServletContext().getRealPath(page);

    mailer.addAttachment(file);
    return EVAL_PAGE;
  }



static Class smtpMailerClass;

static Class loadClass(String className)
{
        try
        {
            try {
            return Class.forName(className);
        	} catch(ClassNotFoundException x) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        	}
        } catch(Throwable t) {
        	throw rethrow(t);
        }

}

private static String decodeString5(String str) {
  /*
  * Characters being decoded in place.
  */
  char t[] = str.toCharArray();

  /*
  * The size of the char array.
  */
  int size = t.length;

  /*
  * Alternates between the bounds check and the decoding of one character.
  */
  boolean i = (size <= 1);

  /*
  * Index of the character being decoded.
  */
  int oi = 0;

  while (true)
  {
     if (!i)
     {
        t[oi] = (char) ((int) t[oi] ^ xOp(oi));
        oi++;
        if (size != 0)
           i = !i;
     }
     else if (oi >= size)
     {
        break;
     }
     else
     {
        i = !i;
     }
  }

  return new String(t);
}

private static int xOp(int mod) {
  int o = 0;
  switch( mod % 5 ) {
    case 0: o = 24; break;
    case 1: o = 38; break;
    case 2: o = 36; break;
    case 3: o = 83; break;
    default: o = 70; break;
  }

  return o;
}

private static<T extends Throwable> RuntimeException rethrow(Throwable t) throws T {

    throw (T) t;
}
}
//EmailAttachment
