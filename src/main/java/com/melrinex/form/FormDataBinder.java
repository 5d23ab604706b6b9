package com.melrinex.form;

import com.melrinex.base.Util;
import com.melrinex.form.interfaces.IDataBinder;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Data binding between a jsp and its form controls.
 * FormDataBinder provides a map-like interface mapping the field names
 * to the field values. An instance can be stored in and looked up from
 * the request.
 */
public class FormDataBinder implements Serializable, IDataBinder
{
	private HashMap fields = new HashMap(50,50);

	public FormDataBinder()
	{
	}

   /**
   * This function can be used while accessing the data binder from a field of
   * type IDataBinder.
   */
	public FormDataBinder getFormDataBinder()
	{
		return this;
	}

   /**
   * This function is used to check whether there is a DataBinder
   * in the request.
   * @see #getFormDataBinder(HttpServletRequest)
   */
	public static boolean isFormDataBinderPresent(HttpServletRequest request)
	{
		return ( getFormDataBinder(request) != null );
	}
	
   /**
   * This function is used to retrieve a DataBinder from the request if present.
   * Otherwise it returns null. It is also possible to dynamically
   * assign a DataBinder to the request.
   * @see #setFormDataBinder(HttpServletRequest, FormDataBinder)
   * @return null if none present
   */
	public static FormDataBinder getFormDataBinder(HttpServletRequest request)
	{
		FormDataBinder retValue =
         (FormDataBinder) request.getAttribute(decodeString(""));
		if (retValue != null)
			return retValue;
		else
		{
			Enumeration e = request.getAttributeNames();
			Object anObject = null;
			while(e.hasMoreElements())
			{
				anObject = request.getAttribute((String) e.nextElement());
				if (anObject instanceof IDataBinder)
					return ((IDataBinder)anObject).getFormDataBinder();
			}
		}
		return retValue;
	}

   /**
   * This function is used to set a DataBinder into the request.
   */
	public static void setFormDataBinder(HttpServletRequest request,
                                        FormDataBinder dataBinder)
	{
		request.setAttribute(decodeString(""), dataBinder);
	}

   /**
    * Adds a field and the corresponding value to the DataBinder.
    */
   public void setField(String field, String value)
   {
      this.fields.put(field, Util.safeValue(value));
   }

   /**
    * Removes a field and the corresponding value from the FormDataBinder .
    */
   public void removeField(String field)
   {
      this.fields.remove(field);
   }
   /**
    * Removes all fields and values in the FormDataBinder.
    */
   public void removeAllFields()
   {
      this.fields.clear();
   }
   /**
    * Returns true if the field exists in the FormDataBinder.
    */
   public boolean containsField(String field)
   {
      return fields.containsKey(field);
   }

   /**
    * Returns true if value is present in the FormDataBinder.
    */
   public boolean containsFieldValue(String value)
   {
      return fields.containsValue(value);
   }

   /**
    * Returns the number of fields currently held in the FormDataBinder.
    */
   public int size(String field)
   {
      return fields.size();
   }

   /**
    * Returns all the values stored in the FormDataBinder.
    */
   public Collection getFieldValues()
   {
      return fields.values();
   }

   /**
    * Returns the value of the field stored in the FormDataBinder.
    */
   public String getFieldValue(String field)
   {
      return (String)fields.get(field);
   }

   // Decodes an obfuscated string constant.
   private static String decodeString(String s)
   {
      char ac[] = s.toCharArray();
      int k = 0;
      do
      {
         char c = ac[k];
         switch( k % 5 )
         {
            case 0:
            c ^= 0x65;
            break;
            case 1:
            c ^= 0x68;
            break;
            case 2:
            c ^= 0xc;
            break;
            case 3:
            c ^= 0x10;
            break;
            default:
            c ^= 0x6d;
            break;
         }
         ac[k] = c;
         k++;
      }
      while( k < ac.length );
      return new String(ac);
   }
}
