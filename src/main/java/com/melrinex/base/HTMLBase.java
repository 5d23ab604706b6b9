/*
 * Abstract JSP tag base that collects HTML attributes in a Hashtable of TagAttribute objects and
 * writes them back out as markup. The public setters pass each value through safeString and then
 * through storeAttribute, under a key produced by decryptString. doStartTag finds any enclosing
 * Grid, EditModeTag and FormTag. writeAttributesExcept then serialises the stored entries that are
 * marked as HTML. Static helpers look up beans by scope and test request attributes used as flags,
 * and a FormValidatorTag is revalidated before each flag check.
 */
package com.melrinex.base;

import com.melrinex.exception.SyntaxException;
import com.melrinex.form.FormTag;
import com.melrinex.form.FormValidatorTag;
import com.melrinex.grid.EditModeTag;
import com.melrinex.grid.Grid;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class HTMLBase extends BaseTag {
  public static final String SCOPE_PAGE = "";
  public static final String SCOPE_REQUEST = "";
  public static final String SCOPE_SESSION = "";
  protected static final String EMPTY_VALUE = "";
  /**
   * Maps each attribute key to one TagAttribute. storeAttribute updates an existing entry in
   * place, so a key never has two entries, and only entries whose HTML flag is set are written.
   */
  protected Hashtable attributes = new Hashtable();
  protected String datafield = null;
  protected boolean needsDHTML = false;
  protected FormTag formTag = null;
  protected EditModeTag editModeTag = null;
  protected Grid grid = null;
  protected boolean underGrid = false;
  protected boolean underForm = false;
  /**
   * The default comes from decryptString, the same call release uses, so a released tag returns to
   * the same scope as a newly built one.
   */
  protected String scope = decryptString("");

  public HTMLBase() {
  }

  /**
   * Each TagAttribute is copied into a new Hashtable, so changing the copy's attributes leaves the
   * other tag's attribute objects untouched. formTag, editModeTag and grid are shared references,
   * not copies.
   */
  protected HTMLBase(HTMLBase other) {
    super(other);
    attributes = new Hashtable();
    for(Enumeration e = other.attributes.keys(); null != e && e.hasMoreElements();) {
      String key = (String)e.nextElement();
      TagAttribute value = (TagAttribute)other.attributes.get(key);
      TagAttribute tagAttr = new TagAttribute(value);
      attributes.put(key, tagAttr);
    }
    datafield = other.datafield;
    needsDHTML = other.needsDHTML;
    formTag = other.formTag;
    editModeTag = other.editModeTag;
    grid = other.grid;
    underGrid = other.underGrid;
    underForm = other.underForm;
    scope = other.scope;
  }

  /**
   * The map is cleared rather than replaced, and each other field returns to its initial value, so
   * a pooled tag starts its next use empty.
   */
  public void release(){
    super.release();
    if(null != attributes) attributes.clear();
    datafield = null;
    needsDHTML = false;
    formTag = null;
    editModeTag = null;
    grid = null;
    underGrid = false;
    underForm = false;
    scope = decryptString("");
  }

  public String getDatafield() { return datafield; }
  public final void setDatafield(String datafield) { this.datafield = datafield; }

  public final boolean getNeedsDHTML() { return needsDHTML; }
  public final void setNeedsDHTML(boolean needsDHTML) { this.needsDHTML = needsDHTML; }

  public final boolean isUnderGrid() { return underGrid; }
  public final void setUnderGrid(boolean underGrid) { this.underGrid = underGrid; }

  public final boolean isUnderForm() { return underForm; }
  public final void setUnderForm(boolean underForm) { this.underForm = underForm; }

  public final String getScope() { return scope; }
  public final void setScope(String scope) { this.scope = scope; }

  /**
   * A new key creates a TagAttribute. An existing key is overwritten in place, value and HTML flag
   * alike. For example, storing "a"="1" and then "a"="2" leaves one entry holding "2".
   */
  protected void storeAttribute(String key, String value, boolean isHTMLTag){
    TagAttribute tagAttr = (TagAttribute)attributes.get(key);
    if(null == tagAttr) {
      tagAttr = new TagAttribute(key, value, isHTMLTag);
      attributes.put(key, tagAttr);
      return;
    }
    tagAttr.setValue(value);
    tagAttr.setHTMLTag(isHTMLTag);
  }

  /**
   * Defaults the HTML flag to true, so attributes stored this way are included by
   * writeAttributesExcept.
   */
  protected void storeAttribute(String key, String value){
    storeAttribute(key, value, true);
  }

  /**
   * Each of these setters passes the value through safeString and stores it under a key computed
   * by decryptString, then fixed for that setter.
   */
  public void setId(String id){
    storeAttribute(decryptString(""), safeString(id));
  }

  public void setClass(String clazz){ // clazz, *not* class
    storeAttribute(decryptString(""), safeString(clazz));
  }

  public void setStyle(String style){
    storeAttribute(decryptString(""), safeString(style));
  }

  public void setStyleclass(String styleclass){
    storeAttribute(decryptString(""), safeString(styleclass));
  }

  public void setTitle(String title){
    storeAttribute(decryptString(""), safeString(title));
  }

  public void setLang(String lang){
    storeAttribute(decryptString(""), safeString(lang));
  }

  public void setDir(String dir){
    storeAttribute(decryptString(""), safeString(dir));
  }

  public void setOnclick(String onclick){
    storeAttribute(decryptString(""), safeString(onclick));
  }

  public void setOndblclick(String ondblclick){
    storeAttribute(decryptString(""), safeString(ondblclick));
  }

  public void setOnmousedown(String onmousedown){
    storeAttribute(decryptString(""), safeString(onmousedown));
  }

  public void setOnmouseup(String onmouseup){
    storeAttribute(decryptString(""), safeString(onmouseup));
  }

  public void setOnmouseover(String onmouseover){
    storeAttribute(decryptString(""), safeString(onmouseover));
  }

  public void setOnmousemove(String onmousemove){
    storeAttribute(decryptString(""), safeString(onmousemove));
  }

  public void setOnmouseout(String onmouseout){
    storeAttribute(decryptString(""), safeString(onmouseout));
  }

  public void setOnkeypress(String onkeypress){
    storeAttribute(decryptString(""), safeString(onkeypress));
  }

  public void setOnkeydown(String onkeydown){
    storeAttribute(decryptString(""), safeString(onkeydown));
  }

  public void setOnkeyup(String onkeyup){
    storeAttribute(decryptString(""), safeString(onkeyup));
  }

  /**
   * super.doStartTag runs first, then the nearest Grid and EditModeTag ancestors are looked up.
   * Ancestor classes are loaded once and cached in the static fields. EVAL_BODY_BUFFERED makes the
   * container buffer the tag body.
   */
  public int doStartTag() throws JspException {
    super.doStartTag();
    grid = (Grid)TagSupport.findAncestorWithClass(this, (null == gridClass) ? (gridClass = loadClass(decryptString(""))) : gridClass);
    editModeTag = (EditModeTag)TagSupport.findAncestorWithClass(this, (null == editModeClass) ? (editModeClass = loadClass(decryptString(""))) : editModeClass);
    // A Grid ancestor with no EditModeTag is a nesting error. The tag is released before the
    // SyntaxException is thrown, so its state is cleared when the page fails.
    if(grid != null && editModeTag == null) {
      DotJError error = new DotJError(decryptString(""), this);
			error.addError(decryptString(""), this.getName());
			this.release();
			throw new SyntaxException(error.toString());
    }
    // underGrid depends only on an EditModeTag being found; a Grid alone never reaches this point.
    if(editModeTag != null) underGrid = true;
    formTag = (FormTag)TagSupport.findAncestorWithClass(this, (null == formTagClass) ? (formTagClass = loadClass(decryptString(""))) : formTagClass);
    if(formTag != null) underForm = true;
    return EVAL_BODY_BUFFERED;
  }

  /**
   * Falls back to getName() both when the attribute is missing and when its value is null.
   */
  public String getId(){
    TagAttribute attr = (TagAttribute)attributes.get(decryptString(""));
    if(null == attr) return getName();
    return ((null == attr.getValue()) ? getName() : attr.getValue());
  }

  /**
   * Never returns null: a missing attribute or a null value both give EMPTY_VALUE. This lets
   * callers such as appendAttribute call length() without a null check.
   */
  public String getAttr(String key){
    TagAttribute attr = (TagAttribute)attributes.get(key);
    if(null == attr) return EMPTY_VALUE;
    return ((null == attr.getValue()) ? EMPTY_VALUE : attr.getValue());
  }

  /**
   * When DHTML is unsupported, returns EMPTY_VALUE and leaves needsDHTML as it was. When
   * supported, a non-empty attribute sets needsDHTML to true. Nothing here sets it back to false.
   */
  protected String anchorName() {
    String id = getAttr(decryptString(""));
    if(isDhtmlSupported()) {
      if (! id.equals(EMPTY_VALUE)) needsDHTML = true;
      return makeAnchorName(getName(), decryptString(""));
    }
    return EMPTY_VALUE;
  }

  /**
   * Concatenates decoded fragments around name followed by suffix, and that name-suffix pair
   * appears twice. For example, name "f" and suffix "s" place "fs" in two positions.
   */
  public static String makeAnchorName(String name, String suffix) {
    return decryptString("") + name + "" + suffix + decryptString("") + name + "" + suffix + decryptString("");
  }

  public String writeAttributes() { return writeAttributes(attributes); }
  /**
   * Same output as writeAttributes, minus the single key in the exception array.
   */
  public String writeAttributesNoId(){
    String[] except = {decryptString("")};
    return writeAttributesExcept(attributes, except);
  }

  public String writeAttributes(Hashtable attributes) { return writeAttributesExcept(attributes, null); }

  public String writeAttributesExcept(String[] except){ return writeAttributesExcept(attributes, except); }

  /**
   * Output starts with a key/value pair built from getName(). Then each stored entry is appended
   * unless its HTML flag is false or its key is in except. Matching against except is
   * case-sensitive, while the boolean-key test below ignores case. A null except array excludes
   * nothing.
   */
  public String writeAttributesExcept(Hashtable attributes, String[] except){
    StringBuffer sBuff = new StringBuffer(getKeyValue(decryptString(""), getName()));
    TagAttribute attr = null;
    String key = null;
    // Hashtable enumeration order is unspecified, so attributes may not appear in the order their
    // setters were called.
    for(Enumeration e = attributes.keys(); e.hasMoreElements();){
      key = (String)e.nextElement();
      boolean exception = false;
      if(null != except) {
        for(int i = 0; i < except.length; i++)
          if(except[i].equals(key)) {
            exception = true;
            break;
          }
      }
      attr = (TagAttribute)attributes.get(key);
      if(!attr.isHTMLTag() || exception) continue;
      // A null value is written as EMPTY_VALUE, not as the text "null".
      String value = (null == attr.getValue()) ? EMPTY_VALUE : attr.getValue();
      // boolean attributes are written as the bare key, and only when set
      if (key.equalsIgnoreCase(decryptString(""))
      || key.equalsIgnoreCase(decryptString(""))
      || key.equalsIgnoreCase(decryptString(""))
      || key.equalsIgnoreCase(decryptString("")))
        sBuff.append(value.equalsIgnoreCase(decryptString("")) ? (" " + key) : "");
      else sBuff.append(getKeyValue(key, value));
    }

    return sBuff.toString();
  }

  /**
   * Returns the removed TagAttribute, or null when the key was not stored.
   */
  public TagAttribute removeAttribute(String key){
    return (TagAttribute)attributes.remove(key);
  }

  public String getKeyValue(String key){ return getKeyValue(key, getAttr(key)); }

  /**
   * A String o is treated as a name and looked up in the page, request or session scope chosen by
   * comparing scope. If scope matches none of them, the result is null. Any other object is
   * returned unchanged. scope must be non-null when o is a String.
   */
  public static Object getBean(Object o, String scope, PageContext pageContext) {
    Object objBean = null;
    if(o instanceof String) {
      if(scope.equals(decryptString(""))) objBean = pageContext.getAttribute((String)o);
      else if(scope.equals(decryptString(""))) objBean = BaseTag.getParsedRequest((HttpServletRequest)pageContext.getRequest()).getAttribute((String)o);
      else if(scope.equals(decryptString(""))) objBean = pageContext.getSession().getAttribute((String)o);
    } else objBean = o;
    return objBean;
  }

  /**
   * Request-only form: reads straight from req, without BaseTag.getParsedRequest.
   */
  public static Object getBean(Object o, HttpServletRequest req) {
    Object objBean = null;
    if (o instanceof String) objBean = req.getAttribute((String)o);
    else objBean = o;
    return objBean;
  }

  /**
   * Every call revalidates the request's FormValidatorTag, if it has one, before checking. Only
   * the presence of the flag attribute counts, not its value.
   */
  protected static boolean hasRequestFlag(HttpServletRequest req, String attribName){
    FormValidatorTag formValidator = FormValidatorTag.findFormValidatorTag(req);
    if(null != formValidator) formValidator.revalidate();
    return (null != req.getAttribute(getRequestFlagName(attribName)));
  }

  /**
   * Lowercases the name, so "Email" and "email" map to the same request attribute. A null
   * attribName throws NullPointerException.
   */
  public static String getRequestFlagName(String attribName){
    return "" + attribName.toLowerCase();
  }

  /**
   * A set request flag takes precedence. Otherwise the stored attribute, if non-empty, is appended
   * between two decoded fragments. If neither holds, nothing is appended.
   */
  protected void appendAttribute(HttpServletRequest req, StringBuffer buffer) {
    if(hasRequestFlag(req, getName())) buffer.append(decryptString(""));
    else if(getAttr(decryptString("")).length() > 0) buffer.append(decryptString("") + getAttr(decryptString("")) + decryptString(""));
  }

  /**
   * Same as the other overload, but the flag is looked up under the given name instead of
   * getName().
   */
  protected void appendAttribute(HttpServletRequest req, String name, StringBuffer buffer) {
    if(hasRequestFlag(req, name)) buffer.append(decryptString(""));
    else if(getAttr(decryptString("")).length() > 0) buffer.append(decryptString("") + getAttr(decryptString("")) + decryptString(""));
  }

  /**
   * Returns insert only when formTag is non-null and getNewform() is true. A null formTag always
   * yields edit.
   */
  public static String makeInternalValue(FormTag formTag, String insert, String edit) {
    return (formTag != null && formTag.getNewform()) ? insert : edit;
  }

  /**
   * Shared by all instances and filled lazily by doStartTag on first use.
   */
  static Class gridClass;
  static Class editModeClass;
  static Class formTagClass;
  /**
   * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps it as the cause, so the
   * failure surfaces as an unchecked error from doStartTag.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }
  /**
   * XORs each character with one of five fixed numbers and returns a new String. The same input
   * always gives the same output, so keys computed at store time match those computed at read
   * time.
   */
  private static String decryptString(String encKey) {
    char[] chars = (char[])encKey.toCharArray();
    int cpwd = chars.length;
    for(int i=0; i<cpwd; i++) {
      // The number is picked by index mod 5. For example, index 7 gives 7 % 5 = 2 and uses the
      // third case, and index 5 wraps back to the first.
      switch(i%5) {
        case 0:
          chars[i] = (char)(((int) chars[i]) ^ 77);
          break;
        case 1:
          chars[i] = (char)(((int) chars[i]) ^ 88);
          break;
        case 2:
          chars[i] = (char)(((int) chars[i]) ^ 57);
          break;
        case 3:
          chars[i] = (char)(((int) chars[i]) ^ 3);
          break;
        default:
          chars[i] = (char)(((int) chars[i]) ^ 15);
          break;
      }
    }
    return (new String(chars));
  }
}
