package com.melrinex.tabs.interfaces;

import com.melrinex.base.interfaces.ICommandEventArgs;

/**
 * Interface for the arguments that are passed on a tab click.
 */
public interface ITabContainerCommandEventArgs extends ICommandEventArgs {

  /**
   * The select command name.
   */
  public static final String COMMAND_SELECT="";

  /**
   * Is this an select event that we are raising.
   * @return True if this is a select event on a tab, false otherwise.
   */
  public boolean isSelectCommand();

  /**
   * Get accessor for the container name.
   * @return The container name.
   */
  public String getTabContainerName();

  /**
   * Get accessor for the Selected Tab name.
   * @return The Selected Tab name.
   */
  public String getSelectedTabName();

}
