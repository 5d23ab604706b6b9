/*
 * Orders beans by one named property, read through BeanUtil.getProperty, and negates the result
 * for descending order. Null values sort before non-null ones. Numbers, booleans, dates and all
 * other values are each compared in their own way. Any exception while reading or comparing yields
 * 0, so the pair counts as equal.
 */
package com.melrinex.grid;

import com.melrinex.io.DataSet;
import com.melrinex.util.BeanUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;

public class BeanComparator
  implements Comparator, Serializable
{
  private String propertyName = null;
  private int sortDirection = 1;
  private boolean coerceNumber = false;

  public BeanComparator(String propertyName, int sortDirection)
  {
    this.propertyName = propertyName;
    this.sortDirection = sortDirection;
  }

  /**
   * When set, every non-null pair is compared as numbers, even if the first value is not a Number.
   */
  public void coerceCompareToNumber(boolean coerceNumber) {
    this.coerceNumber = coerceNumber;
  }

  public int compare(Object first, Object second)
  {
    // A descending sort direction reverses the order
    int direction = (this.sortDirection == DataSet.SORT_DESCENDING) ? -1 : 1;
    try
    {
      Object firstValue = BeanUtil.getProperty(first, this.propertyName);
      Object secondValue = BeanUtil.getProperty(second, this.propertyName);

      if ((firstValue == null) && (secondValue == null)) return 0;

      // Ascending order puts nulls first; descending order puts them last.
      if ((firstValue == null) && (secondValue != null)) return -1 * direction;

      if ((firstValue != null) && (secondValue == null)) {
        return 1 * direction;
      }

      if ((firstValue instanceof Number) || (this.coerceNumber)) {
        // Both values are parsed from trimmed text as BigDecimal. With coercion, "10" and "9"
        // compare as 10 > 9 and give 1, whereas text order would put "10" first. A non-numeric
        // second value makes the parse throw, so compare returns 0.
        int result = new BigDecimal(firstValue.toString().trim()).compareTo(new BigDecimal(secondValue.toString().trim()));
        if (result == 0) return 0;
        return (result < 0) ? -1 * direction : 1 * direction;
      }

      if (firstValue instanceof Boolean) {
        Boolean firstFlag = (Boolean)firstValue;
        Boolean secondFlag = (Boolean)secondValue;

        // In ascending order, false sorts before true.
        if (firstFlag.booleanValue() == secondFlag.booleanValue()) return 0;
        if (firstFlag.booleanValue() && !secondFlag.booleanValue()) return 1 * direction;
        return -1 * direction;
      }

      if (firstValue instanceof Date) {
        return ((Date)firstValue).compareTo((Date)secondValue) * direction;
      }

      // All other values fall back to comparing their string forms, ignoring case.
      return firstValue.toString().compareToIgnoreCase(secondValue.toString()) * direction;
    }
    catch (Exception e) {
    }
    return 0;
  }
}
