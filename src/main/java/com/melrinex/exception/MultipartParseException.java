package com.melrinex.exception;

public class MultipartParseException extends RuntimeException {
  public MultipartParseException(String message) {
    super(message);
  }
}
