/*
 * Keeps an ordered list of per-field metadata records for an HTML form, attaches validators to
 * them, and writes client-side validation script text for one widget at a time. Validators are
 * first collected by lowercased field name through addValidator. linkValidators then copies each
 * one onto the matching metadata records and empties that pending table, so it must run after the
 * addField and addValidator calls. renderValidation finds the widget's record by name and passes
 * it to a field writer or a radio-group writer, which join validator properties into script lines.
 * toString writes the map as a token sequence, and the protected String constructor reads tokens
 * in the same order.
 */
package com.melrinex.form;

import com.melrinex.base.BaseTag;
import com.melrinex.base.HTMLBase;
import com.melrinex.base.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 DataObject Field Map
 */
public class FieldMap {
    /**
     * Ordered FieldMetaData records; every lookup scans this list linearly and most stop at the
     * first name match, so a duplicate name hides later entries from those lookups.
     */
    private ArrayList metaDataList;
    /**
     * Validators waiting to be linked, keyed by lowercased field name; the first element of each
     * list fixes the widgetId of the others, and linkValidators empties the table.
     */
    private Hashtable validatorsByField;
    /**
     * Stays null unless it is passed to the constructor or parsed by the String constructor.
     */
    private Locale locale;

    public FieldMap() {
        metaDataList = new ArrayList();
        validatorsByField = new Hashtable();
        locale = null;
    }

    /** Creates a new instance of FieldMap with the specified locale */
    public FieldMap(java.util.Locale l) {
        // Chaining to this() first creates the two collections before the locale is set.
        this();
        this.locale = l;
    }

    protected int size() {
        return metaDataList.size();
    }

    protected java.util.Iterator metaDataIterator() {
        return metaDataList.iterator();
    }

    /**
     * Builds a fresh flattened list in metadata order; for example, fields with 2 and 1 linked
     * validators yield 3 items. Validators still pending in validatorsByField are not included.
     */
    protected java.util.Iterator validatorIterator() {
        ArrayList array = new ArrayList();
        for (FieldMetaData fmd : (ArrayList<FieldMetaData>)metaDataList) {
            java.util.Iterator it = fmd.validators.iterator();
            while (it.hasNext()) {
                array.add(it.next());
            }
        }
        return array.iterator();
    }
    /**
     * Add a field to this field map
     */
    protected void addField(HTMLBase widget, String dobjDataField, String name) {
        // Name and datafield come from the widget, while title receives dobjDataField and
        // description receives name; the new record starts enabled with no validators until
        // linkValidators runs.
        FieldMetaData fmd = new FieldMetaData();
        fmd.name = widget.getName();
        fmd.datafield = widget.getDatafield();
        fmd.title = dobjDataField;
        fmd.description = name;
        metaDataList.add(fmd);
    }

    /**
     * Same record shape as addField, for a radio group whose name and datafield come from the
     * group tag.
     */
    protected void addRadioField(RadioGroupTag widget,
            String dobjDataField,
            String name) {
        FieldMetaData fmd = new FieldMetaData();
        fmd.name = widget.getName();
        fmd.datafield = widget.getDatafield();
        fmd.title = dobjDataField;
        fmd.description = name;
        metaDataList.add(fmd);
    }

    /**
     * Returns an empty string when no record name matches the widget name ignoring case, or when
     * the widget is neither an HTMLBase nor a RadioGroupTag. HTMLBase is tested first, so it takes
     * precedence.
     */
    protected String renderValidation(String formPrefix,
            BaseTag widget,
            boolean isReadonly,
            boolean defaultValue) {
        FieldMetaData fmd = null;
        StringBuffer buff = new StringBuffer( 256 );
        java.util.Iterator firstIt = metaDataList.iterator();
        boolean found = false;
        while (firstIt.hasNext()) {
            fmd = (FieldMetaData)firstIt.next();
            if (fmd.name.equalsIgnoreCase( widget.getName() )) {
                found = true;
                break;
            }
        }
        // The flag is needed because fmd still holds the last scanned record when nothing matched.
        if (!found) return buff.toString();
        if (widget instanceof HTMLBase) {
            appendFieldValidation( buff, formPrefix, fmd,
                    (HTMLBase)widget, isReadonly, defaultValue );
        } else if (widget instanceof RadioGroupTag) {
            appendRadioValidation( buff, formPrefix, fmd,
                    (RadioGroupTag)widget, isReadonly, defaultValue );
        }
        return buff.toString();
    }

    /**
     * Writes, for each option value, one script line per validator, so the output grows as options
     * times validators; for example, 3 options and 2 validators give up to 6 lines, plus 3
     * default-value lines when requested. The option value joined to the group name forms a
     * per-option identifier.
     */
    private void appendRadioValidation(StringBuffer buff,
            String formPrefix,
            FieldMetaData fmd,
            RadioGroupTag widget,
            boolean isReadonly,
            boolean defaultValue) {
        ValueTag vTag;
        FieldValidator fVal;
        String type, err;
        // With no linked validators nothing is written, not even the default-value script.
        if (fmd.validators.size() == 0) return;
        for (int i = 0; i < widget.values.size(); i++) {
            vTag = (ValueTag)widget.values.get(i);
            for (int j = 0; j < fmd.validators.size(); j++) {
                fVal = (FieldValidator)fmd.validators.get(j);
                // err is the validator's regular expression after a Util.replace substitution; it
                // is escaped with Util.safeJSValue where it is appended.
                err = Util.replace( fVal.getRegularexpression()
                        , ""
                        , decodeText(""));
                // Validators of one particular type are skipped entirely for radio groups. A
                // second type, checked next, depends on a client-side validate routine.
                if (fVal.getType().equalsIgnoreCase(
                        decodeText(""))) continue;
                type = fVal.getType();
                if (type.equalsIgnoreCase(
                        decodeText(""))) {
                    // For that routine-based type, a null clientonvalidate skips the validator;
                    // the appended text reads getClientonvalidate directly rather than type.
                    type = fVal.getClientonvalidate();
                    if (type == null) continue;
                }
                buff.append( decodeText("")
                        + formPrefix
                        + ""
                        + formPrefix
                        + decodeText("")
                        + fVal.getId()
                        + decodeText("")
                        + fVal.widgetId
                        + decodeText("")
                        + vTag.getValue()
                        + widget.getName()
                        + decodeText("")
                        + widget.getName()
                        + decodeText("")
                        + decodeText("")
                        + Util.safeJSValue( fVal.getContentText() )
                        + decodeText("")
                        + fVal.resolveType()
                        + decodeText("")
                        + fVal.getClientonvalidate()
                        + decodeText("")
                        + fVal.getMinlength()
                        + ""
                        + Util.safeJSValue( err )
                        + decodeText("")
                        + fVal.getAlignment()
                        + decodeText("")
                        + safeOrEmpty( fVal.getTabName() )
                        + ','
                        + safeOrEmpty( fVal.getTabImageOnName() )
                        + ','
                        + safeOrEmpty( fVal.getTabImageOffName() )
                        + ""
                        + isReadonly
                        + decodeText("")
                        + BaseTag.LINE_SEP
                        );
            }
            // The default-value line is written once per option, after that option's validator
            // lines and regardless of how many validators there are.
            if (defaultValue) {
                // default-value script for this radio option
                buff.append( decodeText("")
                        + vTag.getValue()
                        + widget.getName()
                        + decodeText("")
                        + formPrefix
                        + decodeText("")
                        + vTag.getValue()
                        + widget.getName()
                        + decodeText("")
                        + BaseTag.LINE_SEP
                        );
            }
        }
    }
    
    
    /**
     * A null, empty or whitespace-only name gets a constant; any other name is escaped for
     * JavaScript. The three tab-related values are joined with commas through this helper.
     */
    private static String safeOrEmpty(String tabname) {
        return tabname != null && tabname.trim().length() != 0 ? Util.safeJSValue(tabname) : decodeText("");
    }

    /**
     * Writes one line per linked validator. The branch for the routine-based type matches the
     * general branch except that it leaves out the escaped regular expression text. Field name,
     * input type and unselected value are included in both branches.
     */
    private void appendFieldValidation(StringBuffer buff,
            String formPrefix,
            FieldMetaData fmd,
            HTMLBase widget,
            boolean isReadonly,
            boolean defaultValue) {
        FieldValidator fVal;
        String type, err, unselectedValue, inputType;
        if (fmd.validators.size() == 0) return;

        // unselectedValue is filled only for SelectBase widgets and inputType only for InputTag
        // widgets; for other widgets both stay empty.
        unselectedValue = "";
        if (widget instanceof SelectBase) {
            unselectedValue = ((SelectBase) widget).getUnselectedvalue();
        }
        
        // INPUT type
        inputType = "";
        if (widget instanceof InputTag) {
            inputType = ((InputTag) widget).getType();
        }
        for (int i = 0; i < fmd.validators.size(); i++) {
            fVal = (FieldValidator)fmd.validators.get(i);
            err = Util.replace( fVal.getRegularexpression()
                    , ""
                    , decodeText(""));
            type = fVal.getType();
            if (type.equalsIgnoreCase(
                    decodeText(""))) {
                // A routine-based validator without a clientonvalidate value produces no line at
                // all.
                type = fVal.getClientonvalidate();
                if (type == null) continue;
                buff.append( decodeText("")
                        + formPrefix
                        + ""
                        + formPrefix
                        + decodeText("")
                        + fVal.getId()
                        + decodeText("")
                        + fVal.widgetId
                        + decodeText("")
                        + fVal.getField()
                        + decodeText("")
                        + fVal.getField()
                        + decodeText("")
                        + inputType
                        + decodeText("")
                        + Util.safeJSValue( fVal.getContentText() )
                        + decodeText("")
                        + fVal.resolveType()
                        + decodeText("")
                        + unselectedValue
                        + decodeText("")
                        + fVal.getClientonvalidate()
                        + decodeText("")
                        + fVal.getMinlength()
                        + decodeText("")
                        + fVal.getAlignment()
                        + decodeText("")
                        + safeOrEmpty( fVal.getTabName() )
                        + ','
                        + safeOrEmpty( fVal.getTabImageOnName() )
                        + ','
                        + safeOrEmpty( fVal.getTabImageOffName() )
                        + ""
                        + isReadonly
                        + decodeText("")
                        + BaseTag.LINE_SEP 
                        );
            } else {
                buff.append( decodeText("")
                        + formPrefix
                        + ""
                        + formPrefix
                        + decodeText("")
                        + fVal.getId()
                        + decodeText("")
                        + fVal.widgetId
                        + decodeText("")
                        + fVal.getField()
                        + decodeText("")
                        + fVal.getField()
                        + decodeText("")
                        + inputType
                        + decodeText("")
                        + Util.safeJSValue( fVal.getContentText() )
                        + decodeText("")
                        + fVal.resolveType()
                        + decodeText("")
                        + unselectedValue
                        + decodeText("")
                        + fVal.getClientonvalidate()
                        + decodeText("")
                        + fVal.getMinlength()
                        + ""
                        + Util.safeJSValue( err )
                        + decodeText("")
                        + fVal.getAlignment()
                        + decodeText("")
                        + safeOrEmpty( fVal.getTabName() )
                        + ','
                        + safeOrEmpty( fVal.getTabImageOnName() )
                        + ','
                        + safeOrEmpty( fVal.getTabImageOffName() )
                        + ""
                        + isReadonly
                        + decodeText("")
                        + BaseTag.LINE_SEP 
                        );
            }
        }
        // The early return above guarantees at least one validator, so index 0 exists; the
        // default-value script uses the first validator's field name.
        FieldValidator fvalid = (FieldValidator)fmd.validators.get(0);
        if (defaultValue) {
            // default-value script for the field
            buff.append( decodeText("")
                    + fvalid.getField()
                    + decodeText("")
                    + formPrefix
                    + decodeText("")
                    + fvalid.getField()
                    + decodeText("")
                    + BaseTag.LINE_SEP 
                    );
        }
    }

    /**
     * True only when the first record whose datafield equals the argument exactly (case-sensitive)
     * has at least one linked validator; later records with the same datafield are never
     * consulted.
     */
    protected boolean hasDatafield(String dataField) {
        java.util.Iterator it = metaDataList.iterator();
        while (it.hasNext()) {
            FieldMetaData fmd = (FieldMetaData)it.next();
            if (fmd.datafield != null && fmd.datafield.equals( dataField )) {
                return fmd.validators.size() > 0;
            }
        }
        return false;
    }

    /**
     * Matches names case-sensitively, unlike renderValidation and linkValidators, which ignore
     * case; a known name with no validators reports false.
     */
    protected boolean hasField(String name) {
        java.util.Iterator it = metaDataList.iterator();
        while (it.hasNext()) {
            FieldMetaData fmd = (FieldMetaData)it.next();
            if (fmd.name != null && fmd.name.equals( name )) {
                return fmd.validators.size() > 0;
            }
        }
        return false;
    }

    /**
     * An unknown name reports false, the same answer as a disabled field.
     */
    protected boolean isEnabled(String name) {
        java.util.Iterator it = metaDataList.iterator();
        while (it.hasNext()) {
            FieldMetaData fmd = (FieldMetaData)it.next();
            if (fmd.name != null && fmd.name.equals( name )) {
                return fmd.enabled;
            }
        }
        return false;
    }

    /**
     * Only the first record with that name is changed; an unknown name is a no-op, and no method
     * here sets enabled back to true.
     */
    protected void disableField(String name) {
        java.util.Iterator it = metaDataList.iterator();
        while (it.hasNext()) {
            FieldMetaData fmd = (FieldMetaData)it.next();
            if (fmd.name != null && fmd.name.equals( name )) {
                fmd.enabled = false;
                return;
            }
        }
    }

    /**
     * An unknown name is ignored silently; the value is kept on the record, not on the widget.
     */
    protected void setFieldValue(String name, String value) {
        java.util.Iterator it = metaDataList.iterator();
        while (it.hasNext()) {
            FieldMetaData fmd = (FieldMetaData)it.next();
            if (fmd.name != null && fmd.name.equals( name )) {
                fmd.value = value;
                return;
            }
        }
    }

    /**
     * Returns null both for an unknown name and for a known field whose value was never set.
     */
    protected String getFieldValue(String name) {
        String fieldValue = null;
        java.util.Iterator it = metaDataList.iterator();
        while (it.hasNext()) {
            FieldMetaData fmd = (FieldMetaData)it.next();
            if (fmd.name != null && fmd.name.equals(name)) {
                fieldValue = fmd.value;
                break;
            }
        }
        return fieldValue;
    }

    /**
     * Keys are lowercased, so fields "Email" and "email" share one list. The first validator's
     * widgetId is its own id, and later ones inherit it; for example, ids v1 then v2 for Email
     * both get widgetId v1.
     */
    protected void addValidator(FieldValidator fval) {
        ArrayList array = (ArrayList)validatorsByField.get(
                fval.getField().toLowerCase());
        if (array == null) {
            array = new ArrayList();
            array.add( fval );
            // first id should equal widget id
            fval.widgetId = fval.getId();
            validatorsByField.put( fval.getField().toLowerCase(), array );
            return;
        }
        FieldValidator firstValidator = (FieldValidator)array.get(0);
        fval.widgetId = firstValidator.widgetId;
        array.add( fval );
    }

    /**
     * Adds each pending validator to every record whose name equals its field ignoring case, so
     * duplicate names share the same validator object. Within a record, order follows addValidator
     * order for that key. If a validator matches no record, the exception leaves earlier links in
     * place and the table uncleared.
     */
    protected void linkValidators() throws Exception {
        Enumeration keys = validatorsByField.keys();

        if (keys != null) {
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                ArrayList avList = (ArrayList)validatorsByField.get( key );
                java.util.Iterator valIt = avList.iterator();
                while (valIt.hasNext()) {
                    FieldValidator fval = (FieldValidator)valIt.next();
                    boolean found = false;
                    java.util.Iterator it = metaDataList.iterator();
                    while (it.hasNext()) {
                        FieldMetaData fmd = (FieldMetaData)it.next();
                        if (fval.getField().equalsIgnoreCase( fmd.name )) {
                            fmd.validators.add( fval );
                            found = true;
                        }
                    }
                    if (!found) {
                        throw new Exception(
                                decodeText("") + fval.getId() + decodeText("") + fval.getField() + decodeText("")
                        );
                    }
                }
            }
        }
        // Once cleared, a second call links nothing, so repeated calls add no duplicates.
        validatorsByField.clear();
    }

    /**
     * A null or blank argument gives an empty map with a null locale. The tokens are: count,
     * locale, then for each field its name, title, description, datafield and validator count,
     * followed by five tokens per validator (id, type, serveronvalidate, minlength, regular
     * expression). For example, one field with two validators uses 2 + 5 + 10 = 17 tokens.
     */
    protected FieldMap(String encoded) {
        metaDataList = new ArrayList();
        validatorsByField = new Hashtable();
        locale = null;

        if (encoded == null) return;
        if (encoded.trim().length() == 0) return;

        try {
            // the first character is the separator of the encoded map
            String separator = "" + encoded.charAt( 0 );
            String[] array = Util.splitText( encoded.substring( 1 ), separator );
            // A zero or unparsable count stops here with no fields and a null locale; otherwise
            // the count does not bound the loop, which runs until the tokens are used up.
            int len = Util.parseInt( array[0], 0 );
            if (len == 0) return;
            // A missing locale token, or one that does not split into exactly two parts, falls
            // back to Locale.US.
            if (array[1] == null || array[1].length() == 0) {
                this.locale = Locale.US;
            } else {
                String[] localeParts = Util.splitText( array[1], "" );
                if (localeParts.length == 2) {
                    this.locale = new Locale( localeParts[0], localeParts[1]);
                } else {
                    this.locale = Locale.US;
                }
            }
            int offset = 2;
            boolean lastField = false;
            FieldValidator validator;
            
            while (!lastField) {
                FieldMetaData fmd = new FieldMetaData();
                fmd.locale = this.locale;
                fmd.name = array[offset++];
                fmd.title = array[offset++];
                fmd.description = array[offset++];
                fmd.datafield = array[offset++];
                // validators
                int nValidators = Util.parseInt( array[offset++], 0 );
                String widgetId = null;
                // The first validator of each field supplies the widgetId for all of that field's
                // validators, mirroring addValidator.
                for (int i=1; i<=nValidators; i++) {                            
                    validator = new FieldValidator();
                    validator.setId( array[offset++] );
                    // first validator for the widget specifies the widget id
                    if (i == 1) widgetId = validator.getId();
                    validator.widgetId = widgetId;
                    validator.setType( array[offset++] );
                    validator.setServeronvalidate( array[offset++] );
                    validator.setMinlength( array[offset++] );
                    validator.setRegularexpression( array[offset++] );
                    fmd.validators.add( validator );
                }
                metaDataList.add( fmd );
                // Parsing ends when offset reaches the token count. A truncated trailing field
                // throws before it is added, and the catch blocks below keep the fields completed
                // so far.
                lastField = !(offset < array.length);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Only records with at least one validator are written, and count reflects only those, so
     * unvalidated fields drop out. The count and locale header is inserted at the front after the
     * loop because the count is known only then; an unset locale prints as null.
     */
    public String toString() {
        String sep = "";
        StringBuffer buff = new StringBuffer( 100 );
        int count = 0;
        java.util.Iterator fmdIt = metaDataList.iterator();
        while (fmdIt.hasNext()) {
            FieldMetaData fmd = (FieldMetaData)fmdIt.next();
            java.util.Iterator fvIt = fmd.validators.iterator();
            if (!fvIt.hasNext()) continue;
            count++;
            buff.append( sep + fmd.name + sep + fmd.title + sep + fmd.description );
            buff.append( sep + fmd.datafield + sep + fmd.validators.size() );
            while (fvIt.hasNext()) {
                FieldValidator fval = (FieldValidator)fvIt.next();
                buff.append( sep + fval.getId() + sep + fval.getType() + sep + fval.getServeronvalidate()
                        + sep + fval.getMinlength() + sep + fval.getRegularexpression() );
            }
        }
        buff.insert( 0, sep + count + sep + this.locale );
        return buff.toString();
    }

    /**
     * Compares names exactly. The first master validator within a record wins, but the outer loop
     * keeps going, so a later record with the same name overrides it; returns null when no record
     * has a master.
     */
    public FieldValidator getMasterValidator(String name) {
        FieldValidator match = null;
        java.util.Iterator it = metaDataList.iterator();
        while (it.hasNext()) { // For each metadata
            FieldMetaData fmd = (FieldMetaData)it.next();
            if (fmd.name.equals(name)) {
                java.util.Iterator fvIt = fmd.validators.iterator();
                while (fvIt.hasNext()) {
                    FieldValidator fval = (FieldValidator)fvIt.next();
                    if (fval.isMaster()) {
                        match = fval;
                        break;
                    }
                }
            }
        }
        return match;
    }

    /**
     * The break exits only the inner loop, so when several records hold the same id, the last one
     * scanned wins; returns null when the id is absent.
     */
    public FieldValidator getValidator(String id) {
        FieldValidator match = null;
        java.util.Iterator it = metaDataList.iterator();
        while (it.hasNext()) { // For each metadata
            FieldMetaData fmd = (FieldMetaData)it.next();
            java.util.Iterator fvIt = fmd.validators.iterator();
            while (fvIt.hasNext()) {
                FieldValidator fval = (FieldValidator)fvIt.next();
                if (fval.getId().equals(id)) {
                    match = fval;
                    break;
                }
            }
        }
        return match;
    }

    /**
     * Position i uses key slot i % 5; for example, the sixth character (i = 5) reuses the first
     * slot. The result is a new string, since toCharArray copies.
     */
    private static String decodeText(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        // XOR each character with a repeating five-value key
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);

        return new String(chars);
    }

    /**
     * Holds data properties of the corresponding field in an HTML FORM
     */
    public class FieldMetaData {
        /**
         * Set only by the String constructor; records created through addField or addRadioField
         * keep it null.
         */
        protected Locale locale;
        protected String name;
        protected String datafield;
        protected String title;
        protected String description;
        /**
         * Filled by linkValidators or the String constructor, in matching order; the renderers and
         * the has* checks all read its size.
         */
        protected ArrayList validators;
        /**
         * Starts true, and disableField can only turn it to false.
         */
        protected boolean enabled;
        /**
         * Holds whatever setFieldValue stored; it is not filled from the widget.
         */
        protected String value;

        public FieldMetaData() {
            this.locale = null;
            this.name = null;
            this.datafield = null;
            this.title = null;
            this.description = null;
            this.validators = new ArrayList();
            this.enabled = true;
            this.value = null;
        }
    }
}
