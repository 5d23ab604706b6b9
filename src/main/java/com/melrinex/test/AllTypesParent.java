package com.melrinex.test;

/**
 * Parent class of AllTypes.
 *
 */
public class AllTypesParent {

  private String parent = null;

  public AllTypesParent() {
    super();
  }

  /**
   * @return Returns the parent.
   */
  public String getParent() {
    return parent;
  }
  /**
   * @param parent The parent to set.
   */
  public void setParent(String parent) {
    this.parent = parent;
  }

}
