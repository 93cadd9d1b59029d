/*
 * Holds one forum comment's fields as plain strings, with a getter and a setter for each; nothing
 * is parsed or validated, so the approval, date and time keep exactly the text they are given.
 */
package com.soltarex.angloindianassociation;

public class MembrFormComntsParameter {
    private String CommentID, Comment, IsApproved, CommentDate, CommentTime, CommentedBy, CredentialID;

    /**
     * All seven parameters are strings taken by position, so passing them in another order still
     * compiles but stores values under the wrong fields.
     */
    public MembrFormComntsParameter(String CommentID, String Comment, String IsApproved, String CommentDate, String CommentTime, String CommentedBy, String CredentialID) {
        this.CommentID = CommentID;
        this.Comment = Comment;
        this.IsApproved = IsApproved;
        this.CommentDate = CommentDate;
        this.CommentTime = CommentTime;
        this.CommentedBy = CommentedBy;
        this.CredentialID = CredentialID;
    }


    public String getCommentID() {
        return CommentID;
    }

    public void setCommentID(String commentID) {
        CommentID = commentID;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getIsApproved() {
        return IsApproved;
    }

    public void setIsApproved(String isApproved) {
        IsApproved = isApproved;
    }

    public String getCommentDate() {
        return CommentDate;
    }

    public void setCommentDate(String commentDate) {
        CommentDate = commentDate;
    }

    public String getCommentTime() {
        return CommentTime;
    }

    public void setCommentTime(String commentTime) {
        CommentTime = commentTime;
    }

    public String getCommentedBy() {
        return CommentedBy;
    }

    public void setCommentedBy(String commentedBy) {
        CommentedBy = commentedBy;
    }

    public String getCredentialID() {
        return CredentialID;
    }

    public void setCredentialID(String credentialID) {
        CredentialID = credentialID;
    }
}
