/*
 * Holds one calendar event as the three strings read from the server reply: its date, title and
 * description.
 */
package com.soltarex.angloindianassociation;

public class CalendarParameter {

    private String EventDate;
    private String EventTitle;
    private String EventDescription;


    /**
     * EventDate keeps the server's text, for example "05 Mar 2024", and is parsed only when the
     * row is shown.
     */
    public CalendarParameter(String EventDate,String EventTitle,String EventDescription){
        this.EventDate=EventDate;
        this.EventTitle=EventTitle;
        this.EventDescription=EventDescription;
    }

    public String getEventDate() {
        return EventDate;
    }

    public void setEventDate(String eventDate) {
        EventDate = eventDate;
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
}
