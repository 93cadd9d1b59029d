/*
 * Holds one event's display data and the current user's like, view and attendance state, so it can
 * travel as a Serializable intent extra to the details screen. The 14-argument constructor leaves
 * Latitude and Longitude null, and the 16-argument one sets them too. Every field is mutable
 * through its setter. EventsDetails updates AttendEvent after the server confirms an attendance
 * change, and it sends EventID back as the key of its requests. Counts are ints, while dates,
 * times, statuses and coordinates are kept as the raw strings supplied to the constructor, with no
 * parsing or validation.
 */
package com.soltarex.angloindianassociation;

import java.io.Serializable;

public class EventParameter implements Serializable {
    /**
     * Sent as the "EventID" request parameter (via String.valueOf) in both the view-count and
     * attendance POST bodies built by EventsDetails.
     */
    private int EventID;
    private int LikeCount;
    private int ViewCount;
    private String EventTitle;
    private String EventDescription;
    private String EventDate;
    private String EventStartTime;
    private String EventEndTime;
    private String EventVenue;
    private String EventHostedBy;
    /**
     * Image location handed to Picasso's load() and to ShowImageActivity. A null value reaches the
     * latter as the text "null" because of string concatenation there.
     */
    private String Photo;
    private String LikeStatus;
    /**
     * EventsDetails compares this case-insensitively with "False" and sends a view-count update
     * only on a match. A null value throws inside setData and is caught there.
     */
    private String ViewStatus;
    /**
     * Compared case-insensitively with "YES" and "MAYBE" to pick which button shows as selected.
     * Any other value, such as "" or "NO", shows neither. A null value throws when setData
     * compares it.
     */
    private String AttendEvent;
    /**
     * Coordinates stay strings. EventsDetails treats null, empty, or the literal text "null" (any
     * case) in either one as "no location", and then shows no map link.
     */
    private String Latitude;
    private String Longitude;
    /**
     * Leaves Latitude and Longitude null, so an event built this way never gets a clickable
     * location link on the details screen.
     */
    public EventParameter(int eventID, int likeCount, int viewCount, String eventTitle, String eventDescription, String eventDate, String eventStartTime, String eventEndTime, String eventVenue, String eventHostedBy, String photo, String likeStatus, String viewStatus, String attendEvent) {
        EventID = eventID;
        LikeCount = likeCount;
        ViewCount = viewCount;
        EventTitle = eventTitle;
        EventDescription = eventDescription;
        EventDate = eventDate;
        EventStartTime = eventStartTime;
        EventEndTime = eventEndTime;
        EventVenue = eventVenue;
        EventHostedBy = eventHostedBy;
        Photo = photo;
        LikeStatus = likeStatus;
        ViewStatus = viewStatus;
        AttendEvent = attendEvent;
    }


    /**
     * Same as the shorter constructor, plus the coordinates that enable the map link when both are
     * non-empty and not "null".
     */
    public EventParameter(int eventID, int likeCount, int viewCount, String eventTitle, String eventDescription, String eventDate, String eventStartTime, String eventEndTime, String eventVenue, String eventHostedBy, String photo, String likeStatus, String viewStatus, String attendEvent, String latitude, String longitude) {
        EventID = eventID;
        LikeCount = likeCount;
        ViewCount = viewCount;
        EventTitle = eventTitle;
        EventDescription = eventDescription;
        EventDate = eventDate;
        EventStartTime = eventStartTime;
        EventEndTime = eventEndTime;
        EventVenue = eventVenue;
        EventHostedBy = eventHostedBy;
        Photo = photo;
        LikeStatus = likeStatus;
        ViewStatus = viewStatus;
        AttendEvent = attendEvent;
        Latitude = latitude;
        Longitude = longitude;
    }


    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getAttendEvent() {
        return AttendEvent;
    }

    /**
     * Called after a successful "UPDATED" attendance response, so the object held by the details
     * screen stays in step with the buttons it shows.
     */
    public void setAttendEvent(String attendEvent) {
        AttendEvent = attendEvent;
    }

    public int getEventID() {
        return EventID;
    }

    public void setEventID(int eventID) {
        EventID = eventID;
    }

    public int getLikeCount() {
        return LikeCount;
    }

    public void setLikeCount(int likeCount) {
        LikeCount = likeCount;
    }

    public int getViewCount() {
        return ViewCount;
    }

    public void setViewCount(int viewCount) {
        ViewCount = viewCount;
    }

    public String getEventTitle() {
        return EventTitle;
    }

    public void setEventTitle(String eventTitle) {
        EventTitle = eventTitle;
    }

    public String getEventDescription() {
        return EventDescription;
    }

    public void setEventDescription(String eventDescription) {
        EventDescription = eventDescription;
    }

    public String getEventDate() {
        return EventDate;
    }

    public void setEventDate(String eventDate) {
        EventDate = eventDate;
    }

    public String getEventStartTime() {
        return EventStartTime;
    }

    public void setEventStartTime(String eventStartTime) {
        EventStartTime = eventStartTime;
    }

    public String getEventEndTime() {
        return EventEndTime;
    }

    public void setEventEndTime(String eventEndTime) {
        EventEndTime = eventEndTime;
    }

    public String getEventVenue() {
        return EventVenue;
    }

    public void setEventVenue(String eventVenue) {
        EventVenue = eventVenue;
    }

    public String getEventHostedBy() {
        return EventHostedBy;
    }

    public void setEventHostedBy(String eventHostedBy) {
        EventHostedBy = eventHostedBy;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getLikeStatus() {
        return LikeStatus;
    }

    public void setLikeStatus(String likeStatus) {
        LikeStatus = likeStatus;
    }

    public String getViewStatus() {
        return ViewStatus;
    }

    public void setViewStatus(String viewStatus) {
        ViewStatus = viewStatus;
    }

}
