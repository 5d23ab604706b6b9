package com.melrinex.format;

import com.melrinex.base.BaseTag;
import com.melrinex.base.DotJError;
import com.melrinex.exception.RequiredAttributeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Makes a CSS stylesheet available.
 * Parses a CSS stylesheet and provides access to well formed CSS for use in other tags.
 * <dl>
 *  <dt><b>Example:</b></dt>
 *  <dd>&lt;stl:stylesheet file="/foo/bar/stylesheet.css"/&gt;</dd>
 *  <dd>&lt;stl:stylesheet page="/css/stylesheet.css"/&gt;</dd>
 *  <dd>&lt;stl:stylesheet url="http://www.styles.example/stylesheet.css"/&gt;</dd>
 * </dl>
 *
 * @see   com.melrinex.format.Style
 */
public class Stylesheet extends BaseTag implements Serializable {

  /**
   * The file path to the stylesheet file.
   */
  private String file = null;

  /**
   * The path of the stylesheet within the web application.
   */
  private String page = null;

  /**
   * The absolute URL to the stylesheet.
   */
  private URL url = null;

  /**
   * The <code>ArrayList</code> containing the <code>Style</code> objects.
   */
  private ArrayList styles = new ArrayList();

  public Stylesheet(
    
  ){}

  /**
   * The copy constructor.
   * @param <code>Stylesheet</code> The copy object.
   */
  protected Stylesheet(
    Stylesheet copy
  ) {
    super(copy);
    setFile(copy.file);
    setPage(copy.page);
    setUrl(copy.url);
    styles = copy.styles;
  }

  public void release(
    
  ) {
    file = null;
    page = null;
    url = null;
    styles = new ArrayList();
  }

  public void setFile (
    String file
  ) {
    this.file = file;
  }

  public void setPage (
    String page
  ) {
    this.page = page;
  }

  public void setUrl (
    URL url
  ) {
    this.url = url;
  }

  public void setUrl (
    String url
  ) throws JspTagException {
    try {
      this.url = new URL(url);
    } catch (MalformedURLException mue) {
      throw new JspTagException(xorDecrypt("")+url+xorDecrypt(""));
    }
  }

  public void loadStylesheet(String file) throws Exception {
    if(null != file) {
      ServletContext servletcontext = pageContext.getServletContext();
      file = servletcontext.getRealPath(file);
    }
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      parseStylesheet(fis);
    } catch(FileNotFoundException fnfe) {
        throw new FileNotFoundException(xorDecrypt("")+file+xorDecrypt(""));
    } catch(Exception e) {
        throw new Exception(xorDecrypt("")+file+xorDecrypt("") + e.getMessage() );
    } finally {
      try {
        if(fis != null) {
          fis.close();
        }
      } catch(Exception e) {}
    }
  }

  public void loadStylesheet(File file) throws Exception {
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      parseStylesheet(fis);
    } catch(FileNotFoundException fnfe) {
        throw new FileNotFoundException(xorDecrypt("")+file.getAbsolutePath()+xorDecrypt(""));
    } catch(Exception e) {
        throw new Exception(xorDecrypt("")+file.getAbsolutePath()+xorDecrypt("")+e.getMessage());
    } finally {
      try {
        if(fis != null) {
          fis.close();
        }
      } catch(Exception e) {}
    }
  }

  public void loadStylesheet(URL url) throws Exception {
    InputStream is = null;
    try {
      URLConnection conn = url.openConnection();
      conn.setDoInput(true);
      conn.setUseCaches(false);
      conn.connect();
      is = conn.getInputStream();
      parseStylesheet(is);
    } catch(Exception e) {
        throw new Exception(xorDecrypt("")+url+xorDecrypt("")+e.getMessage() );
    } finally {
      try {
        if(is != null) {
          is.close();
        }
      } catch(Exception e) {}
    }
  }

  public int doStartTag(
    
  ) throws JspException {
    super.doStartTag();
    styles = new ArrayList();
    return(EVAL_BODY_BUFFERED);
  }

  public int doEndTag(
    
  ) throws JspException {
    if(checkLicense()) {
      if(page == null) {
        if(file == null) {
          if(url == null) {
            // required attribute not set, throw exception
            DotJError error = new DotJError(xorDecrypt(""),this);
            release();
            throw new RequiredAttributeException(error.toString());
          }
        }
      }
      try {
        if (url != null) {
          loadStylesheet(url);
        } else if (file != null) {
          String filePath = this.file;
          if (filePath.indexOf(System.getProperty(xorDecrypt(""))) == -1) {
            ServletContext servletcontext = pageContext.getServletContext();
            filePath = servletcontext.getRealPath(this.file);
          }
          loadStylesheet(new File(filePath));
        } else if (page != null) {
          loadStylesheet(this.page);
        }
        pageContext.setAttribute(this.getId(),new Stylesheet(this));
      } catch (Exception e) {
        DotJError error = new DotJError(e,e.getMessage(),this);
        release();
        throw new JspException(error.toString());
      }
    }
    return(EVAL_PAGE);
  }

  public String getName(
    
  ) {
    if(file != null) {
      return(file);
    } else if(page != null) {
      return(page);
    } else if (url != null) {
      return(url.toString());
    } else {
      return("");
    }
  }

  public Iterator getStyles(
    
  ) {
    return(styles.iterator());
  }

  public Style getStyle(
    String style
  ) {
    Iterator iter = styles.iterator();
    Style next = null;
    while(iter.hasNext()) {
      next = (Style)iter.next();
      if(next.getName().equals(style)) {
        return(next);
      }
    }
    return(null);
  }

  public String getAttribute(
    String style,
    String attribute
  ) {
    Style found = getStyle(style);
    if(found == null) {
      return("");
    } else {
      return(found.getAttribute(attribute));
    }
  }

  /**
   * Parses a cascading style sheet into <code>Style</code> objects for easy access.
   * @param <code>InputStream</code> The <code>InputStream</code> of the style sheet to parse.
   */
  public void parseStylesheet(
    InputStream is
  ) throws IOException {
    // load the source into memory
    char[] data = new char[512];
    int bytesRead = 0;
    String source = new String();
    InputStreamReader reader = new InputStreamReader(is);
    try {
      while ((bytesRead = reader.read(data)) != -1) {
        source += new String(data,0,bytesRead);
      }
    } catch (IOException ioe) {
      throw new IOException(xorDecrypt("")+ioe.getMessage());
    }
    // build a list of all tokens
    StringTokenizer st = new StringTokenizer(source,xorDecrypt(""),true);

    // begin parsing
    Style style = null;
    String styleName = new String("");
    String attributeName = null;
    String attributeValue = null;
    boolean inBlock = false;
    boolean inComment = false;
    boolean isAttributeName = false;
    boolean isAttributeValue = false;
    while(st.hasMoreTokens()) {
      String token = st.nextToken();
      if(token.equals("\t")||token.equals("\r")||token.equals("\n")) {
        continue;
      }
      // spaces are never parsed
      if(token.equals(" ")) {
        continue;
      }
      // comment open
      if(token.equals("")) {
        inComment = true;
        continue;
      }

      // comment close
      if(token.equals("")) {
        inComment = false;
        continue;
      }
      // if token is the attribute name indicator, set it to the next token
      if(isAttributeName) {
        attributeName = token;
        isAttributeName = false;
      }

      // if token is attribute value indicator, continue building the value
      // until termination symbol is encountered
      if(isAttributeValue) {
        if(!token.equals("")) {
          if(!token.equals("")) {
            attributeValue += " "+token;
          }
        }
      }

      if(token.equals("")) {
        // start of a style block
        if(styleName.length() > 0) {
          // create the new style; do not add, yet
          style = new Style(styleName);
        }
        inBlock = true;
        isAttributeName = true;
      } else if(token.equals("")) {
        // end of attribute value
        style.addAttribute(attributeName,attributeValue);
        isAttributeName = true;
        isAttributeValue = false;
      } else if(inBlock && token.equals("")) {
        // start of attribute value
        isAttributeValue = true;
        // empty the value buffer
        attributeValue = new String("");
      } else if(token.equals("")) {
        // end of a style block: store the pending attribute and the style
        if(attributeName!=token) {
          style.addAttribute(attributeName,attributeValue);
        }
        // clear buffers
        inBlock = false;
        styleName = new String("");
        isAttributeValue = false;
        if(style != null) {
          styles.add(style);
        }
      }
      // add to the selector
      if(inBlock || inComment || token.equals("")) {
        continue;
      }
      styleName += token;
    }
  }

  /**
   * Returns an XML representation of this object.
   * @return  <code>java.lang.String</code> The XML representation as a String.
   */
  public String toXML(
    
  ) {
    StringBuffer buf = new StringBuffer();
    if(file != null) {
      buf.append(xorDecrypt("")+file+xorDecrypt(""));
    } else {
      buf.append(xorDecrypt("")+page+xorDecrypt(""));
    }
    buf.append(xorDecrypt(""));
    Iterator iter = styles.iterator();
    Style next = null;
    while(iter.hasNext()) {
      next = (Style)iter.next();
      buf.append(next.toXML());
    }
    buf.append(xorDecrypt(""));
    buf.append(xorDecrypt(""));
    return(buf.toString());
  }

  // decodes an obfuscated string constant
  private static String xorDecrypt(String s) {
      char ca[] = s.toCharArray();
      int iLength = ca.length;
      int i = 0;
      do {
        int key;
        switch (i % 5) {
          case 0:
            key = 6;
            break;
          case 1:
            key = 39;
            break;
          case 2:
            key = 37;
            break;
          case 3:
            key = 8;
            break;
          default:
            key = 125;
            break;
        }
        ca[i] = (char) (ca[i] ^ key);
        i++;
      } while (i < iLength);
      return new String(ca);
   }
}
