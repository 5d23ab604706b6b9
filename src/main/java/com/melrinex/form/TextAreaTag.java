package com.melrinex.form;

import com.melrinex.base.DotJError;
import com.melrinex.base.HTMLBase;
import com.melrinex.base.Util;
import com.melrinex.exception.RequiredAttributeException;
import com.melrinex.grid.EditModeTag;
import com.melrinex.grid.GridCommandEventArgs;
import com.melrinex.util.BeanUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.TagSupport;

/**
    The text area tag is very similar to the text tag. It provides
    the option to display multiple lines of text. Unlike other tags,
    the initial text should be defined as the body of the tag.
*/

public class TextAreaTag extends HTMLBase {
        private Object      bean        = null;
        private int         maxlength   = -1;
private boolean maxlengthSet = false;
        private String      value       = null;


protected String label =null;

static Class editModeTagClass;

        /**
         */
        public TextAreaTag() {
        }

        public TextAreaTag( TextAreaTag source ) {
            super( source );
            bean = source.bean;
            maxlength = source.maxlength;
maxlengthSet = source.maxlengthSet;
            value = source.value;
            label = source.label;
        }

        /**
         */

        public void release() {
            super.release();
            bean        = null;
            maxlength   = -1;
maxlengthSet =false;
            value       = null;
            label = null;
        }

        ////////////////////////////////////////////////////////////////////////////////
        //////////////////////       Attribute Setters/Getters      //////////////////////
        ////////////////////////////////////////////////////////////////////////////////

        /**
            @param  bean    The bean that supplies the field's value
         */
        public void setBean( Object bean) {
            this.bean = bean;
        }

        /**
            @see    #setMaxlength( int )
         */
        protected int getMaxlength() {
            return maxlength;
        }

        /**
            Sets the maximum length (number of characters) for this
            text area.
            <dl>
                <dt>Java Name</dt>
                <dd><b>maxlength</b></dd>
                <dt>Type</dt>
                <dd>int</dd>
                <dt>Required</dt>
                <dd>No</dd>
                <dt>Default Value</dt>
                <dd>-1 (unlimited length)</dd>
            </dl>

            @see    #getMaxlength
         */
        public void setMaxlength( String value ) {
maxlengthSet =true;
            maxlength = Util.parseInt( value, -1 );
        }

        /**
            @see    #setMaxlength( String )
         */
        public void setMaxlength( int value ) {
maxlengthSet =true;
            maxlength = (value > 0 ? value : -1);
        }

        /**
            Sets the number of rows for the text area tag.
            <dl>
                <dt>Java Name</dt>
                <dd><b>rows</b></dd>
                <dt>Type</dt>
                <dd>String</dd>
                <dt>Required</dt>
                <dd>No</dd>
                <dt>Default Value</dt>
                <dd>None</dd>
            </dl>
         */
        public void setRows(String value) {
            storeAttribute( decode(""), value );
        }

        /**
            @see    #setRows(String)
         */
        public void setRows(int value) {
            storeAttribute( decode(""), ""+value );
        }

        /**
            Sets the number of columns for the text area tag.
            <dl>
                <dt>Java Name</dt>
                <dd><b>cols</b></dd>
                <dt>Type</dt>
                <dd>String</dd>
                <dt>Required</dt>
                <dd>No</dd>
                <dt>Default Value</dt>
                <dd>None</dd>
            </dl>
         */
        public void setCols(String value) {
            storeAttribute( decode(""), value );
        }

        /**
            @see    #setCols(String)
         */
        public void setCols(int value) {
            storeAttribute( decode(""), ""+value );
        }

        /**
            Sets whether or not the text area tag is disabled.
            <dl>
                <dt>Java Name</dt>
                <dd><b>disabled</b></dd>
                <dt>Type</dt>
                <dd>boolean (or String)</dd>
                <dt>Required</dt>
                <dd>No</dd>
            </dl>
         */
        public void setDisabled(String value) {
            storeAttribute( decode(""), value );
        }

        /**
            @see    #setDisabled(String)
         */
        public void setDisabled(boolean disabled) {
            storeAttribute( decode(""), ""+disabled );
        }

        /**
            Sets whether or not the text area tag is read-only.
            <dl>
                <dt>Java Name</dt>
                <dd><b>readonly</b></dd>
                <dt>Type</dt>
                <dd>boolean (or String)</dd>
                <dt>Required</dt>
                <dd>No</dd>
            </dl>
         */
        public void setReadonly(String value) {
            storeAttribute( decode(""), value );
        }

        /**
            @see    #setReadonly(String)
         */
        public void setReadonly(boolean readonly) {
            storeAttribute( decode(""), ""+readonly );
        }

        /**
            Sets the HTML tabindex attribute for this form field.
            <dl>
                <dt>Java Name</dt>
                <dd><b>tabindex</b></dd>
                <dt>Type</dt>
                <dd>String</dd>
                <dt>Required</dt>
                <dd>No</dd>
                <dt>Default Value</dt>
                <dd>None</dd>
            </dl>
         */
        public void setTabindex(String value) {
            storeAttribute( decode(""), value );
        }

        /**
            Sets the tooltip that will show up when the cursor is placed over
            this form field.
            <dl>
                <dt>Java Name</dt>
                <dd><b>tooltip</b></dd>
                <dt>Type</dt>
                <dd>String</dd>
                <dt>Required</dt>
                <dd>No</dd>
                <dt>Default Value</dt>
                <dd>None</dd>
            </dl>
         */
        public void setTooltip(String value) {
            storeAttribute( decode(""), Util.replace( value, "", decode("") ), false );
        }

        /**
            @see    #setTooltip
         */
        public String getTooltip() {
            return getAttr( decode("") );
        }

        /**
            Sets the tooltip alignment for this form field. If it is not
            set, the application setting is used instead.
            <dl>
                <dt>Java Name</dt>
                <dd><b>tooltipalignment</b></dd>
                <dt>Type</dt>
                <dd>String</dd>
                <dt>Required</dt>
                <dd>No</dd>
                <dt>Default Value</dt>
                <dd>None</dd>
            </dl>
         */
        public void setTooltipalignment(String value) {
            storeAttribute( decode(""), value, false );
        }

        /**
            @see    #setTooltipalignment
            @return The tooltip alignment for this form field. This setting
                    will be determined in the following way:<br>
                    1. If the tooltipalignment attribute for this form field
                    exists, its value will be returned.<br>
                    2. Otherwise the application setting will be returned.
         */
        public String getTooltipalignment() {
            String attr = getAttr( decode("") );
            if (attr.equals("")) {
                    attr = getSetting( decode(""), decode("") );
            }
                return attr;
        }

        /**
            Sets the tooltipstyle property for this form field. If it is not
            set, the application setting is used instead.
            <dl>
                <dt>Java Name</dt>
                <dd><b>tooltipstyle</b></dd>
                <dt>Type</dt>
                <dd>String</dd>
                <dt>Required</dt>
                <dd>No</dd>
                <dt>Default Value</dt>
                <dd>None</dd>
            </dl>
         */
        public void setTooltipstyle(String value) {
            storeAttribute( decode(""), value, false );
        }

        /**
            @see    #setTooltipstyle
            @return The tooltipstyle for this form field. This setting
                    will be determined in the following way:<br>
                    1. If the tooltipstyle attribute for this form field
                    exists, its value will be returned.<br>
                    2. Otherwise the application setting will be returned.
         */
        public String getTooltipstyle() {
            String attr = getAttr( decode("") );
            if (attr.equals("")) {
                    attr = getSetting( decode(""), decode("") );
            }
                return attr;
        }

        /**
            Sets the accesskey property for this form field.
            <dl>
                <dt>Java Name</dt>
                <dd><b>Accesskey</b></dd>
                <dt>Type</dt>
                <dd>String</dd>
                <dt>Required</dt>
                <dd>No</dd>
                <dt>Default Value</dt>
                <dd>None</dd>
            </dl>
         */
        public void setAccesskey(String value) {
            storeAttribute( decode(""), value );
        }

        /**
            Sets a snippet of JavaScript that will be executed when this field
            receives focus.
            <dl>
                <dt>Java Name</dt>
                <dd><b>onfocus</b></dd>
                <dt>Type</dt>
                <dd>String</dd>
                <dt>Required</dt>
                <dd>No</dd>
                <dt>Default Value</dt>
                <dd>None</dd>
            </dl>
        */
        public void setOnfocus(String value) {
            storeAttribute( decode(""), value );
        }

        /**
            Sets a snippet of JavaScript that will be executed when this field
            loses focus.
            <dl>
                <dt>Java Name</dt>
                <dd><b>onblur</b></dd>
                <dt>Type</dt>
                <dd>String</dd>
                <dt>Required</dt>
                <dd>No</dd>
                <dt>Default Value</dt>
                <dd>None</dd>
            </dl>
        */
        public void setOnblur(String value) {
            storeAttribute( decode(""), value );
        }

        /**
            Sets a snippet of JavaScript that will be executed when this field
            is selected.
            <dl>
                <dt>Java Name</dt>
                <dd><b>onselect</b></dd>
                <dt>Type</dt>
                <dd>String</dd>
                <dt>Required</dt>
                <dd>No</dd>
                <dt>Default Value</dt>
                <dd>None</dd>
            </dl>
        */
        public void setOnselect(String value) {
            storeAttribute( decode(""), value );
        }

        /**
            Sets a snippet of JavaScript that will be executed when this field changes.
            <dl>
                <dt>Java Name</dt>
                <dd><b>onchange</b></dd>
                <dt>Type</dt>
                <dd>String</dd>
                <dt>Required</dt>
                <dd>No</dd>
                <dt>Default Value</dt>
                <dd>None</dd>
            </dl>
        */
        public void setOnchange(String value) {
            storeAttribute( decode(""), value );
        }

    ///////////////////////////////// BodyTag: start
        public int doAfterBody() throws JspException {
            value = "";
            BodyContent bodyContent = getBodyContent();
            if( getBodyContent() != null ) {
                value = bodyContent.getString();
            }

            return SKIP_BODY;
        }

        /**
         */
        public int doEndTag() throws JspException {
                if (!checkLicense()) {
                        return EVAL_PAGE;
                }

            if( getName() == null || getName().length() == 0 ) {
                // The name is required: release anything that we have and throw an exception
                release();
                DotJError dje = new DotJError( decode(""), this );
                throw new RequiredAttributeException( dje.toString() );
            }

            try {
                JspWriter out   = pageContext.getOut();

                if( formTag != null ) {
                    TextAreaTag field = new TextAreaTag( this );
                    formTag.addInputField( field );
                }

                out.println( render( pageContext, request ) );
            }
            catch( Exception exp ) {
                DotJError dje = new DotJError( exp, exp.getMessage(), this );
                release();
                throw new JspException( dje.toString() );
            }

            return EVAL_PAGE;
        }
        ///////////////////////////////// BodyTag: end

        /**
         */
        public String getHTML( HttpServletRequest request ) {
            return render( null, request );
        }

        /**
         */
        private String render( PageContext pageContext, HttpServletRequest request ) {
            if( pageContext != null && request == null ) {
                request = (HttpServletRequest)pageContext.getRequest();
            }
            StringBuffer    sb          = new StringBuffer( 256 );

            String anchorName = anchorName();

            String tempValue = null;
            Object tempObj = null ;

            // Check for a temporary value
            if( (tempObj = request.getAttribute( getName() )) != null ) {
                tempValue = HTMLBase.makeInternalValue( formTag, tempValue, tempObj.toString() );
            }
            else {
                // Check for a bean
                if( bean != null && datafield != null ) {
                    Object beanObj  = null;
                    if( pageContext == null ) {
                        beanObj = getBean( bean, request );
                    }
                    else {
                        beanObj = getBean( bean, scope, pageContext );
                    }

                    if ( beanObj == null ) {
                                    tempValue = HTMLBase.makeInternalValue( formTag, tempValue, request.getParameter( getName() ) );
                    }
                    else {
                        try {

                            tempObj = BeanUtil.getProperty( beanObj, datafield );
                            if( tempObj != null ) {
                                tempValue = HTMLBase.makeInternalValue( formTag, tempValue, tempObj.toString() );
                            }
                        }
                        catch( Exception e ) {
                            // Oh well...
                        }
                    }
                }
                else if( datafield != null && GridCommandEventArgs.isYourCommand( request ) ) {
                    FormDataBinder binder = FormDataBinder.getFormDataBinder(request);
                    if (binder != null) {
                        tempValue = HTMLBase.makeInternalValue( formTag, tempValue, binder.getFieldValue(datafield) );
                    }
                }
                else {
                    tempValue = HTMLBase.makeInternalValue( formTag, tempValue, request.getParameter( getName() ) );
                }
            }

            if( tempValue != null ) {
                value = tempValue;
            }

            EditModeTag emt = (EditModeTag)TagSupport.findAncestorWithClass(this, editModeTagClass == null ? ( editModeTagClass = loadClass(decode("")) ) : editModeTagClass);
            if (emt != null && emt.getGridContext().isSelected()) {
                value = emt.getFormattedCellValue(emt.getGridContext().getRowStyleClass(), emt.getGridContext().getRowNumber(), true);
            }

            // Fall back to the field name when no value is present
            if( request.getMethod().equalsIgnoreCase( decode("") ) && request.getQueryString() != null ) {
                if( request.getQueryString().indexOf( decode("") ) != -1 ) {
                    if( value == null || value.trim().length() == 0 ) {
                        value = getName();
                    }
                }
            }

            sb.append( anchorName );
sb.append( decode("") ); 
sb.append( writeAttributesExcept( new String[] { decode("") } ) );
appendAttribute(request, sb);

sb.append( "" );
sb.append( safeString( Util.XSSFilter(value) ) );
sb.append( decode("") );
            sb.append( LINE_SEP );

            writeHeader( sb );
            writeCommonScripts( sb );
            writeTooltip( sb );
            if( maxlength > 0 ) writeMaxlength( sb );
            writeFooter( sb );

            return sb.toString();
        }

        /**
            Only called when maxlength > 0.
         */
        private void writeMaxlength( StringBuffer sb ) {
            String  fieldReference     = null;
            if( formTag == null ) {
                fieldReference = decode("") + getName() + decode("");
            }
            else {
                fieldReference = decode("") + formTag.getName() + decode("") + getName() + decode("");
            }

            sb.append(
                new StringBuffer()
                    .append( decode("") )
                    .append( fieldReference ).append( "" )
                    .append( maxlength )
                    .append( decode("") )
                    .append( LINE_SEP )
                    .toString()
            );

            sb.append(
                new StringBuffer()
                    .append( decode("") )
                    .append( fieldReference ).append( decode("") )
                    .append( LINE_SEP )
                    .toString()
            );
        }

        /**
         */
        protected void writeTooltip( StringBuffer sb ) {
            if( !isDhtmlSupported() ) {
                return;
            }

            String fieldReference = null;
            if( formTag == null ) {
                fieldReference = decode("") + getName() + decode("");
            }
            else {
                fieldReference = decode("") + formTag.getName() + decode("") + getName() + decode("");
            }
            // Only add the tooltip information when the attribute is not set
            boolean addTooltipInfo = true;
            if( getAttr( decode("") ).length() > 0 ) {
                addTooltipInfo = false;
            }
            if( addTooltipInfo ) {
                sb.append(
                    new StringBuffer()
                        .append( decode("") )
                        .append( fieldReference ).append("").append("")
                        .append( getSetting( decode(""), decode("") ) )
                        .append( decode("") )
                        .append( LINE_SEP ).toString()
                );
            }
            sb.append(
                new StringBuffer()
                    .append( decode("") )
                    .append( fieldReference )
                    .append( decode("") )
                    .append( getTooltip() )
                    .append( decode("") )
                    .append( getTooltipalignment() )
                    .append( decode("") )
                    .append( getTooltipstyle() )
                    .append( decode("") )
                    .append( addTooltipInfo )
                    .append( decode("") )
                    .append( LINE_SEP ).toString()
            );

            sb.append(
                new StringBuffer()
                    .append( decode("") )
                    .append( fieldReference ).append( decode("") )
                    .append( LINE_SEP )
                    .toString()
            );

            sb.append(
                new StringBuffer()
                    .append( decode("") )
                    .append( fieldReference )
                    .append("")
                    .append( addTooltipInfo )
                    .append( decode("") )
                    .append( LINE_SEP )
                    .toString()
            );

            sb.append(
                new StringBuffer()
                    .append( decode("") )
                    .append( fieldReference ).append( decode("") )
                    .append( LINE_SEP )
                    .toString()
            );
        }

    
static Class loadClass(String className) {
        try {
            try {
                   return Class.forName(className);
               }
            catch(ClassNotFoundException e) {
               throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
            }
 } catch (Throwable throwable) { throw sneakyThrow(throwable); }
}
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }

// XOR-decodes an obfuscated string literal with a five-key cycle
private static String decode(String src) {
char[] ret = src.toCharArray();
for (int i = 0; i < ret.length; i++) {
int key;
switch (i % 5) {
case 0: key = 117; break;
case 1: key = 88; break;
case 2: key = 77; break;
case 3: key = 125; break;
default: key = 54; break;
}
ret[i] ^= (char) key;
}
return new String(ret);
}
}
