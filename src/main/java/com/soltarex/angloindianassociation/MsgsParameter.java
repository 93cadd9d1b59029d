/*
 * Holds one message row, with its position, ids, attachment, star mark, title, body, source and
 * created and read times, behind plain getters and setters. It implements Serializable so
 * Message_Details can receive it through an Intent extra. No value is checked or converted when it
 * is stored.
 */
package com.soltarex.angloindianassociation;

import java.io.Serializable;

public class MsgsParameter implements Serializable {
    /**
     * Message_Details uses 0 to 3 to choose one of four colour schemes; other values keep the
     * default colours.
     */
    private int rowNo;
    private int CommunicationHistoryID;
    private int CommunicationID;
    /**
     * Sent as CommunicationUserID in the READON request that marks the message read.
     */
    private int CommunicationUserID;
    private String AttachmentID;
    /**
     * Attachment address; null, empty or the text "null" means there is no attachment.
     */
    private String Attachment;
    private String IsStar;
    private String Title;
    private String Message;
    private String Source;
    /**
     * Expected to start with the pattern yyyy-MM-dd HH:mm, which Message_Details parses for
     * display.
     */
    private String CreatedOn;
    /**
     * Null, empty or the text "null" means unread, which makes Message_Details send the read
     * update.
     */
    private String ReadOn;

    /**
     * Stores the arguments exactly as given, with the four int ids first and then the eight
     * strings, so callers must keep that order when passing adjacent strings.
     */
    public MsgsParameter(int rowNo, int communicationHistoryID, int communicationID, int communicationUserID, String attachmentID, String attachment, String isStar, String title, String message, String source, String createdOn, String readOn) {
        this.rowNo = rowNo;
        CommunicationHistoryID = communicationHistoryID;
        CommunicationID = communicationID;
        CommunicationUserID = communicationUserID;
        AttachmentID = attachmentID;
        Attachment = attachment;
        IsStar = isStar;
        Title = title;
        Message = message;
        Source = source;
        CreatedOn = createdOn;
        ReadOn = readOn;
    }

    public int getRowNo() {
        return rowNo;
    }

    public void setRowNo(int rowNo) {
        this.rowNo = rowNo;
    }

    public int getCommunicationHistoryID() {
        return CommunicationHistoryID;
    }

    public void setCommunicationHistoryID(int communicationHistoryID) {
        CommunicationHistoryID = communicationHistoryID;
    }

    public int getCommunicationID() {
        return CommunicationID;
    }

    public void setCommunicationID(int communicationID) {
        CommunicationID = communicationID;
    }

    public int getCommunicationUserID() {
        return CommunicationUserID;
    }

    public void setCommunicationUserID(int communicationUserID) {
        CommunicationUserID = communicationUserID;
    }

    public String getAttachmentID() {
        return AttachmentID;
    }

    public void setAttachmentID(String attachmentID) {
        AttachmentID = attachmentID;
    }

    public String getAttachment() {
        return Attachment;
    }

    public void setAttachment(String attachment) {
        Attachment = attachment;
    }

    public String getIsStar() {
        return IsStar;
    }

    public void setIsStar(String isStar) {
        IsStar = isStar;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public String getReadOn() {
        return ReadOn;
    }

    public void setReadOn(String readOn) {
        ReadOn = readOn;
    }
}
