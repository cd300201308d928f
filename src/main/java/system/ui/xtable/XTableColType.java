package system.ui.xtable;

/** Spaltenarten der {@link XTable}: Darstellung des Werts und Spaltenbreite (in Standard-Pixeln). */
public enum XTableColType {

    /** in UTC gespeicherter Zeitpunkt, angezeigt in der Zeitzone des Systems */
    timestampUTC(120),
    stringVeryShort(70), stringShort(100), stringAverage(150),
    /** Betrag mit zwei Nachkommastellen, rechtsbündig */
    currency(90);

    final double width;

    XTableColType(double width) {
        this.width = width;
    }
}
