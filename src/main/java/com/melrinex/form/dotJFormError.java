package com.melrinex.form;

/**
 * The dotJFormError class provides all the methods used to 
 * get and set dotJForm error objects.
 */
public class dotJFormError {

    private String fieldName = null;
    private String validatorId = null;
    private String summaryErrorMsgKey = null;
    private String summaryErrorMsg = null;
    private String errorMsgKey = null;
    private String errorMsg = null;
    private boolean minlengthFlag = false;
    private String validatorMasterId = null;

    public dotJFormError() {}

/**
 *  Get Fieldname
 *  @return java.lang.String
 */
	
    public String getFieldName(){
        return fieldName;
    }

/**
 *  Set Fieldname
 *  @param fieldName
 */
    
    public void setFieldName(String fieldName){
        this.fieldName = fieldName;
    }

/**
 *  Get SummaryErrorMsgKey Name
 *  @return java.lang.String
 */
    public String getSummaryErrorMsgKey(){
        return summaryErrorMsgKey;
    }
 
/**
 *  Set SummaryErrorMsgKey 
 * @param summaryErrorMsgKey
 */   
   public void setSummaryErrorMsgKey(String summaryErrorMsgKey){
        this.summaryErrorMsgKey = summaryErrorMsgKey;
    }

/**
 *  Get SummaryErrorMsg
 *   @return java.lang.String
 */   
   
    public String getSummaryErrorMsg(){
        return summaryErrorMsg;
    }

/**
 *  Set SummaryErrorMsg
 *   @param  summaryErrorMsg
 */     
    public void setSummaryErrorMsg(String summaryErrorMsg){
        this.summaryErrorMsg = summaryErrorMsg;
    }
   
   
/**
 *  Get Error Mssage Key Name
 *  @return java.lang.String
 */      
    public String getErrorMsgKey(){
        return errorMsgKey;
    }

/**
 *  Set dot J Form ErrorMsgKey Name
 * @param errorMsgKey
 */  
    public void setErrorMsgKey(String errorMsgKey){
        this.errorMsgKey = errorMsgKey;
    }

  /**
 *  Get Error Message
 *
 *   @return java.lang.String
 */
    public String getErrorMsg(){
        return errorMsg;
    }
  /**
 *  Set Error Message
 *
 *   @param errorMsg
 */

    public void setErrorMsg(String errorMsg){
        this.errorMsg = errorMsg;
    }

  /**
 *  Get Minlength Flag
 *
 *   @return boolean
 */
	
    public boolean getMinlengthFlag(){
        return minlengthFlag;
    }

  /**
 *  Set Minlength Flag
 *
 *   @param minlengthFlag
 */
	
    public void setMinlengthFlag(boolean minlengthFlag){
        this.minlengthFlag = minlengthFlag;
    }
	
/**
 *  Get Validator ID
 *
 *   @return java.lang.String
 */	
    public String getValidatorId(){
        return validatorId;
    }

/**
 *  Set Validator ID
 *
 *   @param validatorId
 */
    public void setValidatorId(String validatorId){
        this.validatorId = validatorId;
    }

/**
 *  Get Validator Master ID
 *
 *   @return java.lang.String
 */	
    public String getValidatorMasterId(){
        return validatorMasterId;
    }

/**
 *  Set Validator Master ID
 *
 *   @param validatorMasterId
 */
    public void setValidatorMasterId(String validatorMasterId){
        this.validatorMasterId = validatorMasterId;
    }


}
