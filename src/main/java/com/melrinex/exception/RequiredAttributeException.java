package com.melrinex.exception;

import javax.servlet.jsp.JspException;

public class RequiredAttributeException extends JspException {
  public RequiredAttributeException(String message) {
    super(message);
  }
}
