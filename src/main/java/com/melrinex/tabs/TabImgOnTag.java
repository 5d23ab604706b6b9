package com.melrinex.tabs;

import com.melrinex.form.ImgTag;

/**
* Implements a select tab image tag.
*/
public class TabImgOnTag extends ImgTag
{

    protected void attachToTab(TabTag tab, ImgTag img)
    {
        tab.setImageOn(img);
    }

}
