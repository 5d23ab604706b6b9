package com.melrinex.tabs;

import com.melrinex.form.ImgTag;

/**
* Implements a select tab image tag.
*/
public class TabImgOffTag extends ImgTag
{

    protected void attachToTab(TabTag tab, ImgTag img)
    {
        tab.setImageOff(img);
    }
}
