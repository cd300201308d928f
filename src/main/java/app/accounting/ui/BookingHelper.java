package app.accounting.ui;

import app.accounting.model.SplitBooking;

/** Hilfsobjekt der Buchungsmasken zu einer Teilbuchung: hält die Teilbuchung, die gerade bearbeitet wird. */
public final class BookingHelper {
    /**
     * The split booking being edited; each setBooking call replaces it.
     */
    private SplitBooking booking;

    public void setBooking(SplitBooking booking) {
        this.booking = booking;
    }
}
