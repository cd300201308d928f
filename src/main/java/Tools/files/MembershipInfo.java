package Tools.files;

import app.actions.AppActions;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

/**
 * Status der Updateclub-Mitgliedschaft zur Serien-Nr.: das Ablaufdatum wird einmal je Programmstart
 * beim Hersteller-Server erfragt; ohne Antwort gilt keine Mitgliedschaft.
 */
public final class MembershipInfo
{
    private static MembershipInfo instance;

    private final LocalDate expiryDate;

    private MembershipInfo(LocalDate expiryDate)
    {
        this.expiryDate = expiryDate;
    }

    public static synchronized MembershipInfo getInstance()
    {
        if (instance == null)
        {
            instance = new MembershipInfo(fetchExpiryDate());
        }
        return instance;
    }

    private static LocalDate fetchExpiryDate()
    {
        String serial = AppActions.getSerialNumber();
        if (serial == null)
        {
            return null;
        }
        WebRequest request = new WebRequest(AppActions.vendorUrl("getMitgliedschaft.php"));
        request.addParameter("serial", serial);
        MessageLog log = new MessageLog();
        String answer = request.post(log);
        Calendar date = answer == null ? null : AppActions.parseDateTime(answer.trim());
        if (log.hasErrors())
        {
            System.err.println(log.getMessages());
        }
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Mitgliedschaft läuft (Ablaufdatum heute oder später) */
    public boolean isActive()
    {
        return expiryDate != null && !expiryDate.isBefore(LocalDate.now());
    }

    /** Mitgliedschaft bestand, ist aber abgelaufen */
    public boolean isExpired()
    {
        return expiryDate != null && expiryDate.isBefore(LocalDate.now());
    }

    /** Tage seit dem Ablauf, 0 wenn nicht abgelaufen */
    public long getDaysExpired()
    {
        return isExpired() ? ChronoUnit.DAYS.between(expiryDate, LocalDate.now()) : 0;
    }
}
