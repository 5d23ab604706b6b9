/*
 * Keeps a single validator per request as a request attribute; getDotJFormValidator creates it on
 * first use, together with the command event parsed from the request. Validation reads the encoded
 * field map the form posted, stores each field's posted value and runs its field validators,
 * keeping at most one error per field. validateOnce lets the getters run this lazily once, while a
 * direct validate() call reruns it. revalidate flags each field in error in the request, and
 * doEndTag triggers this and exposes the validator under the tag id.
 */
package com.melrinex.form;

import com.melrinex.base.BaseTag;
import com.melrinex.base.CommandEventArgs;
import com.melrinex.base.DotJError;
import com.melrinex.base.HTMLBase;
import com.melrinex.base.Util;
import com.melrinex.base.interfaces.ICommandEventArgs;
import com.melrinex.form.interfaces.IFormValidator;
import com.melrinex.grid.GridCommandEventArgs;
import com.melrinex.io.Codecs;
import com.melrinex.tabs.TabContainerCommandEventArgs;
import com.melrinex.util.Sniffer;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Validates a posted form on the server.
 * <p>
 * The validator reads the field map that the form tag stored in the page,
 * checks the posted values of the fields against their field validators and
 * keeps the errors found. It is registered in the request, so that the field
 * validators and input fields of the page and the Struts actions and forms
 * find it, and it exposes the command event posted with the request.
 *
 * @see com.melrinex.form.FormTag
 * @see com.melrinex.form.FieldValidator
 */
public class FormValidatorTag extends BaseTag implements IFormValidator
{
    /** @exclude */
    private static final String VALIDATOR_KEY = FormValidatorTag.class.getName();

    /** @exclude */
    private static final String CACHED_REQUEST_KEY = VALIDATOR_KEY + ".cachedRequest";

    /** @exclude */
    private FieldMap fieldMap = null;

    /** @exclude */
    private dotJFormErrors errors = new dotJFormErrors();

    /** @exclude */
    private ICommandEventArgs commandEvent = null;

    /** @exclude */
    private boolean validated = false;

    /**
     * @exclude
     */
    public FormValidatorTag()
    {
        super();
    }

    /** @exclude */
    public void release()
    {
        super.release();
        fieldMap = null;
        errors = new dotJFormErrors();
        commandEvent = null;
        validated = false;
    }

    /**
     * Returns the validator registered in the request, or null when there is none.
     */
    public static FormValidatorTag findFormValidatorTag(HttpServletRequest request)
    {
        return (FormValidatorTag) request.getAttribute(VALIDATOR_KEY);
    }

    /**
     * Returns the validator of the request; the first call of a request
     * creates it and registers it in the request.
     */
    public static IFormValidator getDotJFormValidator(HttpServletRequest request)
    {
        return getDotJFormValidator(request, null);
    }

    /**
     * Returns the validator of the request; the first call of a request
     * creates it and registers it in the request. A flag that is not null
     * decides whether a posted grid command clears the selected rows.
     */
    public static IFormValidator getDotJFormValidator(HttpServletRequest request, Boolean clearSelectedRows)
    {
        // The clearSelectedRows flag only matters when this call creates the validator; a
        // validator already registered is returned unchanged, whatever flag is given.
        FormValidatorTag validator = findFormValidatorTag(request);
        if (validator == null)
        {
            validator = new FormValidatorTag();
            validator.setRequest(request);
            // createCommandEvent is passed validator.request, so setRequest has to run before it.
            validator.commandEvent = createCommandEvent(validator.request, clearSelectedRows);
            request.setAttribute(VALIDATOR_KEY, validator);
        }
        return validator;
    }

    /**
     * Returns the command event posted with the request.
     */
    public static ICommandEventArgs getCommandEvent(HttpServletRequest request)
    {
        // Unlike the instance getter, this builds a new event from the parsed request on every
        // call and never caches it.
        return createCommandEvent(getParsedRequest(request), null);
    }

    /**
     * Returns the request that a validator cached in the request, or null.
     */
    public static HttpServletRequest getCachedHttpRequest(HttpServletRequest request)
    {
        return (HttpServletRequest) request.getAttribute(CACHED_REQUEST_KEY);
    }

    /**
     * Returns the browser that sent the request.
     */
    public static String getClientBrowser(HttpServletRequest request)
    {
        return new Sniffer(request).getUserAgent();
    }

    /**
     * Returns the action of the request, that is its method.
     */
    public static String getRequestAction(HttpServletRequest request)
    {
        return request.getMethod();
    }

    /** @exclude */
    private static ICommandEventArgs createCommandEvent(HttpServletRequest request, Boolean clearSelectedRows)
    {
        // A grid command takes precedence over a tab command. When neither is posted, an empty
        // CommandEventArgs with empty strings is returned, so callers never get null.
        if (GridCommandEventArgs.isYourCommand(request))
        {
            GridCommandEventArgs gridEvent = new GridCommandEventArgs();
            gridEvent.handleCommand(request, clearSelectedRows);
            return gridEvent;
        }

        if (TabContainerCommandEventArgs.isYourCommand(request))
        {
            TabContainerCommandEventArgs tabEvent = new TabContainerCommandEventArgs();
            tabEvent.handleCommand(request);
            return tabEvent;
        }

        // no command was posted
        return new CommandEventArgs()
        {
        };
    }

    /**
     * @exclude
     */
    public int doEndTag()
        throws JspException
    {
        // verify that the user has a valid license
        if (checkLicense() == false)
        {
            return EVAL_PAGE;
        }

        // The validator registered in the request does the work, not necessarily this tag
        // instance, so the validation state is shared with the field validators and actions of the
        // same request.
        FormValidatorTag validator = (FormValidatorTag) getDotJFormValidator(request);
        validator.revalidate();

        try
        {
            if (getId() != null)
            {
                pageContext.setAttribute(getId(), validator);
            }
            if (getBodyContent() != null)
            {
                pageContext.getOut().print(getBodyContent().getString());
            }
        }
        catch (Exception e)
        {
            DotJError error = new DotJError(e, e.getMessage(), this);
            release();
            throw new JspException(error.toString());
        }
        return EVAL_PAGE;
    }

    /**
     * Validates the posted fields against their field validators and
     * returns true when no field is in error.
     */
    public boolean validate()
    {
        // Clearing first drops any errors added by addFieldError before this call, so such errors
        // have to be added after validating.
        errors.clear();
        Iterator fields = getFieldMap().metaDataIterator();
        while (fields.hasNext())
        {
            FieldMap.FieldMetaData fmd = (FieldMap.FieldMetaData) fields.next();
            // The posted value is stored in the field metadata, where isValueValid reads it; a
            // missing parameter gives null.
            fmd.value = request.getParameter(fmd.name);

            Iterator validators = fmd.validators.iterator();
            while (validators.hasNext())
            {
                FieldValidator fval = (FieldValidator) validators.next();
                fval.setRequest(request);
                // Every validator of a field runs and records its own valid flag. Only the first
                // failing one reports the field's error, whose validator id getClientId later
                // returns.
                fval.setValid(isValueValid(fval, fmd));

                // one error for each field, from its first failing validator
                if (!fval.isValid() && (errors.getError(fmd.name) == null))
                {
                    addError(fmd.name, fval, fval.getType(), null);
                }
            }
        }
        // Marking the run done stops validateOnce in isFieldValid and getFieldValidator from
        // repeating it.
        validated = true;
        return PageIsValid();
    }

    /**
     * Validates the form when it has not been validated yet and marks the
     * fields in error in the request.
     */
    public void revalidate()
    {
        validateOnce();
        Iterator it = errors.get();
        while (it.hasNext())
        {
            dotJFormError error = (dotJFormError) it.next();
            // Each field in error gets a Boolean.TRUE attribute named by
            // HTMLBase.getRequestFlagName, for the input tags of the same request to read.
            request.setAttribute(HTMLBase.getRequestFlagName(error.getFieldName()), Boolean.TRUE);
        }
    }

    /**
     * Adds an error to a field; the master validator of the field shows the message.
     */
    public void addFieldError(String element, String type, String message)
    {
        // Without a master validator the error has no validator id, and getClientId then falls
        // back to the field name.
        FieldValidator fval = getFieldMap().getMasterValidator(element);
        if (fval != null)
        {
            fval.setValid(false);
            fval.setMessage(message);
        }
        addError(element, fval, type, message);
    }

    /**
     * Returns true if the request method is POST.
     */
    public boolean IsPost()
    {
        // The method test goes through the command event, which getCommandEvent creates lazily if
        // needed.
        return getCommandEvent().IsPost(request);
    }

    /**
     * Returns true if the request method is GET.
     */
    public boolean IsGet()
    {
        return getCommandEvent().IsGet(request);
    }

    /**
     * Returns true if no field is in error.
     */
    public boolean PageIsValid()
    {
        return errors.size() == 0;
    }

    /**
     * Returns the errors of the validation and those added to the fields.
     */
    public dotJFormErrors getErrors()
    {
        return errors;
    }

    /**
     * Returns the command event posted with the request.
     */
    public ICommandEventArgs getCommandEvent()
    {
        // Lazy creation covers a validator made with the constructor rather than through
        // getDotJFormValidator; such an event is built without a clearSelectedRows flag.
        if (commandEvent == null)
        {
            commandEvent = createCommandEvent(request, null);
        }
        return commandEvent;
    }

    /**
     * Caches the request, so that the tags of the page use it.
     */
    public void cacheHttpRequest(HttpServletRequest aRequest)
    {
        // Stores the parsed request for getCachedHttpRequest and then makes this validator read
        // from the given request.
        aRequest.setAttribute(CACHED_REQUEST_KEY, getParsedRequest(aRequest));
        setRequest(aRequest);
    }

    /**
     * Returns the field validator with the given id.
     */
    public FieldValidator getFieldValidator(String id)
    {
        validateOnce();
        return getFieldMap().getValidator(id);
    }

    /**
     * Returns true if the field is not in error.
     */
    public boolean isFieldValid(String field)
    {
        validateOnce();
        return errors.getError(field) == null;
    }

    /**
     * Returns the id of the validator that reports the error of the field.
     */
    public String getClientId(String field)
    {
        dotJFormError error = errors.getError(field);
        // Example: a field "age" whose error came from validator "ageRange" returns "ageRange". A
        // field with no error, or with an error not tied to a validator, returns "age".
        if ((error == null) || (error.getValidatorId() == null))
        {
            return field;
        }
        return error.getValidatorId();
    }

    /** @exclude */
    private void validateOnce()
    {
        if (!validated)
        {
            validate();
        }
    }

    /** @exclude */
    private FieldMap getFieldMap()
    {
        if (fieldMap == null)
        {
            // The map is read once per validator from the parameter named by
            // FormTag.lastParameterName and decoded with Codecs.decode. Without that parameter the
            // map is built from null.
            String name = FormTag.lastParameterName(request);
            String value = (name == null) ? null : request.getParameter(name);
            fieldMap = new FieldMap((value == null) ? null : new String(Codecs.decode(value)));
        }
        return fieldMap;
    }

    /** @exclude */
    private boolean isValueValid(FieldValidator fval, FieldMap.FieldMetaData fmd)
    {
        String value = fmd.value;
        // Whitespace-only input counts as empty.
        boolean empty = (value == null) || (value.trim().length() == 0);
        String type = fval.getType();

        if (type.equalsIgnoreCase(FieldValidator.VALIDATOR_TYPE_REQUIRED))
        {
            // a select reports its unselected value when nothing is selected
            if (empty || value.equals(fmd.description))
            {
                return false;
            }
            // The required flag records a minimum-length failure, which addError later copies to
            // the error's minlength flag. Example: minlength "5" and value "abc" give 3 < 5, so
            // the field is invalid. A missing minlength parses to 0 and never fails. The length
            // counts the untrimmed value.
            fval.setRequired(value.length() < Util.parseInt(fval.getMinlength(), 0));
            return !fval.isRequired();
        }

        // the other types check only a value that is present
        if (empty)
        {
            return true;
        }

        if (type.equalsIgnoreCase(FieldValidator.VALIDATOR_TYPE_REGULAR_EXPRESSION))
        {
            try
            {
                // A pattern that does not compile makes the field invalid rather than raising an
                // exception.
                return new RE(fval.getRegularexpression()).match(value);
            }
            catch (RESyntaxException rese)
            {
                return false;
            }
        }

        if (type.equalsIgnoreCase(FieldValidator.VALIDATOR_TYPE_CUSTOM))
        {
            return isCustomValid(fval.getServeronvalidate());
        }

        // Any other validator type accepts the value.
        return true;
    }

    /** @exclude */
    private boolean isCustomValid(String className)
    {
        // a form validator as routine leaves the check to the errors added to it
        if ((className == null) || className.equals(FormValidatorTag.class.getName()))
        {
            return true;
        }

        try
        {
            // Each check creates a new instance of the named class and hands it the request. Any
            // failure to load, instantiate, cast or run it counts as invalid.
            IFormValidator routine = (IFormValidator) Class.forName(className).newInstance();
            routine.cacheHttpRequest(request);
            return routine.validate();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /** @exclude */
    private void addError(String field, FieldValidator fval, String type, String message)
    {
        // Errors found by validation carry the validator type as message key and a null message;
        // addFieldError passes its own type and message.
        dotJFormError error = new dotJFormError();
        error.setFieldName(field);
        error.setErrorMsgKey(type);
        error.setErrorMsg(message);
        if (fval != null)
        {
            error.setValidatorId(fval.getId());
            error.setValidatorMasterId(fval.widgetId);
            error.setMinlengthFlag(fval.isRequired());
        }
        errors.addError(error);
    }
}
