package com.melrinex.exception;

import javax.servlet.jsp.JspException;

public class InvalidAttributeException extends JspException {
  public InvalidAttributeException(String message) {
    super(message);
  }
}
