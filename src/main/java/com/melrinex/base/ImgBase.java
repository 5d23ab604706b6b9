/*
 * Abstract base for image-style tags whose setters each convert their argument to text and pass it
 * to storeAttribute, inherited from HTMLBase. The attribute name comes from the private XOR
 * helper. String setters first pass the value through safeString. The int and boolean overloads
 * build the text by string concatenation, so 40 becomes "40" and true becomes "true". The class
 * holds no state of its own, so copying and release just defer to the superclass.
 */
package com.melrinex.base;

public abstract class ImgBase extends HTMLBase
{
   public ImgBase()
   {
   }

   /**
    * Copy constructor for subclasses; all attribute state lives in HTMLBase, so delegating is the
    * whole copy.
    */
   protected ImgBase(ImgBase p_copy)
   {
      super(p_copy);
   }

   public void release()
   {
      super.release();
   }

   public void setSrc(String p_src)
   {
      storeAttribute(decodeImgValue(""), safeString(p_src));
   }

   public void setAlt(String p_alt)
   {
      storeAttribute(decodeImgValue(""), safeString(p_alt));
   }

   public void setLongdesc(String p_longdesc)
   {
      storeAttribute(decodeImgValue(""), safeString(p_longdesc));
   }

   public void setHeight(String p_height)
   {
      storeAttribute(decodeImgValue(""), safeString(p_height));
   }

   public void setHeight(int p_height)
   {
      storeAttribute(decodeImgValue(""), ""+p_height);
   }

   public void setWidth(String p_width)
   {
      storeAttribute(decodeImgValue(""), safeString(p_width));
   }

   public void setWidth(int p_width)
   {
      storeAttribute(decodeImgValue(""), ""+p_width);
   }

   public void setUsemap(String p_usemap)
   {
      storeAttribute(decodeImgValue(""), safeString(p_usemap));
   }

   public void setIsmap(String p_ismap)
   {
      storeAttribute(decodeImgValue(""), safeString(p_ismap));
   }

   public void setIsmap(boolean p_ismap)
   {
      storeAttribute(decodeImgValue(""), ""+p_ismap);
   }

   public void setAlign(String p_align)
   {
      storeAttribute(decodeImgValue(""), safeString(p_align));
   }

   public void setBorder(String p_border)
   {
      storeAttribute(decodeImgValue(""), safeString(p_border));
   }

   public void setHspace(String p_hspace)
   {
      storeAttribute(decodeImgValue(""), safeString(p_hspace));
   }

   public void setVspace(String p_vspace)
   {
      storeAttribute(decodeImgValue(""), safeString(p_vspace));
   }

	// XORs each character with a rotating five-value key
	private static String decodeImgValue(String input)
	{	
		char[] inputChars = input.toCharArray();
		int inputCharsLength = inputChars.length;
		char[] outputChars = inputChars;
		int i = 0;
		do
		{
			// The key value is picked by position modulo 5; for i = 7 the selector is 2, so the
			// third value applies. XOR with the same key restores the input, so this helper both
			// encodes and decodes.
			outputChars[i] = (char) (outputChars[i] ^ (char)((i % 5) == 0 ? 117 : ((i % 5) == 1 ? 118 : ((i % 5) == 2 ? 120 : ((i % 5) == 3 ? 78 : 96)))));
			i++;
		}
		while (i < inputCharsLength);
		// toCharArray returns a new array, so changing it in place leaves the argument string
		// untouched.
		return new String(outputChars);
	}
}
