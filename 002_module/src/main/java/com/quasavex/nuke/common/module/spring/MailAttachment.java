/*
 * Immutable value naming a file, the name it is attached under and its content type; equality and
 * hash code depend only on the file and the name.
 */
package com.quasavex.nuke.common.module.spring;

import java.io.File;

/**
 * A file attached to a mail by DerbyMailSender.
 */
public class MailAttachment {

    private final File file;

    private final String fileName;

    private final String contentType;

    public MailAttachment(File file, String fileName, String contentType) {
        this.file = file;
        this.fileName = fileName;
        this.contentType = contentType;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * The hash is file hash times 31 plus name hash, with each null counting as 0, which agrees
     * with equals so equal attachments hash alike.
     */
    @Override
    public int hashCode() {
        return (file == null ? 0 : file.hashCode()) * 31 + (fileName == null ? 0 : fileName.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MailAttachment)) {
            return false;
        }
        MailAttachment other = (MailAttachment) obj;
        // The content type is left out, so the same file under the same name is equal whatever its
        // content type; a null field is equal only to null.
        return (file == null ? other.file == null : file.equals(other.file))
            && (fileName == null ? other.fileName == null : fileName.equals(other.fileName));
    }
}
