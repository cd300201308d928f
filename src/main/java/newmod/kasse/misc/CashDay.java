package newmod.kasse.misc;

import java.time.LocalDate;
import java.util.ArrayList;

import newmod.kasse.cashdesk.CashRegister;
import newmod.kasse.cashdesk.CashTransaction;

/** Filter des Kassen-Journals (Zeitraum, Lfd.-Nummern, Texte, Typen, Kassen) und die damit geladenen Vorgänge. */
public final class CashDay {

    public LocalDate dateFrom;
    public LocalDate dateTo;
    public int receiptNoFrom;
    public int receiptNoTo;
    public String customer;
    public String clerk;
    public String remarks;
    /** Vorgangs-Typen (CashTransaction.typeXxx) */
    public ArrayList<Integer> types;
    public ArrayList<CashRegister> registers;
    /** die gefundenen Vorgänge */
    public ArrayList<CashTransaction> transactions;
}
