/*
 * Tells the JSP container that the tag creates one scripting variable, named by the tag's id,
 * whose type name comes from xorDecrypt.
 */
package com.melrinex.format;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class StylesheetTEI extends TagExtraInfo {

  public VariableInfo[] getVariableInfo(TagData data) {
    // true declares a new variable, and AT_END makes it visible only after the closing tag, the
    // point where Stylesheet.doEndTag stores its copy under the id.
    return(new VariableInfo[]{new VariableInfo(data.getId(),xorDecrypt(""),true,VariableInfo.AT_END)});
  }

  // decodes an obfuscated string constant
  private static String xorDecrypt(String s) {
      char ca[] = s.toCharArray();
      int iLength = ca.length;
      int i = 0;
      do {
        int key;
        // Keys repeat every five characters: index 7 gives 7 % 5 = 2, so key 120.
        switch (i % 5) {
          case 0:
            key = 75;
            break;
          case 1:
            key = 39;
            break;
          case 2:
            key = 120;
            break;
          case 3:
            key = 105;
            break;
          default:
            key = 89;
            break;
        }
        ca[i] = (char) (ca[i] ^ key);
        i++;
      } while (i < iLength);
      return new String(ca);
   }
}
