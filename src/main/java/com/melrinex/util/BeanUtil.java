package com.melrinex.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bean Utility.
 *
 */
public final class BeanUtil
{
    //-------------------------------------------------------------------------
    // Constant Definition Section
    //-------------------------------------------------------------------------
    /** Property separator character: */
    private static final char PROPERTY_SEPARATOR = '.';

    //-------------------------------------------------------------------------
    // Member Property Definition Section
    //-------------------------------------------------------------------------
    /** Property descriptor cache: */
    private static final ConcurrentHashMap descriptorCache = new ConcurrentHashMap();

    //-------------------------------------------------------------------------
    // Method Definition Section
    //-------------------------------------------------------------------------
    /**
     * Determine if it is a simple property type.
     *
     * @param type  The type to test.
     * @return  True if it is a simple property type; otherwise, false.
     */
    public static boolean isSimpleProperty(Class type)
    {
        if (type == null)
            return false;
        if (type.isPrimitive()
            || type.getName().equalsIgnoreCase(decodeString(""))
            || type.getName().equalsIgnoreCase(decodeString(""))
            || type.getName().equalsIgnoreCase(decodeString(""))
            || type.getName().equalsIgnoreCase(decodeString(""))
            || type.getName().equalsIgnoreCase(decodeString(""))
            || type.getName().equalsIgnoreCase(decodeString(""))
            || type.getName().equalsIgnoreCase(decodeString(""))
            || type.getName().equalsIgnoreCase(decodeString(""))
            || type.getName().equalsIgnoreCase(decodeString(""))
            || type.getName().equalsIgnoreCase(decodeString(""))) {
            return true;
        }
        
        return false;
    }

    /**
     * Retrieve a property upon the given reference.
     *
     * @param  reference  The reference bean.
     * @param  name  The property name.
     */
    public static Object getProperty(Object reference, String name)
        throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
    {
        return getProperty(reference, null, null, name);
    }

    /**
     * Retrieve a property upon the given reference.
     *
     * @param  reference  The reference bean.
     * @param  type  The bean type.
     * @param  className  The bean class name.
     * @param  name  The property name.
     */
    public static Object getProperty(Object reference, Class type, String className, String name)
        throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
    {
        if (reference == null)
            throw new IllegalArgumentException(decodeString(""));
        if (name == null)
            throw new IllegalArgumentException(decodeString(""));

        String propertyName = name;
        Object bean = reference;
        while (true)
        {
            int x = propertyName.indexOf(PROPERTY_SEPARATOR);
            if (x < 0)
                break;
            bean = readProperty(bean, type, className, propertyName.substring(0, x));
            if (bean == null)
                throw new IllegalArgumentException(decodeString("")+ propertyName.substring(0, x) + "");
            propertyName = propertyName.substring(x + 1);
            type = null;
            className = null;
        }

        return readProperty(bean, type, className, propertyName);
    }

    /**
     * Retrieve a property upon the given bean.
     *
     * @param  bean  The given bean.
     * @param  name  The property name.
     */
    private static Object readProperty(Object bean, Class type, String className, String name)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        if (bean == null)
            throw new IllegalArgumentException(decodeString(""));
        if (name == null)
            throw new IllegalArgumentException(decodeString(""));
        if (name.indexOf(PROPERTY_SEPARATOR) >= 0)
            throw new IllegalArgumentException(decodeString(""));

        PropertyDescriptor descriptor = getPropertyDescriptor(bean, type, className, name);
        if ((descriptor == null) && Character.isUpperCase(name.charAt(0)))
        {
            // perhaps the name was initial capped - try decapitalizing.
            StringBuffer sb = new StringBuffer();
            sb.append(name.charAt(0));
            descriptor = getPropertyDescriptor(bean, type, className, sb.toString().toLowerCase() + name.substring(1));
        }
        if (descriptor == null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(decodeString(""));
            sb.append(name);
            sb.append("");
            throw new NoSuchMethodException(sb.toString());
        }

        Method m = getReadMethod(descriptor);
        if (m == null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(decodeString(""));
            sb.append(name);
            sb.append(decodeString(""));
            throw new NoSuchMethodException(sb.toString());
        }

        return m.invoke(bean);
    }

    /**
     * Retrieve a matching property descriptor for the given reference.
     *
     * @param  reference  The reference bean.
     * @param  name  The property name.
     * @return  The matching property descriptor, otherwise null if none is matched.
     */
    public static PropertyDescriptor getPropertyDescriptor(Object reference, String name)
    {
        return getPropertyDescriptor(reference, null, null, name);
    }

    /**
     * Retrieve a matching property descriptor for the given reference.
     *
     * @param  reference  The reference bean.
     * @param  type  The bean type.
     * @param  className  The bean class name.
     * @param  name  The property name.
     * @return  The matching property descriptor, otherwise null if none is matched.
     */
    public static PropertyDescriptor getPropertyDescriptor(Object reference, Class type, String className, String name)
    {
        if (reference == null)
            throw new IllegalArgumentException(decodeString(""));
        if (name == null)
            throw new IllegalArgumentException(decodeString(""));
        PropertyDescriptor[] descriptors = getPropertyDescriptors(reference, type, className);
        if (descriptors == null)
            return null;
        for (int x = 0; x < descriptors.length; x++)
        {
            if (name.equals(descriptors[x].getName()))
                return descriptors[x];
        }
        
        return null;
    }

    /**
     * Retrieve all contained property descriptors for the reference.
     *
     * @param  reference  The reference bean.
     * @return  All contained property descriptors for the reference.
     */
    public static PropertyDescriptor[] getPropertyDescriptors(Object reference)
    {
        return getPropertyDescriptors(reference, null, null);
    }

    /**
     * Retrieve all contained property descriptors for the reference.
     *
     * @param  reference  The reference bean.
     * @param  type  The bean type.
     * @param  className  The bean class name.
     * @return  All contained property descriptors for the reference.
     */
    public static PropertyDescriptor[] getPropertyDescriptors(Object reference, Class type, String className)
    {
        if (reference == null)
            throw new IllegalArgumentException(decodeString(""));

        if (type == null)
            type = reference.getClass();
        if (className == null)
            className = type.getName();

        PropertyDescriptor[] descriptors = null;
        descriptors = (PropertyDescriptor[])descriptorCache.get(className);
        if (descriptors != null)
            return descriptors;

        BeanInfo info = null;
        try
        {
            info = Introspector.getBeanInfo(type);
        }
        catch (IntrospectionException ex)
        {
            return new PropertyDescriptor[0];
        }
    
        descriptors = info.getPropertyDescriptors();
        if (descriptors == null)
            descriptors = new PropertyDescriptor[0];

        descriptorCache.put(className, descriptors);
        return descriptors;
    }

    /**
     * Retrieve the correct accessible read method.
     *
     * @param  descriptor  The property descriptor.
     * @return  The read method.
     */
    public static Method getReadMethod(PropertyDescriptor descriptor)
    {
        return getAccessibleMethod(descriptor.getReadMethod());
    }

    /**
     * Retrieve the correct accessible public method.
     *
     * @param  method  The method being accessed.
     * @return  The public method.
     */
    private static Method getAccessibleMethod(Method method)
    {
        if (method == null)
            return null;
        if (!Modifier.isPublic(method.getModifiers()))
            return null;
        Class clazz = method.getDeclaringClass();
        if (Modifier.isPublic(clazz.getModifiers()))
            return method;

        return findInterfaceMethod(clazz, method.getName(), method.getParameterTypes());
    }

    /**
     * Attempt to find a public interface method.
     *
     * @param  clazz  The class being invoked.
     * @param  name  The method name.
     * @param  params  The method parameter types.
     * @return  The found interface method.
     */
    private static Method findInterfaceMethod(
        Class clazz,
        String name,
        Class[] params
    )
    {
        Method method = null;
        Class[] classes = clazz.getInterfaces();
        for (int x = 0; x < classes.length; x++)
        {
            // non-public interfaces are skipped, including their super interfaces.
            if (!Modifier.isPublic(classes[x].getModifiers()))
                continue;
            try
            {
                method = classes[x].getDeclaredMethod(name, params);
            }
            catch (NoSuchMethodException ex) {}
        
            if (method != null)
                break;
            method = findInterfaceMethod(classes[x], name, params);
            if (method != null)
                break;
        }

        return method;
    }

    /**
     * Decode an encoded string.
     *
     * @param  text  The encoded text.
     * @return  The decoded text.
     */
    private static String decodeString(String text)
    {
        char[] s = text.toCharArray();
        for (int i = 0, m = s.length; i < m || m == 0; i++)
        {
            switch (i % 5)
            {
                case 0: s[i] ^= 'j'; break;
                case 1: s[i] ^= 'w'; break;
                case 2: s[i] ^= '4'; break;
                case 3: s[i] ^= 27 ;; break;
                default: s[i] ^= 'H';
            }
        }

        return new String(s);
    }
}
