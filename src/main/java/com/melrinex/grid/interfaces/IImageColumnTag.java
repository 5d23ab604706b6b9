package com.melrinex.grid.interfaces;

/**
 * Interface describing the methods each image column tag must implement.
 */
public interface IImageColumnTag extends IColumnTag {
    public String getUrl();

    public String getTarget();

    public String getImagealign();

    public String getImagealt();

    public String getImageborder();

    public String getImageheight();

    public String getImagehspace();

    public String getImagesrc();

    public String getImagevspace();

    public String getImagewidth();
}
