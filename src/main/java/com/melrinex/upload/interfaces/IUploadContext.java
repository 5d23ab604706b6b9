/*
 * Contract through which upload listeners read the current request and its settings (content
 * length, boundary, allow, deny, folder, byte limit), fetch form values with a fallback, and flag
 * a field with an error message.
 */
package com.melrinex.upload.interfaces;

import javax.servlet.http.HttpServletRequest;

public interface IUploadContext
{

    public abstract HttpServletRequest getRequest();

    public abstract int getContentLength();

    public abstract String getBoundary();

    public abstract String getAllow();

    public abstract String getDeny();

    public abstract String getFolder();

    public abstract int getMaxbytes();

    public abstract String getContent(String name, String defaultValue);

    public abstract void setDiscardMemory(boolean discard);

    public abstract void markAsError(String name, String message);
}
