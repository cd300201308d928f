package app.accounting.model;

import Control.Main;
import Control.database.QueryResult;
import app.modules.DbRecord;

import java.util.ArrayList;

/**
 * Format to specify how to parse a account statement file
 * (CSV file deposited by the bank)
 */
public final class ImportFormat extends DbRecord
{
	public String formatName = null;

	/**
	 * File types that might match this format.
	 * csv, tse, txt, etc.
	 */
	public String fileExtension = "csv";

	/**
	 * Separator that separates the columns: ';' or ',' etc.
	 */
	public String separator = null;

	/**
	 * Character that encloses the values: '"' or ''' etc.
	 */
	public String quoteChar = null;

	/**
	 * How many lines should we skip at the beginning
	 * before the CSV data starts.
	 */
	public int skipLines = 0;

	/**
	 * The charset to use when reading the file.
	 */
	public String charset = null;

	/**
	 * These are column indexes into a split line; -1 means the file has no such column, as with
	 * the Commerzbank name.
	 */
	public int dateColumn = -1;
	public int amountColumn = -1;
	public int purposeColumn = -1;
	public int nameColumn = -1;
	public int balanceColumn = -1;


	public ImportFormat()
	{
	}

	/**
	 * Returns the formats stored in the database,
	 * followed by the pre-defined file formats.
	 */
	public static ArrayList<ImportFormat> defaultFormats()
	{
		ArrayList<ImportFormat> list = new ArrayList<>();
		ImportFormat format;

		// --Paypal
		format = new ImportFormat();
		// Built-in formats use negative IDs, which toString marks with " (*)", so each one must
		// stay distinct and below zero.
		format.id = -1;
		format.formatName = "Paypal";
		format.separator = ",";
		format.quoteChar = "\"";
		format.skipLines = 1;
		format.dateColumn = 0;
		format.amountColumn = 7;
		format.nameColumn = 3;
		format.purposeColumn = 15;
		format.balanceColumn = 8;
		list.add(format);

		// --Sparkasse
		format = new ImportFormat();
		format.id = -2;
		format.formatName = "Sparkasse";
		format.separator = ";";
		format.quoteChar = "\"";
		format.skipLines = 1;
		format.dateColumn = 2;
		format.nameColumn = 5;
		format.purposeColumn = 4;
		format.amountColumn = 8;
		list.add(format);

		// --Raiffeisenbank / Volksbank
		format = new ImportFormat();
		format.id = -3;
		format.formatName = "Volksbank / Raiffeisenbank";
		format.separator = ";";
		format.quoteChar = "\0";
		format.skipLines = 1;
		format.dateColumn = 2;
		format.nameColumn = 3;
		format.purposeColumn = 5;
		format.amountColumn = 19;
		list.add(format);

		// --Postbank
		format = new ImportFormat();
		format.id = -4;
		format.formatName = "Postbank";
		format.separator = ";";
		format.quoteChar = "\"";
		format.skipLines = 9;
		format.dateColumn = 1;
		format.nameColumn = 4;
		format.purposeColumn = 3;
		format.amountColumn = 6;
		list.add(format);

		// --Commerzbank
		format = new ImportFormat();
		format.id = -5;
		format.formatName = "Commerzbank";
		format.separator = ";";
		format.quoteChar = "\0";
		format.skipLines = 1;
		format.dateColumn = 1;
		format.nameColumn = -1;
		format.purposeColumn = 3;
		format.amountColumn = 4;
		list.add(format);

		// --DKB
		format = new ImportFormat();
		format.id = -6;
		format.formatName = "DKB";
		format.separator = ";";
		format.quoteChar = "\"";
		format.skipLines = 7;
		format.dateColumn = 1;
		format.nameColumn = 3;
		format.purposeColumn = 4;
		format.amountColumn = 7;
		list.add(format);

		// --Ing Diba
		format = new ImportFormat();
		format.id = -7;
		format.formatName = "Ing Diba";
		format.separator = ";";
		format.quoteChar = "\"";
		format.skipLines = 8;
		format.dateColumn = 1;
		format.nameColumn = 2;
		format.purposeColumn = 4;
		format.amountColumn = 5;
		list.add(format);

		// --Cortal Consors
		format = new ImportFormat();
		format.id = -8;
		format.formatName = "Cortal Consors";
		format.separator = ";";
		format.quoteChar = "";
		format.skipLines = 1;
		format.dateColumn = 1;
		format.nameColumn = 2;
		format.purposeColumn = 8;
		format.amountColumn = 9;
		list.add(format);

		// --Star Money
		format = new ImportFormat();
		format.id = -9;
		format.formatName = "Star Money";
		format.separator = ";";
		format.quoteChar = "\"";
		format.skipLines = 1;
		format.dateColumn = 0;
		format.nameColumn = 2;
		format.purposeColumn = 3;
		format.amountColumn = 18;
		list.add(format);

		// --Formate aus der Datenbank
		final String sql = "SELECT * FROM B_KONTOAUSZUG_IMPORT_FORMATE";
		ArrayList<ImportFormat> dbFormats = loadFormats(sql);

		// The database list is extended in place, so stored formats come before the built-in ones.
		// Both are rebuilt on every call.
		dbFormats.addAll(list);
		return dbFormats;
	}

	/**
	 * Loads the formats returned by the given query.
	 */
	private static ArrayList<ImportFormat> loadFormats(String sql)
	{
		// Every stored row becomes a format; an empty table gives an empty list.
		final QueryResult result = Main.getCachedDatabase();
		result.runStatement(sql);

		ArrayList<ImportFormat> list = new ArrayList<ImportFormat>();

		while (result.next2())
		{
			ImportFormat format = new ImportFormat();
			format.id = result.getIntValue("ID");
			format.formatName = result.getText("BEZEICHNUNG");
			format.fileExtension = result.getText("ENDUNG");
			format.quoteChar = result.getText("QUOTE");
			format.separator = result.getText("TRENNER");
			format.skipLines = result.getIntValue("ZEILEN_AUSLASSEN");

			format.dateColumn = result.getIntValue("COL_DATUM");
			format.nameColumn = result.getIntValue("COL_NAME");
			format.purposeColumn = result.getIntValue("COL_VERWENDUNGSZWECK");
			// The balance column is not stored, so balanceColumn always stays -1 for database
			// formats.
			format.amountColumn = result.getIntValue("COL_BETRAG");

			// Only stored formats set a charset; the built-in ones keep it null.
			format.charset = result.getText("TEXT_CHARSET");

			list.add(format);
		}

		return list;
	}

	@Override
	public String toString()
	{
		// A null formatName yields "null" here through string concatenation.
		String str = formatName;
		// Negative IDs are the built-in formats defined in defaultFormats.
		if (id < 0)
			str += " (*)";
		return str;
	}
}
