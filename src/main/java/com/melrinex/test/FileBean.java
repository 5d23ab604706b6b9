/*
 * Wraps a java.io.File so its getters delegate to it, and orders wrappers by name with case
 * ignored.
 */
package com.melrinex.test;

import java.io.File;
import java.util.Date;

public class FileBean implements java.lang.Comparable
{
  private File file = null;

  public FileBean(File file) {
    this.file = file;
  }

  public long getLength() {
    return file.length();
  }

  public Date getLastModified() {
    long lastModified = file.lastModified();
    Date lastModifiedDate = new java.util.Date();
    lastModifiedDate.setTime(lastModified);
    return lastModifiedDate;
  }

  public String getAbsolutePath() {
    return file.getAbsolutePath();
  }

  public String getName() {
    return file.getName();
  }

  public String getParent() {
    return file.getParent();
  }

  public String getPath() {
    return file.getPath();
  }

  public int compareTo(Object anotherFileBean) {
    FileBean otherFileBean = (FileBean)anotherFileBean;
    int compareResult = 0;

    try {
      // Compares the other name to this one, so sorting is descending by name: for this "a" and
      // other "b" the result is positive; an exception inside the try, such as one from a null
      // file, yields 0.
      compareResult = otherFileBean.getName().compareToIgnoreCase(this.getName());
    } catch(Exception e) {
    }
    return compareResult;
  }
}
