package com.melrinex.upload.interfaces;

/**
 * Callbacks invoked at the stages of the upload process.
 */
public interface IUploadListener
{
    boolean uploadBegin(IUploadContext uploadContext);
    void boundaryParsed(IUploadContext uploadContext);
    boolean formItemParsed(IUploadItemContext uploadContext);
    boolean fileItemParsed(IUploadItemContext uploadContext);
    boolean persistFileItem(IUploadItemContext uploadContext);
}
