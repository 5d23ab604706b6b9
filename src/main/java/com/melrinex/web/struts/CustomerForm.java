/*
 * Struts form bean that holds one customer record's fields; reset clears them and validate checks
 * them. validate starts from Struts' own errors and runs the validator obtained from
 * FormValidatorTag. It then adds field errors to that validator when the state or country equals
 * one of the decoded literals, taking the error text from a MessageResources object stored as a
 * request attribute. Finally it copies each of the validator's errors into the returned
 * ActionErrors, keyed by field name.
 */
package com.melrinex.web.struts;

import com.melrinex.form.FormValidatorTag;
import com.melrinex.form.dotJFormError;
import com.melrinex.form.interfaces.IFormValidator;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/** 
 * Struts ActionForm bean whose values are validated via DotJ:FormValidatorTag
 */
public final class CustomerForm extends ActionForm {
    /**
     * The id defaults to 0 and reset sets it back to 0. Every other field defaults to null.
     */
    private long id = 0L;
    private String lastName = null;
    private String firstName = null;
    private String city = null;
    private String state = null;
    private String zipCode = null;
    private String country = null;
    private String gender = null;
    private String employed = null;
    private String comments = null;
    private String approved = null;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmployed() {
        return employed;
    }

    public void setEmployed(String employed) {
        this.employed = employed;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    /**
     * Struts calls reset before copying request parameters into the bean. Clearing every field
     * here means a field missing from the request ends up null or 0 instead of keeping an earlier
     * value.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        id = 0L;
        lastName = null;
        firstName = null;
        city = null;
        state = null;
        zipCode = null;
        country = null;
        gender = null;
        employed = null;
        comments = null;
        approved = null;
    }

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

        ActionErrors errs = null;
        // super.validate may return null, so an empty ActionErrors replaces it and errors can
        // always be added.
        errs = super.validate(mapping, request);
        if (errs == null)
            errs = new ActionErrors();
        IFormValidator validator = FormValidatorTag.getDotJFormValidator(request);
        // The tag's own validation runs first. The state and country checks below add their errors
        // to the same validator.
        validator.validate();

        // get state and country messages
        MessageResources msgs = (MessageResources) request.getAttribute(CustomerForm.decryptString(""));
        String state = CustomerForm.decryptString("");
        String country;
        // The local state first holds the literal to compare and is then reused for the message
        // text. Calling equals on the literal means a null this.state simply fails the test. The
        // state is checked against two literals.
        if (state.equals(this.state) || CustomerForm.decryptString("").equals(this.state)) {
            state = msgs.getMessage(CustomerForm.decryptString(""));
            validator.addFieldError(CustomerForm.decryptString(""), CustomerForm.decryptString(""), state);
        }

        country = CustomerForm.decryptString("");
        // The country is checked against only one literal.
        if (country.equals(this.country)) {
            country = msgs.getMessage(CustomerForm.decryptString(""));
            validator.addFieldError(CustomerForm.decryptString(""), CustomerForm.decryptString(""), country);
        }

        // process errors
        Iterator iter = validator.getErrors().get();
        while (iter.hasNext()) {
            dotJFormError err = (dotJFormError) iter.next();

            // Only the error's field name and message key are carried over. Struts looks the key
            // up as text when it shows the error.
            errs.add(err.getFieldName(), new ActionError(err.getErrorMsgKey()));

        }

        return errs;
    }

    /**
     * Uses the same rotating XOR as the other classes, with its own five keys.
     */
    private static String decryptString(String str) {

        char[] chars = str.toCharArray();
        int len = chars.length;

        int i = 0;
        do {
            char c = chars[i];
            int k;
            switch (i % 5) {
            default:
                k = 44;
                break;
            case 1:
                k = 79;
                break;
            case 2:
                k = 52;
                break;
            case 3:
                k = 60;
                break;
            case 0:
                k = 84;
            }
            // For example, index 4 falls to the default branch, so that character is XORed with
            // 44.
            chars[i] = (char)(c ^ k);
            i++;
        } while (i < len);

        return new String(chars);

    }
}
