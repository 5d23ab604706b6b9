/*
 * Renders option entries for a select tag from fixed value and label pairs, leaving out excluded
 * values and marking the selected ones. setExcludevalues fills excludedList, which renderOption
 * checks first. Selection comes from selectedValue and selectedTokens outside a grid, or from the
 * current grid cell when editMode is set. Markup fragments come from the private unscramble
 * helper.
 */
package com.melrinex.form;

import com.melrinex.base.Util;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

public abstract class PrecannedSelectBase extends SelectBase{

    protected String  excludeValues = null;
    /**
     * Filled by setExcludevalues and read by renderOption; it starts empty, so rendering works
     * when no exclusions are set.
     */
    protected ArrayList excludedList = new ArrayList();

    public PrecannedSelectBase() {
    }

    public PrecannedSelectBase(PrecannedSelectBase orig) {
        super(orig);
        this.excludeValues = orig.excludeValues;
        this.excludedList = orig.excludedList;
    }

    public void release() {

        super.release();
        excludeValues = null;
        if (excludedList != null) {
            excludedList.clear();
        }
    }

    public void setExcludevalues(String theVal) {

        excludeValues = theVal;
        // The raw string stays in excludeValues, while the parsed entries go into excludedList,
        // which is the only thing renderOption checks.
        Util.parseValues(excludedList, theVal,"");
    }

    protected String renderOption(String optionValue, String optionLabel) {

        boolean isSelected;
        if (Util.inArrayList(excludedList, optionValue))
        {
            return "";    // excluded values are not rendered
        }
        StringBuffer result = new StringBuffer(128);
        result.append(unscramble(""));
        // Outside a grid the match ignores case, so optionValue "b" is selected when selectedValue
        // is "B"; a null selectedValue selects nothing.
        if (this.editMode == null) {
            isSelected = null != this.selectedValue
                && (optionValue.equalsIgnoreCase(this.selectedValue) || Util.inArrayList(this.selectedTokens, optionValue));
        } else if (this.editMode.getGridContext().isSelected()) {
            String cellValue = this.editMode.getFormattedCellValue(this.editMode.getGridContext().getRowStyleClass(),
                    this.editMode.getGridContext().getRowNumber(), true);
            // For a multiple select the cell value is split into tokens and membership is tested;
            // otherwise the whole cell value must equal optionValue, ignoring case.
            isSelected = getMultiple()
                ? Util.inArrayList(Util.tokenizeToList(cellValue, ""), optionValue)
                : cellValue.equalsIgnoreCase(optionValue);
        } else {
            // In edit mode, a grid row that is not selected never preselects an option.
            isSelected = false;
        }
        if (isSelected) {
            result.append(unscramble(""));
        }
        result.append(unscramble(""));
        result.append(optionValue);
        result.append(unscramble(""));
        result.append(optionLabel);
        result.append(unscramble(""));
        return result.toString();
    }

    public int doStartTag() throws JspException{
        return super.doStartTag();
    }

    /**
     * Handle the end tag
     */
    public int doEndTag() throws JspException {
        return super.doEndTag();
    }

    // XORs each character with a repeating five-value key
    private static String unscramble(String input) {

        // Position i uses key entry i % 5, so index 6 uses the second value; since XOR undoes
        // itself, applying the method twice returns the input.
        char[] buf = input.toCharArray();

        for (int i=0; i < buf.length ; i++) {
            char c = buf[i];

            switch (i%5) {
            case 0 : {
                c = (char) (c ^ 99);
                break;
            }
            case 1 : {
                c = (char) (c ^ 89);
                break;
            }
            case 2 : {
                c = (char) (c ^ 109);
                break;
            }
            case 3 : {
                c = (char) (c ^ 123);
                break;
            }
            default : {
                c = (char) (c ^ 79);
                break;
            }
            }

            buf[i] = c;
        }

        return new String(buf);
    }

}
