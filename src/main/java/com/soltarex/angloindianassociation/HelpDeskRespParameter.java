/*
 * Holds one help-desk entry as serializable strings plus a position number, so it can travel
 * between activities as an Intent extra and be shown as a list row. One constructor fills the
 * request side, including the user name. The other fills the response side, with creator and
 * response date and time, and leaves UserName unset. Any field the chosen constructor skips stays
 * null until a setter fills it. The getters and setters only read and write the fields and do no
 * checks.
 */
package com.soltarex.angloindianassociation;

import java.io.Serializable;

/**
 * Serializable lets a whole instance travel as an Intent extra; every field is an int or a String,
 * which serialize directly.
 */
public class HelpDeskRespParameter implements Serializable {
    /**
     * Position of the entry in its list; the reply loader numbers replies from 1 and puts the
     * request at 0.
     */
    private int rowNo;
    private String HelpdeskReasonID,HelpDeskReqID,Reason,Description,ImageName,UserName,Status,RequestDate,RequestTime,CreatedBy,ResponseDate,ResponseTime; ;


    /**
     * Request-side constructor: CreatedBy, ResponseDate and ResponseTime are left null.
     */
    public HelpDeskRespParameter(int rowNo,String HelpdeskReasonID,String HelpDeskReqID,String Reason,String Description,String ImageName,
                                 String UserName,String Status,String RequestDate,String RequestTime)
    {
        this.rowNo=rowNo;
        this.HelpdeskReasonID=HelpdeskReasonID;
        this.HelpDeskReqID=HelpDeskReqID;
        this.Reason=Reason;
        this.Description=Description;
        this.ImageName=ImageName;
        this.UserName=UserName;
        this.Status=Status;
        this.RequestDate=RequestDate;
        this.RequestTime=RequestTime;

    }

    /**
     * Response-side constructor: it takes no user name, so UserName stays null. After ImageName
     * its argument order differs from the other constructor, with Status first and CreatedBy after
     * the request date and time. Because every argument is a String, arguments passed in the wrong
     * order still compile.
     */
    public HelpDeskRespParameter(int rowNo,String HelpdeskReasonID,String HelpDeskReqID,String Reason,String Description,String ImageName,
                                 String Status,String RequestDate,String RequestTime,String CreatedBy,String ResponseDate,String ResponseTime)
    {
        this.rowNo=rowNo;
        this.HelpdeskReasonID=HelpdeskReasonID;
        this.HelpDeskReqID=HelpDeskReqID;
        this.Reason=Reason;
        this.Description=Description;
        this.ImageName=ImageName;

        this.Status=Status;
        this.RequestDate=RequestDate;
        this.RequestTime=RequestTime;
        this.CreatedBy=CreatedBy;
        this.ResponseDate=ResponseDate;
        this.ResponseTime=ResponseTime;

    }

    public int getRowNo() {
        return rowNo;
    }

    public void setRowNo(int rowNo) {
        this.rowNo = rowNo;
    }

    public String getHelpdeskReasonID() {
        return HelpdeskReasonID;
    }

    public void setHelpdeskReasonID(String helpdeskReasonID) {
        HelpdeskReasonID = helpdeskReasonID;
    }

    public String getHelpDeskReqID() {
        return HelpDeskReqID;
    }

    public void setHelpDeskReqID(String helpDeskReqID) {
        HelpDeskReqID = helpDeskReqID;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getRequestDate() {
        return RequestDate;
    }

    public void setRequestDate(String requestDate) {
        RequestDate = requestDate;
    }

    public String getRequestTime() {
        return RequestTime;
    }

    public void setRequestTime(String requestTime) {
        RequestTime = requestTime;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public String getResponseDate() {
        return ResponseDate;
    }

    public void setResponseDate(String responseDate) {
        ResponseDate = responseDate;
    }

    public String getResponseTime() {
        return ResponseTime;
    }

    public void setResponseTime(String responseTime) {
        ResponseTime = responseTime;
    }
}
