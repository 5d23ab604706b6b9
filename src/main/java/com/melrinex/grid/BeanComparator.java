package com.melrinex.grid;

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

  public BeanComparator(String paramString, int paramInt)
  {
    this.propertyName = paramString;
    this.sortDirection = paramInt;
  }

  public void coerceCompareToNumber(boolean paramBoolean) {
    this.coerceNumber = paramBoolean;
  }

  public int compare(Object paramObject1, Object paramObject2)
  {
    // A sort direction of 2 reverses the order
    int i = (this.sortDirection == 2) ? -1 : 1;
    try
    {
      Object localObject1 = BeanUtil.getProperty(paramObject1, this.propertyName);
      Object localObject2 = BeanUtil.getProperty(paramObject2, this.propertyName);

      if ((localObject1 == null) && (localObject2 == null)) return 0;

      if ((localObject1 == null) && (localObject2 != null)) return -1 * i;

      if ((localObject1 != null) && (localObject2 == null)) {
        return 1 * i;
      }

      if ((localObject1 instanceof Number) || (this.coerceNumber)) {
        int j = new BigDecimal(localObject1.toString().trim()).compareTo(new BigDecimal(localObject2.toString().trim()));
        if (j == 0) return 0;
        return (j < 0) ? -1 * i : 1 * i;
      }

      if (localObject1 instanceof Boolean) {
        Boolean localBoolean1 = (Boolean)localObject1;
        Boolean localBoolean2 = (Boolean)localObject2;

        if (localBoolean1.booleanValue() == localBoolean2.booleanValue()) return 0;
        if (localBoolean1.booleanValue() && !localBoolean2.booleanValue()) return 1 * i;
        return -1 * i;
      }

      if (localObject1 instanceof Date) {
        return ((Date)localObject1).compareTo((Date)localObject2) * i;
      }

      int k = localObject1.toString().compareToIgnoreCase(localObject2.toString()) * i;
      return k;
    }
    catch (Exception localException) {
    }
    return 0;
  }
}
