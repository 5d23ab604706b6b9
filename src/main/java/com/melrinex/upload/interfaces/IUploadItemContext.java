package com.melrinex.upload.interfaces;

import com.melrinex.form.UploadedFile;

/**
 * Assists the {@link IUploadListener} interface with decisions
 * about the current item during the upload process.
 */
public interface IUploadItemContext
{

    /**
     * Returns true if the current file
     * should be overwritten by the new
     * upload.
     */
    public abstract boolean getOverwrite();

    /**
     * Retrieve the {@link UploadedFile} object
     * which encapsulates the current upload item.
     */
    public abstract UploadedFile getUploadedItem();

    /**
     * Used to mark the current file for
     * overwrite on upload.
     */
    public abstract void setOverwrite(boolean overwrite);

    /**
     * Returns true if the current upload
     * item has not been filtered out
     * of upload processing.
     */
    public abstract boolean passesFilter();

    /**
     * Used to mark the current file as
     * accepted.
     */
    public abstract int acceptCurrentItem();

    /**
     * Used to mark the current file as
     * rejected with the given message
     */
    public abstract int rejectCurrentItem(String message);
}
