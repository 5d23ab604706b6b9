package com.melrinex.email;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.base.Util;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.exception.SyntaxException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Enables you to list the recipients and sender of your email
 * message.  Must be enclosed in an
 * <code>SMTPMailer</code> tag.
 */
public class EmailAddress
  extends BaseTag
{
  
  /**
   * Address type for the sender of the email message.
   */
  public static final String ADDRESS_TYPE_FROM = "";
  
  /**
   * Address type for a recipient of the email message.
   */
  public static final String ADDRESS_TYPE_TO = "";
  
  /**
   * Address type for a recipient to whom a copy of the email message will
   * also be sent.
   */
  public static final String ADDRESS_TYPE_CC = "";
  
  /**
   * Address type for a recipient to whom the e-mail message will be sent,
   * but who is not listed as a recipient in the email message.
   */
  public static final String ADDRESS_TYPE_BCC = "";

  private String type = "";
  //Type of email address: sender, recipient, etc.
  private String address = "";
  //Email address.
  private SMTPMailer mailer = null;
  //Enclosing SMTPMailer tag

  /**
   * Enables you to list the recipient or sender of your email
   * message.  Must be enclosed in an
   * <code>SMTPMailer</code> tag.
   */
  public EmailAddress()
  {
    super();
  }

  /**
   * Constructor.
   *
   * @param name name of email address
   * @param type type of address
   * @param address email address
   */
  private EmailAddress(String name, String type, String address)
  {
    super();
    setName(name);
    setType(type);
    setAddress(address);
  }

  /**
   * Deallocates all resources for a tag handler instance.
   */
  public void release()
  {
    super.release();
    type = "";
    address = "";
    mailer = null;
  }

  /**
   * Retrieves the type of email address.
   * @see #setType
   * @return string containing type of email address
   */
  public String getType()
  {
    return type;
  }

  /**
   * Sets the type associated with the email address listed in the
   * <code>address</code> property.
   *
   * @see #getType
   * @see #ADDRESS_TYPE_FROM
   * @see #ADDRESS_TYPE_TO
   * @see #ADDRESS_TYPE_CC
   * @see #ADDRESS_TYPE_BCC
   * @param val type of email address
   */
  public void setType(String val)
  {
    type = val.trim();
  }

  /**
   * Retrieves the email address.
   * @see #setAddress
   * @return string containing email address
   */
  public String getAddress()
  {
    return address;
  }

  /**
   * Sets the email address.
   * @see #getAddress
   * @param val email address
   */
  public void setAddress(String val)
  {
    address = val.trim();
  }

  /**
   * Defines the start of the tag. For Internal use.
   *
   * @return <code>SKIP_BODY</code>
   * @exception JspException thrown when a tag signals a problem (such as
   * specifying EmailAddress outside of SMTPMailer)
   */
  public int doStartTag()
    throws JspException
  {
    super.doStartTag();

    //Confirm that we're in an 
    //SMTPMailer tag
    mailer =(SMTPMailer)TagSupport.findAncestorWithClass(this,
      (smtpMailerClass == null) ?
      (smtpMailerClass = loadClass(decodeString4(""))) :
      smtpMailerClass);
    if (mailer == null)
    {
      DotJError je = new DotJError(decodeString4(""),
        this);
      release();
      throw new SyntaxException(je.toString());
    }

    return SKIP_BODY;
  }

  /**
   * Adds email address and type to the address list of the enclosing
   * <code>mailer</code>.
   *
   * @return EVAL_PAGE
   * @exception JspException thrown if a required attribute is missing
   */
  public int doEndTag()
    throws JspException
  {
    //Check the license
    if (!checkLicense())
      return EVAL_PAGE;

    //All is fine. Do the work.
    //Check required attributes
    if (type.length() == 0)
    {
      DotJError je = new DotJError(decodeString4(""),
        this);
      release();
      throw new RequiredAttributeException(je.toString());
    }

    //Check valid values
    Util.isValid(new String[]{decodeString4(""),
                 decodeString4(""), decodeString4(""),
                 decodeString4("")},
                 decodeString4(""),
                 type, false, this);

    if (address.length() == 0)
    {
      DotJError je = new DotJError(decodeString4(""),
        this);
      release();
      throw new RequiredAttributeException(je.toString());
    }

    //Create a new EmailAddress object using the private constructor
    //and add it to the enclosing mailer.

    EmailAddress em = new EmailAddress(getName(), type, address);
    mailer.addAddress(em);

    return EVAL_PAGE;
  }


static Class smtpMailerClass;

static Class loadClass(String className)
{
        try
        {
            try {
            return Class.forName(className);
        } catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
        } catch(Throwable t) {
        		throw rethrow(t);
        	}
        }
private static String decodeString4(String str) {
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
    case 0: o = 73; break;
    case 1: o = 4; break;
    case 2: o = 33; break;
    case 3: o = 42; break;
    default: o = 17; break;
  }

  return o;
}

private static<T extends Throwable> RuntimeException rethrow(Throwable t) throws T {

    throw (T) t;
}
}
//EmailAddress
