package Tools.files;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Objekt zum Verwalten der MwSt-Sammelbelege.
 * 
 */
public final class TaxSummary {
	/* globale Elemente */
	private final boolean includesVat; /* Bruttobetraege aus Nettobetraegen berechnen? */
	/**
	 * Groups are keyed by the rate in sum. BigDecimal.equals includes the scale, so 19 and 19.00
	 * form separate groups.
	 */
	private HashMap groups = new HashMap();
	private boolean calculated = false;

	/**
	 * Objekt zum Verwalten der MwSt-Sammelbelege.
	 * 
	 * @param includesVat
	 *            <code>true</code>, wenn die Bruttobetraege aus den
	 *            Nettobetraegen berechnet werden, sonst <code>false</code>
	 */

	public TaxSummary(boolean includesVat) {
		this.includesVat = includesVat;
	}

	/**
	 * Erzeugen einer neuen Instanz fuer einen abzuarbeitenden Posten.
	 * 
	 * @return neuer Zugriff auf einen MwSt-Block
	 */

	public final Amounts createEntry() {
		return new Amounts(this);
	}

	/**
	 * Hinzufuegen eines neuen Eintrags \u00fcber MwSt, anhand des Steuersatzes und der
	 * Nettosumme.
	 * 
	 * @param entry
	 *            MwSt-Block, der der Gruppe seines Steuersatzes zugeordnet
	 *            wird
	 */

	public final void addEntry(Amounts entry) {
		Amounts currentGroup;
		Amounts ammounts;

		if (entry.isComplete() == false) {
			/* die Daten wurden nicht vollstaendig gesetzt */
			return;
		}

		/* leere Posten nicht hinzunehmen */
		if (entry.base.signum() == 0 && entry.net.signum() == 0) {
			// Entries with gross and net both zero are dropped. If only one side is zero, it is
			// derived from the other side and the rate.
			return;
		} else if (entry.base.signum() == 0) {
			/* keine Bruttosumme vorhanden, ermittlung aus Nettosumme und Steuersatz */
			entry.base = calcGross(entry.net, entry.sum);
		} else if (entry.net.signum() == 0) {
			/* keine Nettosumme vorhanden, ermittlung aus Bruttosumme und Steuersatz */
			entry.net = calcNet(entry.base, entry.sum);
		}

		/* Neuberechnung erforderlich */
		calculated = false;

		/* pruefen, ob zum Prozentsatz noch keine Einnahmen vorhanden waren */
		if (groups.containsKey(entry.sum) == false) {
			/* es war noch keine Gruppe vorhanden */
			groups.put(entry.sum, entry);
		} else {
			/* es ist bereits eine Gruppe vorhanden, dann kann auf die existierende Instanz eingegriffen werden */
			currentGroup = (Amounts) groups.get(entry.sum);
			// currentGroup is the first Amounts object added for this rate. Later entries are
			// summed into that same instance.
			ammounts = entry;

			if (ammounts.isComplete() && currentGroup.isComplete()) {
				/* gleiche Steuersaetze? */
				if (ammounts.sum.compareTo(currentGroup.sum) == 0) {
					/* Zuordnung der Summen zu einer Gruppe */
					currentGroup.base = currentGroup.base
							.add(ammounts.base);
					currentGroup.net = currentGroup.net
							.add(ammounts.net);
					currentGroup.margin = currentGroup.margin
							.add(ammounts.margin);
				}
			}
		}
	}

	/**
	 * Neuberechnung saemtlicher Summen nach Aenderungen.
	 * 
	 */
	private void calculateAll() {
		for (Iterator it = groups.values().iterator(); it.hasNext();) {
			Amounts current = (Amounts) it.next();

			// With includesVat, gross and tax are rebuilt from the summed net. Otherwise net and
			// tax are rebuilt from the summed gross.
			if (this.includesVat) {
				/* Berechnung der Bruttosumme */
				current.base = calcGross(current.net, current.sum);
				/* ermittelte Steuersumme */
				current.margin = current.base.subtract(current.net);
			} else {
				/* Ermittlung der Nettosumme */
				current.net = calcNet(current.base, current.sum);
				current.margin = current.base.subtract(current.net);
			}
		}

		/* Werte wurden neu berechnet */
		calculated = true;
	}

	/**
	 * liefert die aufgestellten Summen je Steuersatz.
	 * 
	 * @return alle Posten der zusammengefassten Zahlungsbelege
	 */

	public final ArrayList getEntries() {
		if (calculated == false) {
			/* Neuberechnung aller Eintraege */
			calculateAll();
		}

		// The list is new, but the Amounts inside it are the live group objects.
		return new ArrayList(this.groups.values());
	}

	/**
	 * ermittelt die Gesamtsummen aller Gruppen.
	 * 
	 * @return gesammelte Summen
	 */

	public final Amounts getTotals() {
		if (calculated == false) {
			/* Neuberechnung aller Eintraege */
			calculateAll();
		}

		Amounts totals = new Amounts(this);
		totals.base = new BigDecimal(0);
		totals.net = new BigDecimal(0);
		totals.margin = new BigDecimal(0);

		for (Iterator iterator = this.groups.values().iterator(); iterator.hasNext();) {
			Amounts current = (Amounts) iterator.next();

			/* Summen der Gruppe zu den Gesamtsummen addieren */
			totals.base = current.base.add(totals.base);
			totals.net = current.net.add(totals.net);
			totals.margin = current.margin.add(totals.margin);
		}
		return totals;
	}

	/**
	 * Ermittlung des Bruttobetrages.
	 * 
	 * @param net
	 *            Nettobetrag
	 * @param vat
	 *            Steuersatz in Prozent (z.B. 19 fuer 19 %)
	 * @return Bruttobetrag mit Mehrwertsteuer
	 */

	public static BigDecimal calcGross(BigDecimal net, BigDecimal vat) {
		BigDecimal taxGross;

		if (net == null || vat == null) {
			return null;
		}

		// Example: net 100.00 at rate 19 gives 1900.0000, moved two places to 19.000000, rounded
		// to 19.00, plus net = 119.00.
		taxGross = net.multiply(vat);

		/* durch 100 teilen, auf 2 Nachkommastellen runden und dem Nettobetrag hinzufuegen */
		return taxGross.movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).add(net);

	}

	/**
	 * Ermittlung des Nettobetrages.
	 * 
	 * @param gross
	 *            Bruttobetrag
	 * @param vat
	 *            Steuersatz in Prozent (z.B. 19 fuer 19 %)
	 * @return Nettobetrag ohne Mehrwertsteuer
	 */

	private static BigDecimal calcNet(BigDecimal gross, BigDecimal vat) {
		if (vat == null) {
			/* fehlender Steuersatz wird als 0 behandelt */
			vat = new BigDecimal(0);
		}

		// Example: gross 119.00 at rate 19 gives 11900.00 / 119 = 100.00, rounded half up to two
		// decimals.
		return gross.multiply(new BigDecimal(100)).divide(
				vat.add(new BigDecimal(100)), 2, BigDecimal.ROUND_HALF_UP);
	}
}
