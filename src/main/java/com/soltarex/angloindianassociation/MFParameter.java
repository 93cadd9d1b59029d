package com.soltarex.angloindianassociation;

import java.io.Serializable;

/**
 * One forum message as the server sends it. It is Serializable because the forum lists pass it to
 * the detail screens as the "MessageDetails" extra. RowNo (0 to 3) picks the row colour;
 * SenderName and CommentCount are set after construction, and only by ViewMemberForum.
 */
public class MFParameter implements Serializable {

    /**
     * CommentCount is 0 until setCommentCount is called.
     */
    private int RowNo, CommentCount;
    private String MessageID, Title, Message, Source, IsApproved, MessageDate, MesageTime, Photo,
            ForumAttachment, SenderName;

    /**
     * For the member's own messages, which the server sends without a MessageID.
     */
    public MFParameter(int RowNo, String Title, String Message, String Source, String IsApproved,
                       String MessageDate, String MesageTime, String Photo, String ForumAttachment) {
        // This constructor leaves MessageID null; only the ten-argument one sets it.
        this.RowNo = RowNo;
        this.Title = Title;
        this.Message = Message;
        this.Source = Source;
        this.IsApproved = IsApproved;
        this.MessageDate = MessageDate;
        this.MesageTime = MesageTime;
        this.Photo = Photo;
        this.ForumAttachment = ForumAttachment;
    }

    public MFParameter(int RowNo, String MessageID, String Title, String Message, String Source,
                       String IsApproved, String MessageDate, String MesageTime, String Photo,
                       String ForumAttachment) {
        // The arguments after MessageID keep the same order as in the nine-argument constructor,
        // so both must be changed together.
        this(RowNo, Title, Message, Source, IsApproved, MessageDate, MesageTime, Photo,
                ForumAttachment);
        this.MessageID = MessageID;
    }

    public int getRowNo() {
        return RowNo;
    }

    public String getMessageID() {
        return MessageID;
    }

    public String getTitle() {
        return Title;
    }

    public String getMessage() {
        return Message;
    }

    public String getIsApproved() {
        return IsApproved;
    }

    public String getMessageDate() {
        return MessageDate;
    }

    public String getMesageTime() {
        return MesageTime;
    }

    public String getPhoto() {
        return Photo;
    }

    public String getForumAttachment() {
        return ForumAttachment;
    }

    public String getSenderName() {
        return SenderName;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }
}
