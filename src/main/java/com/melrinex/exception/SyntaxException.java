package com.melrinex.exception;

import javax.servlet.jsp.JspException;

public class SyntaxException extends JspException {

  public static boolean enabled;

  public SyntaxException(String s) {
    super(s);
  }
}
