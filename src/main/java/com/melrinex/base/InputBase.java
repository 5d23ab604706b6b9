/*
 * Adds form-input setters on top of the image attribute setters: state flags, sizes, tab order,
 * event handlers and tooltip settings are all stored through storeAttribute, with names from a
 * private XOR helper. The value is the only data kept in a field of its own. The copy constructor
 * copies it and release resets it. Tooltip alignment and style read their attribute back and fall
 * back to getSetting when it is empty, so an attribute set on the tag overrides the shared
 * setting.
 */
package com.melrinex.base;

public abstract class InputBase extends ImgBase
{
   /**
    * Kept outside the attribute store; it starts empty, and release resets it to empty so a reused
    * instance carries no old value.
    */
   protected String value = "";

   public InputBase()
   {
   }

   protected InputBase(InputBase p_copy)
   {
      super(p_copy);
      // Strings are immutable, so both instances can share the reference.
      value = p_copy.value;
   }

   public void release()
   {
      // The superclass releases its attributes first, then the one field this class owns is
      // cleared.
      super.release();
      value = "";
   }

   public void setValue(String p_value)
   {
      value = safeString(p_value);
   }

   public void setChecked(String p_checked)
   {
      storeAttribute(decodeInputValue(""), safeString(p_checked));
   }

   public void setChecked(boolean p_checked)
   {
      storeAttribute(decodeInputValue(""), ""+p_checked);
   }

   public void setDisabled(String p_disabled)
   {
      storeAttribute(decodeInputValue(""), safeString(p_disabled));
   }

   public void setDisabled(boolean p_disabled)
   {
      storeAttribute(decodeInputValue(""), ""+p_disabled);
   }

   public void setReadonly(String p_readonly)
   {
      storeAttribute(decodeInputValue(""), safeString(p_readonly));
   }

   public void setReadonly(boolean p_readonly)
   {
      storeAttribute(decodeInputValue(""), ""+p_readonly);
   }

   public String getSize()
   {
      return getAttr(decodeInputValue(""));
   }

   public void setSize(String p_size)
   {
      storeAttribute(decodeInputValue(""), safeString(p_size));
   }

   public void setSize(int p_size)
   {
      storeAttribute(decodeInputValue(""), ""+p_size);
   }

   public void setMaxlength(String p_maxlength)
   {
      storeAttribute(decodeInputValue(""), safeString(p_maxlength));
   }

   public void setMaxlength(int p_maxlength)
   {
      storeAttribute(decodeInputValue(""), ""+p_maxlength);
   }

   public void setTabindex(String p_tabindex)
   {
      storeAttribute(decodeInputValue(""), safeString(p_tabindex));
   }

   public void setTabindex(int p_tabindex)
   {
      storeAttribute(decodeInputValue(""), ""+p_tabindex);
   }

   public void setTooltip(String p_tooltip)
   {
      // Unlike most setters here, this uses the three-argument storeAttribute with false, and the
      // text first goes through Util.replace, which swaps one substring for another before
      // storing.
      storeAttribute(decodeInputValue(""), Util.replace(safeString(p_tooltip), "", decodeInputValue("")), false);
   }

   public String getTooltip()
   {
      return getAttr(decodeInputValue(""));
   }

   public void setTooltipalignment(String p_tooltipalignment)
   {
      storeAttribute(decodeInputValue(""), safeString(p_tooltipalignment), false);
   }

   public String getTooltipalignment()
   {
      // An empty attribute means none was set on this tag; for example, with no
      // setTooltipalignment call the result comes from the getSetting lookup instead.
      String alignment = getAttr(decodeInputValue(""));
      if (alignment.equals(""))
         alignment = getSetting(decodeInputValue(""), decodeInputValue(""));
      return alignment;
   }

   public void setTooltipstyle(String p_tooltipstyle)
   {
      storeAttribute(decodeInputValue(""), safeString(p_tooltipstyle), false);
   }

   public String getTooltipstyle()
   {
      // Same attribute-first, setting-second fallback as getTooltipalignment.
      String style = getAttr(decodeInputValue(""));
      if (style.equals(""))
         style = getSetting(decodeInputValue(""), decodeInputValue(""));
      return style;
   }

   public void setAccesskey(String p_accesskey)
   {
      storeAttribute(decodeInputValue(""), safeString(p_accesskey));
   }

   public void setOnfocus(String p_onfocus)
   {
      storeAttribute(decodeInputValue(""), safeString(p_onfocus));
   }

   public void setOnblur(String p_onblur)
   {
      storeAttribute(decodeInputValue(""), safeString(p_onblur));
   }

   public void setOnselect(String p_onselect)
   {
      storeAttribute(decodeInputValue(""), safeString(p_onselect));
   }


   public void setOnchange(String p_onchange)
   {
      storeAttribute(decodeInputValue(""), safeString(p_onchange));
   }


   public void setAccept(String p_accept)
   {
      storeAttribute(decodeInputValue(""), safeString(p_accept));
   }


	// XORs each character with a rotating five-value key
	private static String decodeInputValue(String input)
	{	
		char[] inputChars = input.toCharArray();
		int inputCharsLength = inputChars.length;
		char[] outputChars = inputChars;
		int i = 0;
		do
		{
			// Same position-modulo-5 scheme as the other helpers, with its own five key values;
			// index 6 uses selector 1.
			outputChars[i] = (char) (outputChars[i] ^ (char)((i % 5) == 0 ? 42 : ((i % 5) == 1 ? 2 : ((i % 5) == 2 ? 53 : ((i % 5) == 3 ? 115 : 106)))));
			i++;
		}
		while (i < inputCharsLength);
		return new String(outputChars);
	}
}
