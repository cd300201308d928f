/*
 * Represents one cash-register journal entry stored in ka_vorgaenge, together with its sales
 * positions and its per-tax-rate sums. Sales, invoice payments, deposits and withdrawals are all
 * written through saveTransaction. It fills in the clerk and timestamp, validates the payment
 * amounts, and reads the register's newest entry to get the next sequence number and the running
 * cash balance. It then writes the entry and, for sale and invoice types, the positions and sums,
 * deleting the entry again if those writes fail. Positions are kept numbered from 1, and sums are
 * cached once they are loaded, computed from positions, or copied from an invoice by
 * createFromInvoice.
 */
package newmod.kasse.cashdesk;

import Tools.QueryBuilder;
import Tools.files.Amounts;

import app.actions.AppActions;
import app.billing.Document2;
import app.billing.InvoiceItem;
import app.contacts.ContactAddress;
import app.invoice.InvoiceSettings;
import i.firebird.FirebirdDbConf;
import newmod.kasse.pdf.CashReceiptPdf;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.UUID;

import system.db.Conn;
import system.db.DbConf.DbType;
import system.db.DbObjectUuid;
import system.sql.Condition;
import system.sql.SqlQuery;
import system.sql.Table;
import system.status.Status;
import system.status.StatusItem;
import system.tools.TC;
import system.tools.TItem;
import system.tools.TList;
import system.tools.TMath;
import system.tools.TRun;
import system.tools.TString;
import Tools.files.TextBuilder;

public class CashTransaction extends DbObjectUuid {

	// kasse kassenbuch

	public static int typeSale = 1;
	public static int typeDeposit = 2;
	public static int typeWithdrawal = 3;
	public static int typeInvoice = 10;
	public static int typeInvoiceAlt = 11;
	public static int paymentCash = 1;
	public static int paymentMixed = 2;
	public static int paymentNonCash = 3;
	public UUID cashRegisterUuid;
	public UUID referenceUuid;
	/**
	 * Set only from the database row or by createFromInvoice; getInvoice uses it to find the paid
	 * invoice, and createFromInvoice queries it to detect an invoice that was already paid.
	 */
	private Integer invoiceId;
	/**
	 * Assigned by updateBalances as the register's latest number plus one, so entries of one
	 * register are numbered consecutively from 1.
	 */
	public int sequenceNumber;
	public LocalDateTime timestamp;
	public int type;
	public String clerk;
	public Integer contactId;
	public String contactNumber;
	public String contactName;
	public String contactAddress;
	public String textTransaction1;
	public String textTransaction2;
	public String textRegister1;
	public String textRegister2;
	public String remarks;
	public BigDecimal totalAmount;
	public BigDecimal cashReceived;
	/**
	 * Computed by validate as the total paid minus the total amount, and later subtracted from
	 * cash received when updateBalances derives the new balance.
	 */
	public BigDecimal cashChange; // Rückgeld
	public BigDecimal nonCashReceived;
	/**
	 * Both balances are filled by updateBalances from the register's newest entry, so they
	 * describe the cash on hand before and after this entry.
	 */
	public BigDecimal cashBalanceOld;
	public BigDecimal cashBalanceNew;
	public int paymentMode;
	public String paymentType;
	/**
	 * Raw lists holding SalesPosition and TaxSummary objects respectively; sums stays null until
	 * it is loaded, computed or copied from an invoice.
	 */
	private ArrayList items;
	private ArrayList sums;
	private CashRegister register;

	@Override
	protected String getTableName() {
		return "ka_vorgaenge";
	}

	@Override
	protected void addValues() {
		add("uuid_kasse", cashRegisterUuid);
		add("uuid_vorgang_bezug", referenceUuid);
		add("id_rechnung", invoiceId);
		add("lfd_nr", sequenceNumber);
		add("zeitpunkt", timestamp);
		add("typ", type);
		add("bearbeiter", clerk);
		add("id_kontakt", contactId);
		add("kontakt_nr", contactNumber);
		add("kontakt_name", contactName);
		add("kontakt_anschrift", contactAddress);
		add("text_vorgang_1", textTransaction1);
		add("text_vorgang_2", textTransaction2);
		add("text_kasse_1", textRegister1);
		add("text_kasse_2", textRegister2);
		add("bemerkungen", remarks);
		add("betrag_gesamt", totalAmount);
		add("bar_erhalten", cashReceived);
		add("unbar_erhalten", nonCashReceived);
		add("bar_zurueck", cashChange);
		add("bar_bestand_neu", cashBalanceNew);
		add("bar_bestand_alt", cashBalanceOld);
		add("zahlungsweise", paymentMode);
		add("zahlungsart", paymentType);
	}

	@Override
	protected void getValues(Conn result, Status status) {
		cashRegisterUuid = result.resUUID("uuid_kasse");
		referenceUuid = result.resUUID("uuid_vorgang_bezug");
		invoiceId = result.resInteger("id_rechnung");
		sequenceNumber = result.resInt("lfd_nr");
		timestamp = result.resLocalDateTime("zeitpunkt");
		type = result.resInt("typ");
		clerk = result.resString("bearbeiter");
		contactId = result.resInteger("id_kontakt");
		contactNumber = result.resString("kontakt_nr");
		contactName = result.resString("kontakt_name");
		contactAddress = result.resString("kontakt_anschrift");
		textRegister1 = result.resString("text_kasse_1");
		textRegister2 = result.resString("text_kasse_2");
		textTransaction1 = result.resString("text_vorgang_1");
		textTransaction2 = result.resString("text_vorgang_2");
		remarks = result.resString("bemerkungen");
		totalAmount = result.resBigDecimal("betrag_gesamt");
		cashReceived = result.resBigDecimal("bar_erhalten");
		nonCashReceived = result.resBigDecimal("unbar_erhalten");
		cashChange = result.resBigDecimal("bar_zurueck");
		cashBalanceOld = result.resBigDecimal("bar_bestand_alt");
		cashBalanceNew = result.resBigDecimal("bar_bestand_neu");
		paymentMode = result.resInt("zahlungsweise");
		paymentType = result.resString("zahlungsart");
	}

	/**
	 * Both invoice types share one label; any unknown type, including 0, yields "-".
	 */
	public static String typeName(int type) {
		if (type == typeSale) {
			return "Kassieren";
		}
		if (type == typeInvoice || type == typeInvoiceAlt) {
			return "Rechnung";
		}
		if (type == typeDeposit) {
			return "Bar-Einlage";
		}
		if (type == typeWithdrawal) {
			return "Bar-Entnahme";
		}
		return "-";
	}

	public static TItem typeItem(int type) {
		return new TItem(type, typeName(type));
	}

	/**
	 * Returns null for any mode other than the three payment constants, including the unset value
	 * 0.
	 */
	public final String paymentModeName() {
		if (paymentMode == paymentCash) {
			return "bar";
		}
		if (paymentMode == paymentNonCash) {
			return "unbar";
		}
		if (paymentMode == paymentMixed) {
			return "mix";
		}
		return null;
	}

	public final ArrayList loadSums(Status status) {
		sums = TaxSummary.loadByVoucher(uuid, status);
		return sums;
	}

	public static ArrayList loadListByQuery(String q, Status status) {
		return loadList(FirebirdDbConf.class, q, CashTransaction.class, status);
	}

	/**
	 * Recomputes only when no sums are cached or reload is true, and in that case also resets
	 * totalAmount to the sum of the gross values. Invoice entries keep the sums copied from the
	 * invoice, because their positions have type 2 and the loop below would reject them as
	 * unknown.
	 */
	public final ArrayList computeSums(boolean reload, Status status) {
		if (type == typeInvoice || type == typeInvoiceAlt) // vorhandenen Daten verwenden
			reload = false;
		if (sums == null || reload) {
			if (items == null) {
				sums = null;
			} else {
				// sum up the positions per tax rate
				Tools.files.TaxSummary accumulator = new Tools.files.TaxSummary(false);
				// Any non-type-1 position adds an error to status, which then also blocks every
				// later position from being added to the accumulator, since the check below looks
				// at the whole status.
				for (SalesPosition si : (ArrayList<SalesPosition>) items) {
					if (si.type != 1) {
						status.addError("Positionstyp unbekannt");
						continue;
					}
					si.calculateAmounts();
					if (!status.hasErrors()) {
						Amounts entry = accumulator.createEntry();
						entry.base = si.netAmount;
						entry.sum = si.taxRate;
						accumulator.addEntry(entry);
					}
				}
				ArrayList list = new ArrayList();
				// Fields are mapped by the accumulator's naming: base becomes gross, sum becomes
				// the tax rate, and margin becomes the tax.
				for (Amounts entry : (ArrayList<Amounts>) accumulator.getEntries()) {
					TaxSummary ts = new TaxSummary();
					ts.gross = entry.base;
					ts.net = entry.net;
					ts.taxRate = entry.sum;
					ts.tax = entry.margin;
					ts.type = 1;
					list.add(ts);
				}
				sums = list;
			}
			// Example: two sums with gross 11.90 and 5.35 give a totalAmount of 17.25; with no
			// sums the total stays zero.
			totalAmount = BigDecimal.ZERO;
			if (TList.isSet(sums))
				for (TaxSummary s : (ArrayList<TaxSummary>) sums)
					totalAmount = totalAmount.add(s.gross);
		}
		return sums;
	}

	public final ArrayList loadItems(Status status) {
		items = SalesPosition.loadByVoucher(uuid, status);
		return items;
	}

	/**
	 * Returns null without querying when the register is null or since is not positive; otherwise
	 * returns entries with sequence number at or above since, in ascending order.
	 */
	public static ArrayList loadSince(UUID kasse, int since, Status status) {
		if (kasse != null && since > 0) {
			SqlQuery q = new SqlQuery(DbType.Firebird);
			q.add(new Table("ka_vorgaenge"));
			q.add(new Condition("uuid_kasse", "=", kasse));
			q.add(new Condition("lfd_nr", ">=", since));
			q.setOrderBy("lfd_nr ASC");
			String query = q.getQuery();
			return loadList(FirebirdDbConf.class, query, CashTransaction.class, status);
		}
		return null;
	}

	/**
	 * A type of 0 or less leaves out the type filter, so the match is by register and sequence
	 * number alone.
	 */
	public static CashTransaction loadByNumber(UUID kasse, int num, int type, Status status) {
		if (kasse != null && num > 0) {
			SqlQuery q = new SqlQuery(DbType.Firebird);
			q.add(new Table("ka_vorgaenge"));
			if (type > 0)
				q.add(new Condition("typ", "=", type));
			q.add(new Condition("uuid_kasse", "=", kasse));
			q.add(new Condition("lfd_nr", "=", num));
			String query = q.getQuery();
			return (CashTransaction) load(FirebirdDbConf.class, query, CashTransaction.class, status);
		}
		return null;
	}

	public final ArrayList getItems() {
		return items;
	}

	/**
	 * After a successful removal the remaining positions are renumbered; removing the second of
	 * three makes the third one position 2.
	 */
	public final boolean removeItem(SalesPosition si) {
		if (items == null)
			return false;
		boolean b = items.remove(si);
		if (b) {
			renumberItems();
		}
		return b;
	}

	public final boolean containsItem(SalesPosition si) {
		if (items != null && si != null)
			return items.contains(si);
		return false;
	}

	/**
	 * A position already in the list, as judged by contains, is ignored, so adding it twice
	 * neither duplicates it nor renumbers.
	 */
	public final void addItem(SalesPosition si) {
		if (items == null) {
			items = new ArrayList();
		} else {
			if (items.contains(si)) {
				return;
			}
		}

		items.add(si);
		renumberItems();
	}

	/**
	 * Positions take their number from their list order, starting at 1, and are renumbered after
	 * every add or remove so the numbers stay gapless.
	 */
	private void renumberItems() {
		int cnt = 1;
		for (SalesPosition si: (ArrayList<SalesPosition>) items) {
			si.position = cnt++;
		}
	}

	/**
	 * Newest first by sequence number; a limit of 0 or less returns all entries of the register.
	 */
	public static ArrayList loadRecent(UUID register, int limit, Status status) {
		QueryBuilder sq = new QueryBuilder("ka_vorgaenge");
		sq.addCondition("uuid_kasse", "=", register);
		sq.orderBy("lfd_nr DESC");
		if (limit > 0) {
			sq.setLimit(limit);
		}
		String query = sq.build();
		return loadList(FirebirdDbConf.class, query, CashTransaction.class, status);
	}

	/**
	 * Sale and invoice entries require at least one position. Deposits and withdrawals are saved
	 * as a bare row without positions or sums.
	 */
	public final boolean saveTransaction(boolean stop, Status status) {
		if (TString.isEmpty(clerk))
			clerk = AppActions.loadUserName();

		if (timestamp == null)
			timestamp = LocalDateTime.now();

		if (type == typeSale)
			return saveWithItems(true, status);
		else if (type == typeInvoice || type == typeInvoiceAlt)
			return saveWithItems(true, status);
		else if (type == typeDeposit || type == typeWithdrawal) {
			// validate must run before updateBalances, because validate sets cashChange, which
			// updateBalances subtracts.
			if (validate(status)) {
				if (updateBalances(status)) {
					// Replaces the balance computed by updateBalances with old balance plus
					// cashReceived, so cashReceived must be set for deposits and withdrawals.
					cashBalanceNew = cashBalanceOld.add(cashReceived);
					return save(FirebirdDbConf.class, status);
				}
			}
			return false;

		} else {
			status.addError("Vorgangstyp unbekannt");
			return false;
		}
	}

	/**
	 * Steps run in a fixed order: validate, read the last balance, save the entry row, then
	 * positions, then sums. Positions and sums need the uuid that the entry's save provides, and
	 * each step stops at the first error already recorded in status.
	 */
	private boolean saveWithItems(boolean validateItems, Status status) {
		if (validateItems) {
			if (TList.isEmpty(items)) {
				status.addError("Keine Positionen vorhanden");
				return false;
			}
		}
		if (validate(status)) {
			if (!status.hasErrors()) {
				if (updateBalances(status)) {
					if (!status.hasErrors()) {
						status.addInfo("Lfd.-Nr. und Barbestand abgefragt");
						if (save(FirebirdDbConf.class, status)) {
							if (!status.hasErrors()) {
								status.addInfo("Vorgang gespeichert");
								if (uuid == null) {
									status.addError("UUID des Vorgangs fehlt, Positionen und Summen können nicht gespeichert werden");
									return false;
								}
								if (validateItems) {
									//
									// save items
									//
									boolean resultItems = true;
									// Stock is applied and the voucher uuid is set before each
									// position is saved; the loop stops at the first position that
									// fails to save.
									for (SalesPosition si: (ArrayList<SalesPosition>) items) {
										si.applyStock(status, true);
										si.voucherUuid = uuid;
										if (!si.save(FirebirdDbConf.class, status)) {
											resultItems = false;
											break;
										}
									}
									if (resultItems && !status.hasErrors()) {
										status.addInfo("Positionen gespeichert");

										//
										// save sums
										//

										boolean resultSums = true;
										// Passing false keeps cached sums, such as those copied
										// from an invoice; for sales without cached sums they are
										// computed from the positions saved above.
										ArrayList temp = computeSums(false, status);
										if (!status.hasErrors()) {
											for (TaxSummary s : (ArrayList<TaxSummary>) temp) {
												s.voucherUuid = uuid;
												if (!s.save(FirebirdDbConf.class, status) || status.hasErrors()) {
													resultSums = false;
													break;
												}
											}
										} else resultSums = false;
										if (resultSums && !status.hasErrors()) {
											status.addInfo("Summen gespeichert");
											return true;
										} else {
											// On failure the entry row written by save is deleted
											// again, so no entry is left that lacks its sums.
											deleteFailedSave(status);
											return false;
										}
									} else {
										deleteFailedSave(status);
										return false;
									}
								} else {
									return true;
								}
							} else {
								return false;
							}
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Deletes this object's own row; if that fails, an error is added to status on top of the
	 * original one.
	 */
	private void deleteFailedSave(Status status) {
		// rollback
		if (!delete(FirebirdDbConf.class, status))
			status.addError("Unvollständig gespeicherter Vorgang konnte nicht gelöscht werden");
	}

	/**
	 * Returns the register's entry with the highest sequence number, or null when the register has
	 * no entries yet; a null register is reported as an error.
	 */
	public static CashTransaction loadLast(UUID register, Status status) {
		if (register == null) {
			status.addError(new StatusItem("InitVg1", "uuid der Kasse ist null", null, null));
			return null;
		}

		QueryBuilder sq = new QueryBuilder("ka_vorgaenge");
		sq.addCondition("uuid_kasse", "=", register);
		sq.orderBy("lfd_nr DESC");
		sq.setLimit(1);
		String query = sq.build();
		return (CashTransaction) load(FirebirdDbConf.class, query, CashTransaction.class, status);
	}

	/**
	 * Reads the register's newest entry to assign this entry's number and balances; any error from
	 * that load aborts with false. The cash effect is cash received minus change. Example: last
	 * entry number 41 with balance 100.00, and cash 20.00 received with 2.50 change, gives number
	 * 42, old balance 100.00 and new balance 117.50.
	 */
	private boolean updateBalances(Status status) {

		CashTransaction lastTransaction = loadLast(cashRegisterUuid, status);
		if (status.hasErrors())
			return false;

		BigDecimal newAmount = BigDecimal.ZERO;
		if (cashReceived != null)
			newAmount = newAmount.add(cashReceived);
		if (cashChange != null)
			newAmount = newAmount.subtract(cashChange);

		// The register's first entry starts at number 1 with an old balance of zero.
		if (lastTransaction == null) {
			sequenceNumber = 1;
			cashBalanceOld = BigDecimal.ZERO;
			cashBalanceNew = newAmount;
		} else {
			// Only an entry without a uuid, one not saved yet, gets a new number, so saving again
			// keeps the existing number.
			if (uuid == null)
				sequenceNumber = lastTransaction.sequenceNumber + 1;

			cashBalanceOld = lastTransaction.cashBalanceNew;
			cashBalanceNew = TMath.add(cashBalanceOld, newAmount, false);
		}

		// Withdrawal amounts are negative, so the check compares the balance with the amount
		// negated. Example: a balance of 50.00 and an amount of -80.00 gives 50 < 80, which is
		// rejected.
		if (type == typeWithdrawal) {
			if (TMath.isSmaller(cashBalanceOld, totalAmount.negate(), true)) {
				status.addError("Es kann nicht mehr entnommen werden als der aktuelle Barbestand von " + TC.toString(cashBalanceOld, 2));
				return false;
			}
		}

		return true;
	}

	/**
	 * For sale and invoice types, validate clears the amount fields that do not apply to the
	 * payment mode and recomputes the change. The result then depends on the whole status, so
	 * errors recorded earlier also make it return false.
	 */
	public final boolean validate(Status status) {
		if (type == typeSale || type == typeInvoice || type == typeInvoiceAlt) {
			if (paymentMode == 0) {
				status.addError("Zahlungsweise unbekannt");
				return false;
			}
			if (paymentMode == CashTransaction.paymentCash)
				nonCashReceived = null;
			else if (paymentMode == CashTransaction.paymentNonCash) {
				cashReceived = null;
				cashChange = null;
			} else if (paymentMode == CashTransaction.paymentMixed) {
				// A mixed payment needs both a cash part and a non-cash part that are not zero.
				if (TMath.isZero(cashReceived, true) || TMath.isZero(nonCashReceived, true)) {
					status.addError("Zahlungsart 'gemischt' ausgewählt aber Beträge bei bar / unbar nicht vollständig");
					return false;
				}
			}
			if (TMath.isPositive(totalAmount, false)) {
				if (TMath.isNegative(cashReceived, false))
					status.addError("Betrag 'bar erhalten' darf nicht negativ sein");
				if (TMath.isNegative(nonCashReceived, false))
					status.addError("Betrag 'unbar erhalten' darf nicht negativ sein");
			}
			BigDecimal totalPayed = TMath.add(cashReceived, nonCashReceived, false);
			if (TMath.isSmaller(totalPayed, totalAmount, true))
				status.addError("erhaltener Betrag reicht nicht aus");

			// Example: a total of 17.50 paid with 20.00 cash gives 2.50 change; a negative
			// difference leaves the change null instead.
			BigDecimal cashChange2 = totalPayed.subtract(totalAmount);
			if (TMath.isNegative(cashChange2, false))
				cashChange = null;
			else
				cashChange = cashChange2;

		} else if (type == typeDeposit || type == typeWithdrawal) {
			// Deposits must be positive and withdrawals negative; a zero amount is rejected for
			// both.
			if (TMath.isZero(totalAmount, true)) {
				status.addError("Betrag fehlt");
				return false;
			}
			if (type == typeDeposit) {
				if (TMath.isNegative(totalAmount, true)) {
					status.addError("Einlage-Betrag ungültig");
					return false;
				}
			}
			if (type == typeWithdrawal) {
				if (TMath.isPositive(totalAmount, true)) {
					status.addError("Entnahme-Betrag ungültig");
					return false;
				}
			}
			return true;
		} else {
			status.addError("Vorgangstyp unbekannt");
			return false;
		}
		return status.hasNoErrors();
	}

	/**
	 * Builds up to three lines: the contact number with its prefix, then the name and the address,
	 * each added through TextBuilder.
	 */
	public final String getCustomerText() {
		TextBuilder sb = new TextBuilder();
		sb.appendPrefixedLine("Kunden-Nr. ", contactNumber);
		sb.appendLine(contactName);
		sb.appendLine(contactAddress);
		String s = sb.toString();
		return s;
	}

	/**
	 * Loads the register once and caches it; if the load returns null, the next call tries again.
	 */
	public final CashRegister getRegister(Status status) {
		if (register == null)
			register = CashRegister.loadByUuid(cashRegisterUuid, status);
		return register;
	}

	/**
	 * Returns "FEHLER" when the register cannot be loaded, otherwise the register's label, with or
	 * without its number.
	 */
	public final String getRegisterText(Status status, boolean number) {
		CashRegister reg = getRegister(status);
		if (reg == null)
			return "FEHLER";
		return reg.getLabel(number);
	}

	public String toString() {
		return typeName(type) + " " + sequenceNumber;
	}

	/**
	 * Builds the receipt PDF first. Without direct printing the PDF is opened and true is
	 * returned. With direct printing, the program from AppActions.loadLibre is run with "/p", the
	 * PDF path and a printer name, and the result reflects that run's status.
	 */
	public final boolean printReceipt(Status status, boolean printDirectly) {
		CashReceiptPdf print = new CashReceiptPdf(this, status);
		if (print.createPdf()) {
			if (!printDirectly) {
				print.open();
				return true;
			} else {

				Path in = print.getOutPath();
				Path exe = AppActions.loadLibre(status);
				if (status.hasNoErrors() && exe != null) {
					TRun p = new TRun(exe);
					p.addArg("/p");

					p.addArg(in);

					p.addArg("Microsoft Print to PDF");

					p.run();
					status.addStatus(p.getStatus());
					return status.hasNoErrors();
				}
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Uses a fresh Status, so errors from loading the register are dropped and the text reads
	 * "FEHLER - 42" in that case; the abbreviation flag does not affect the result.
	 */
	public final String describe(boolean abbreviation) {
		return TString.concat(getRegisterText(new Status(), false), " - ", String.valueOf(sequenceNumber), null);
	}

	/**
	 * Example: register number 3 and sequence 42 give "K-3-42", and a test register gives
	 * "K-TEST-42"; the result is null when the register cannot be loaded.
	 */
	public final String buildReceiptNumber(Status status) {
		CashRegister cr = getRegister(status);
		if (cr == null)
			return null;
		StringBuilder sb = new StringBuilder();
		sb.append("K-");
		if (cr.isTestRegister())
			sb.append("TEST");
		else
			sb.append(cr.number);

		sb.append("-").append(sequenceNumber);

		return sb.toString();
	}

	/**
	 * Builds an unsaved invoice-payment entry from a type-1 document; the caller still has to call
	 * saveTransaction. Null input returns null without any error. Any rejection adds an error and
	 * returns null.
	 */
	public static CashTransaction createFromInvoice(Document2 inv, CashRegister reg, Status status) {
		if (inv == null || reg == null) {
			return null;
		}

		if (inv.docType != 1) {
			status.addError(inv.getDocumentLabel() + " kann nicht mit der Kasse bezahlt werden");
			return null;
		}
		CashTransaction old;
		{
			// Documents without a positive id skip the duplicate check. Otherwise an existing
			// entry for this invoice on a non-test register means the invoice was already paid,
			// and so does a failed check.
			if (inv.id > 0) {
				QueryBuilder sq = new QueryBuilder("ka_vorgaenge");
				sq.addCondition("id_rechnung", "=", inv.id);
				sq.addSubquery("uuid_kasse", "SELECT uuid FROM KA_KASSEN where testkasse=0", false); // nur bei der normalen Kasse
				String query = sq.build();
				System.out.println(query);
				old = (CashTransaction) load(FirebirdDbConf.class, query, CashTransaction.class, status);
			} else
				old = null;
			if (status.hasErrors()) {
				status.addError("Prüfung, ob die Rechnung bereits mit der Kasse bezahlt wurde, konnte nicht durchgeführt werden");
			}
			if (old != null) {
				status.addError("die Rechnung wurde bereits mit der Kasse bezahlt");
			}
			if (status.hasErrors()) {
				return null;
			}

		}
		CashTransaction vg = new CashTransaction();
		vg.cashRegisterUuid = reg.uuid;
		// The pricing mode of the invoice decides which of the two invoice types is used, and it
		// is also passed to every price lookup below.
		if (inv.isNetPricing())
			vg.type = typeInvoice;
		else
			vg.type = typeInvoiceAlt;
		vg.invoiceId = inv.id;

		boolean invoicing = InvoiceSettings.hasInvoicing();
		boolean extended = InvoiceSettings.isExtendedDocument();
		ArrayList invoiceItems = InvoiceItem.findByDocument(inv.id, invoicing, extended);

		if (TList.isEmpty(invoiceItems)) {
			status.addError("In der Rechnung sind keine Positionen enthalten");
			return null;
		}

		vg.remarks = TString.concat(TString.concat("Zahlung für Rechnung", " ", inv.number, null), " vom ", AppActions.formatDate(inv.date), null);
		vg.totalAmount = inv.finalAmount;
		if (!TMath.isPositive(vg.totalAmount, false)) {
			status.addError("Endbetrag der Rechnung ist nicht positiv");
			return null;
		}

		vg.contactId = inv.contactId;
		vg.contactNumber = inv.getContactDetail();
		vg.contactName = inv.getRecipientName();

		ContactAddress ca = inv.getAddress();
		if (ca != null)
			vg.contactAddress = ca.format((String) null);

		inv.calculateTotals();

		for (InvoiceItem ii: (ArrayList<InvoiceItem>) invoiceItems) {
			SalesPosition pos = new SalesPosition();
			// Invoice positions are marked type 2, and the net amount is taken from the total
			// price, so computeSums never recalculates them.
			pos.type = 2;
			pos.articleId = ii.articleId;
			pos.articleVariantId = ii.variantId;

			ii.getArticle();

			pos.articleNo = ii.getArticleCode();
			pos.ean = ii.getEan();
			pos.description = ii.getFullText();
			pos.quantity = ii.quantity;
			pos.unitPrice = ii.getListPrice(inv.isNetPricing());
			pos.totalPrice = ii.getPrice(false, inv.isNetPricing());
			pos.taxRate = ii.vatRate;
			pos.discountPercent = ii.getDiscountPercent(inv.isNetPricing());
			pos.netAmount = pos.totalPrice;
			vg.addItem(pos);
		}

		// Shipping becomes one extra position with quantity 1. Its netAmount is set after addItem,
		// which does not read it.
		if (inv.hasShipping()) {
			SalesPosition pos = new SalesPosition();
			pos.description = inv.getShippingLabel();
			pos.taxRate = inv.shippingTaxRate;
			pos.quantity = BigDecimal.ONE;
			pos.unitPrice = inv.getShippingAmount();
			pos.totalPrice = pos.unitPrice;
			vg.addItem(pos);
			pos.netAmount = pos.totalPrice;
		}

		// Sums are copied from the invoice's tax rows with the same field mapping computeSums
		// uses, so saving keeps the invoice's own tax breakdown.
		vg.sums = new ArrayList();
		for (Amounts e: (ArrayList<Amounts>) inv.getTaxRows()) {
			TaxSummary ts = new TaxSummary();
			ts.gross = e.base;
			ts.net = e.net;
			ts.tax = e.margin;
			ts.taxRate = e.sum;
			vg.sums.add(ts);
		}

		return vg;
	}

	/**
	 * Returns null when the entry is not linked to an invoice.
	 */
	public final Document2 getInvoice() {
		// Rechnung laden
		if (invoiceId != null)
			return Document2.findById(invoiceId);
		return null;
	}

}
