package com.melrinex.grid.interfaces;

/**
 * Interface describing methods a hyperlink column tag must implement.
 */
public interface IHyperlinkColumnTag extends IColumnTag {
    /**
	 * Gets the declared text for the href.
	 * @return the text of the href.
	 */
    public String getLinktext();
    
    /**
	 * Gets the url that will enable the action of this column.
	 * @return the url that will enable the action of this column.
	 */
    public String getUrl();
    
    /**
	 * Gets the new browser window target for the columna action.
	 * @return the new window target name.
	 */
    public String getTarget();

}
