/*
 * JSP tag that renders a select list of countries from `StaticData.globalCountries`. The list has
 * an optional leading selector option and shows either the country labels or the sorted keys.
 * `doStartTag` saves the selected value and rejects several selected tokens when the list is
 * single-select. `doEndTag` then registers a copy with the enclosing form, renders, and restores
 * the saved value. `renderHtml` may take the selection from prepopulated data for one render and
 * puts the previous value back before it returns.
 */
package com.melrinex.form;

import com.melrinex.base.DotJError;
import com.melrinex.base.StaticData;
import com.melrinex.base.Util;
import com.melrinex.exception.InvalidAttributeException;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class CountriesTag extends PrecannedSelectBase {

  /**
   * Text for an extra first option, rendered only when set.
   */
  private String selector = null;

  private boolean useLabels = true;

  public CountriesTag() {
    super();
  }

  public CountriesTag(CountriesTag countriesTag) {
    super(countriesTag);
    this.selector = countriesTag.selector;
    this.useLabels = countriesTag.useLabels;
  }

  public void release() {
    super.release();
    this.selector = null;
    this.useLabels = true;
  }

  /**
   * Optional selector option, rendered before the country options.
   * @param selector Optional selector option
   */
  public void setSelector(String selector) {
    this.selector = selector;
  }

  /**
   * Whether to display country labels instead
   * of their keys
   * @param b Whether to use labels
   */
  public void setUselabels(String b) {
    // Unparseable or missing strings fall back to true through the default passed to
    // `Util.parseBoolean`.
    this.useLabels = Util.parseBoolean(b, true);
  }

  public void setUselabels(boolean b) {
    this.useLabels = b;
  }

  public String getUnselectedvalue() {
    return decode("");
  }

  public void setExcludevalues(String s) {
    this.excludeValues = s;
    // Keeps the raw string and also fills the inherited `excludedList` from it.
    Util.parseValues(excludedList, s, "");
  }

  public int doStartTag() throws JspException {
    super.doStartTag();
    // Saved here and restored at the end of `doEndTag`, so changes made during rendering do not
    // outlive this use of the tag.
    saveSelectedValue();
    // test for multiple-selection before render
    if (!getMultiple()) {
      // Null tokens or a single token pass; two or more tokens without `multiple` reset the tag
      // and throw.
      if (selectedTokens != null && selectedTokens.size() > 1) {
        DotJError ge = new DotJError(decode(""), this);
        release();
        throw new InvalidAttributeException(ge.toString());
      }
    }

    // The body is never evaluated; all output comes from `doEndTag`.
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    super.doEndTag();
    try {
      JspWriter out = pageContext.getOut();
      // `formTag` is null outside a form; inside one, the form keeps a copy that is independent of
      // this reusable instance.
      if (formTag != null) {
        CountriesTag countriesTag = new CountriesTag(this);
        formTag.addInputField(countriesTag);
      }

      out.println(renderHtml(pageContext, request));

      // The restore happens only after a successful render; on an exception the tag is released
      // instead.
      restoreSelectedValue();
    } catch (Exception e) {
      DotJError ge = new DotJError(e, e.getMessage(), this);
      release();
      throw new JspException(ge.toString());
    }

    return EVAL_PAGE;
  }

  public String getHTML(HttpServletRequest req) {
    // Without a page context, prepopulation uses the request-based overload of
    // `handlePrepopulatedData`.
    return renderHtml(null, req);
  }

  private String renderHtml(PageContext pc, HttpServletRequest request) {
    // The page's request is used only when the caller passed none.
    if (pc != null && request == null) {
      request = (HttpServletRequest) pc.getRequest();
    }

    StringBuffer sb = new StringBuffer(512);

    // handle preserved state from prepopulation.
    String selectedValue = this.selectedValue;
        String method = null;
        // Prepopulated data, when present, overrides `selectedValue` and its tokens; the local
        // copy taken above lets the end of the method undo this.
        if (editMode == null) {
          String temp = null;
          if (pc == null) {
            temp = handlePrepopulatedData(formTag, request, getName(), bean, datafield);
          }
          else {
            temp = handlePrepopulatedData(formTag, pc, getName(), bean, scope, datafield);
          }
          if (temp != null) {
            this.selectedValue = temp;
            selectedTokens = Util.tokenizeToList(this.selectedValue, "");
          }
          method = request.getMethod();
        }
        else {
          method = request.getMethod();
        }

        // For a matching method and query string with nothing selected, a fixed selection value is
        // applied.
        if (method.equalsIgnoreCase(decode("")) &&
        (request.getQueryString() != null &&
         request.getQueryString().indexOf(decode(""))>=0) &&
            this.selectedValue == null) {
            this.selectedValue = decode(""); // if nothing selected in query string
        }



    // The anchor is computed before `writeSelectBody` appends to the buffer, but it is written
    // after it.
    String keyValue = anchorName();
    writeSelectBody(request, sb);
    sb.append(keyValue);
    sb.append(decode(""));
    sb.append(writeAttributes());
    if (getMultiple()) {
      sb.append(decode(""));
    }
    sb.append("");
    sb.append(LINE_SEP);
    // The selector option comes before every country option.
    if (selector != null) {
      sb.append(renderOption(decode(""), selector));
    }

    if (useLabels == true) {
      // Pairs are emitted in the stored order, with the key as the option value and the label as
      // its text.
      for (int i = 0; i < StaticData.globalCountries.length; i++) {
        sb.append(renderOption(StaticData.globalCountries[i][StaticData.INDEX_COUNTRY_KEY],
                               StaticData.globalCountries[i][StaticData.INDEX_COUNTRY_VALUE]));
      }
    }
    else {
      // Keys only: each key is both the value and the text. Sorting skips index 0, so keys [X, C,
      // A] become [X, A, C].
      String[] elements = new String[StaticData.globalCountries.length];
      for (int i = 0; i < StaticData.globalCountries.length; i++) {
        elements[i] = StaticData.globalCountries[i][StaticData.INDEX_COUNTRY_KEY];
      }
      // the first entry keeps its place
      Arrays.sort(elements, 1, elements.length);
      for (int i = 0; i < elements.length; i++) {
        sb.append(renderOption(elements[i], elements[i]));
      }
    }

    // The closing markup, the end section and the tooltip script follow the options, in that
    // order.
    sb.append(decode(""));
    writeEnd(sb);
    sb.append(LINE_SEP);
    writeTooltipScript(sb);

    // restore the original selected value
            this.selectedValue = selectedValue;
            // `selectedValue` is restored on every normal return, so prepopulated data affects
            // only this render.
            return sb.toString();
  }

  // decodes an obfuscated string literal
  private static String decode(String s) {
    // Same cycling XOR as in `ButtonTag` with different keys; for example, position 3 uses key 96.
    char[] chars = s.toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 51;
          break;
        case 1:
          key = 67;
          break;
        case 2:
          key = 105;
          break;
        case 3:
          key = 96;
          break;
        default:
          key = 34;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String(chars);
  }
}
