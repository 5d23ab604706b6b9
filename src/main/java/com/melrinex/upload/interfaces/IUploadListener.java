package com.melrinex.upload.interfaces;

/**
 * Callbacks invoked at the stages of the upload process.
 */
public interface IUploadListener
{
    boolean uploadBegin(IUploadContext uploadContext);
    void boundaryParsed(IUploadContext uploadContext);
    boolean formItemParsed(IUploadItemContext itemContext);
    boolean fileItemParsed(IUploadItemContext itemContext);
    boolean persistFileItem(IUploadItemContext itemContext);
}
