package Tools.files;

import Control.AppConfig;
import Control.AppStartup;
import Control.Main;
import Control.database.Settings;

import app.ui.WaitCursor;
import app.actions.AppActions;

import Tools.Classic.ImageInfo;
import Tools.dialogs.ProgressDialog;
import Tools.dialogs.MessageBox;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import system.status.Status;
import system.tools.TCal;
import system.tools.TFiles;
import system.tools.TRun;
import system.tools.TString;
import system.tools.TUrl;

/**
 * 
 * Helper-Routinen fuer Dateioperationen.
 * 
 */
public final class FileTools {
	private static final Dimension DIALOG_SIZE = new Dimension(800, 600);

	/**
	 * Ueber einen Auswahldialog eine Datei zum Lesen auswaehlen.
	 * Pfad nur dann vorbelegen, wenn kein letzter Pfad in den Einstellungen
	 * hinterlegt ist und wir nicht in einem eingebetteten Programm laufen.
	 * 
	 * @param title               Titel des Fenster
	 * @param startPath           wird nicht ausgewertet
	 * @param directoriesOnly     nur Verzeichnisse auswaehlbar?
	 * @return ausgewaehlte Datei
	 */
	public static File chooseOpenFile(String title, File startPath,
			boolean directoriesOnly) {
		/* ohne Filtereinstellung auswaehlen */
		return chooseOpenFileWithFilter(title, directoriesOnly, null,
				null);
	}

	/**
	 * Ueber einen Auswahldialog eine Datei zum Lesen auswaehlen.
	 * 
	 * @param title               Titel des Fensters
	 * @param directoriesOnly     nur Verzeichnisse auswaehlbar?
	 * @param preferenceKey       Schluessel fuer Verzeichnis-Vorbelegung oder
	 *                            null
	 * @param filterDescription   kommagetrennt: Beschreibung, gefolgt von den
	 *                            Dateiendungen
	 * @return ausgewaehlte Datei
	 */
	public static File chooseOpenFileWithFilter(String title,
			boolean directoriesOnly, String preferenceKey,
			String filterDescription) {
		File startPath = null;
		JFileChooser chooser;
		FileNameExtensionFilter filter;

		/* letztes Verzeichnis aus den Einstellungen vorhanden? */
		if ((startPath = getDirectoryPreference(preferenceKey, true)) == null) {
			if (Main.isEmbedded() == false) {
				startPath = new File("e:/Temp"); /* Vorbelegung */
			}
		}

		/* File-Chooser erzeugen im aktuellen Verzeichnis */
		if (startPath == null) {
			chooser = new JFileChooser();
		} else if (startPath.exists()) {
			chooser = new JFileChooser(startPath);
		} else {
			chooser = new JFileChooser();
		}

		/* Auswahl-Dialog mit gewuenschter Groesse vorbereiten */
		chooser.setPreferredSize(DIALOG_SIZE);

		if (TString.isEmpty(filterDescription) == false) {
			String[] values = filterDescription.split(",");
			String header = null;
			ArrayList<String> list = new ArrayList<>();

			/* Array mit Endungen ab der 2. */
			for (String entry : values) {
				if (header == null) {
					header = entry.trim();
				} else {
					list.add(entry.trim());
				}
			}

			/* keine eigentlichen Endungen beschrieben? die Uebersicht wird selbst Endung */
			if (list.isEmpty()) {
				list.add(header);
			}

			/* Filter mit Kopfzeile und den Endungen erzeugen */
			filter = new FileNameExtensionFilter(header,
					list.toArray(new String[list.size()]));
			chooser.setFileFilter(filter);
		}

		if (directoriesOnly) {
			/* nur Verzeichnisse auswaehlen lassen */
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			/* nur Dateien auswaehlen lassen */
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}

		if (title != null) {
			chooser.setDialogTitle(title);
		}
		chooser.setMultiSelectionEnabled(false);

		/* Dialog-Vorgang ausfuehren */
		if (chooser.showOpenDialog(WaitCursor.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();

			/* Erfolgreich ausgewaehlt? */
			if (file != null) {
				setDirectoryPreference(preferenceKey,
						file.getParentFile());
			}

			/* Verzeichnis/Datei ausgewaehlt? */
			return file;
		}

		return null;
	}

	/**
	 * Ueber einen Auswahldialog mehrere Dateien zum Lesen auswaehlen.
	 * 
	 * @param parent              Vaterknoten
	 * @param startPath           gibt ein Pfad an, welches Default-Verzeichnis
	 *                            angezeigt wird
	 * @return ausgewaehlte Datei
	 */

	public static File[] chooseOpenFiles(Component parent, File startPath) {
		JFileChooser chooser;

		/* File-Chooser erzeugen im aktuellen Verzeichnis */
		if (startPath == null) {
			chooser = new JFileChooser();
		} else if (startPath.exists()) {
			chooser = new JFileChooser(startPath);
		} else {
			chooser = new JFileChooser();
		}

		/* Auswahl-Dialog mit gewuenschter Groesse vorbereiten */
		chooser.setPreferredSize(DIALOG_SIZE);

		/* nur Dateien, Mehrfachauswahl erlaubt */
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);

		/* Dialog-Vorgang ausfuehren */
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			/* Verzeichnis/Datei ausgewaehlt? */
			return chooser.getSelectedFiles();
		}

		return null;
	}

	/**
	 * Ueber einen Auswahldialog eine Datei zum Erstellen auswaehlen.
	 * 
	 * @param title               Titel des Fensters
	 * @param startPath           gibt ein Pfad an, welches Default-Verzeichnis
	 *                            angezeigt wird
	 * @param fileName            Vorgabe fuer den Dateinamen, <code>null</code> fuer
	 *                            keine Vorgabe
	 * @return ausgewaehlte Datei
	 */

	public static File chooseSaveFile(String title, File startPath,
			String fileName) {
		/* keine Verzeichnis-Vorbelegung, kein Schluessel */
		return chooseSaveFileInDirectory(title, startPath, fileName, null);
	}

	/**
	 * Ueber einen Auswahldialog eine Datei zum Erstellen auswaehlen.
	 * 
	 * @param title               Titel des Fensters
	 * @param startPath           gibt ein Pfad an, welches Default-Verzeichnis
	 *                            angezeigt wird
	 * @param fileName            Vorgabe fuer den Dateinamen, <code>null</code> fuer
	 *                            keine Vorgabe
	 * @param preferenceKey       Schluessel fuer Verzeichnis-Vorbelegung oder
	 *                            null
	 * @return ausgewaehlte Datei
	 */

	public static File chooseSaveFileInDirectory(String title,
			File startPath, String fileName, String preferenceKey) {
		boolean overwrite;
		JFileChooser chooser;
		File selectedFile;
		File preferencesDir;

		/* Verzeichnis-Vorbelegung, aufgrund des Schluessels */
		if ((preferencesDir = getDirectoryPreference(preferenceKey,
				true)) != null) {
			if (preferencesDir.isDirectory()) {
				startPath = preferencesDir;
			}
		}

		/* File-Chooser erzeugen im aktuellen Verzeichnis */
		if (startPath == null || startPath.isDirectory() == false) {
			chooser = new JFileChooser();
		} else {
			chooser = new JFileChooser(startPath);
		}

		/* Auswahl-Dialog mit gewuenschter Groesse vorbereiten */
		chooser.setPreferredSize(DIALOG_SIZE);
		chooser.setDialogTitle(title);

		if (fileName != null) {
			/* vorbelegen eines Dateinamens */
			chooser.setSelectedFile(new File(fileName));
		}

		/* Dialog-Vorgang ausfuehren */
		if (chooser.showSaveDialog(
				WaitCursor.getMainFrame()) == JFileChooser.CANCEL_OPTION) {
			/* Auswahl wurde abgebrochen */
			return null;
		} else if ((selectedFile = chooser.getSelectedFile()) == null) {
			/* keine korrekte Datei ausgewaehlt */
			return null;
		} else if (selectedFile.isFile()) {
			/* Datei existiert bereits, darf ueberschrieben werden? */
			overwrite = AppActions.confirm("Warnung",
					"Die ausgew\u00e4hlte Datei existiert bereits.\n\u00dcberschreiben?");
			if (overwrite == false) {
				/* ueberschreiben wurde nicht gewuenscht */
				return null;
			}
		}

		/* Erfolgreich ausgewaehlt? */
		if (preferenceKey != null) {
			setDirectoryPreference(preferenceKey,
					selectedFile.getParentFile());
		}

		/* Verzeichnis/Datei ausgewaehlt? */
		return selectedFile;
	}

	/**
	 * Kopiert ein File nach eine Zieldatei.
	 * 
	 * @param source              Quelldatei
	 * @param target              Zieldatei
	 * @param overwrite           <code>true</code>, wenn bestehende Datei
	 *                            ueberschrieben werden darf, sonst nicht
	 * @return Erfolgsstatus der Operation
	 */
	public static boolean copyFile(File source, File target,
			boolean overwrite) {
		return copyFileWithProgress(source, target, overwrite, (String) null);
	}

	/**
	 * Kopiert ein File mit Fortschrittsanzeige nach einem Zieldatei.
	 * 
	 * @param source              Quelldatei
	 * @param target              Zieldatei
	 * @param overwrite           <code>true</code>, wenn bestehende Datei
	 *                            ueberschrieben werden darf, sonst nicht
	 * @param progressMessage     gewuenschter Hinweistext im ProgressDialog oder
	 *                            <code>null</code>, wenn ohne Anzeige gearbeitet
	 *                            werden soll
	 * @return Erfolgsstatus der Operation
	 */
	public static boolean copyFileWithProgress(File source, File target,
			boolean overwrite, String progressMessage) {
		boolean result = false;

		if (progressMessage != null) {
			ProgressDialog progressDialog = new ProgressDialog();
			SwingWorker worker = new CopyWorker(source, target, overwrite,
					progressDialog, progressMessage);

			/* Aufgabe dem Dialog mitgeben */
			progressDialog.setWorker(worker);

			/* Wait-Schleife starten */
			progressDialog.setVisible(true);

			try {
				if (((Boolean) worker.get()) == false) {
					/* Operation fehlgeschlagen */
					result = false;
				} else {
					result = true;
				}
			} catch (Exception e) {
				result = false;
			}

			if (progressDialog.isCancelled()) {
				/* Benutzer-Abbruch */
				result = false;
			}

		} else {
			/* direkte Durchfuehrung ohne Fortschrittsanzeige */
			result = copyFileTo(source, target, overwrite, null, null);
		}

		return result;
	}

	/**
	 * Kopiert eine Datei, optional mit Anzeige in einem ProgressDialog.
	 * 
	 * @param source          Quelldatei
	 * @param target          Ziel
	 * @param overwrite       <code>true</code>, wenn dabei ein bereits
	 *                        existierendes Ziel ueberschrieben werden darf,
	 *                        sonst <code>false</code>
	 * @param progressDialog  Hinweis-Fenster oder <code>null</code>, wenn
	 *                        kein Hinweistext gewuenscht ist
	 * @param progressMessage wenn ein Hinweisfenster angezeigt werden soll,
	 *                        ist dies der Beschreibungstext
	 * @return Erfolgsstatus der Operation
	 * 
	 */
	static boolean copyFileTo(File source, File target,
			boolean overwrite, ProgressDialog progressDialog,
			String progressMessage) {
		InputStream inputStream;
		OutputStream outputStream;
		byte[] buffer;
		long fileSize;
		long spaceAvailable = -1L;
		int read = 0;

		if (target.isFile() && overwrite == false) {
			/* ueberschreiben ist nicht erlaubt? */
			return false;
		}

		/* Existiert ausreichender Speicherplatz? */
		fileSize = source.length();

		if (target.getParentFile().isDirectory()) {
			spaceAvailable = target.getParentFile().getFreeSpace();
		}

		if (spaceAvailable != -1 && fileSize + (1024 * 1024) > spaceAvailable) {
			System.err
					.println("Datei kann nicht kopiert werden; nicht genug Speicherplatz frei: "
							+ source.getAbsolutePath() + " nach "
							+ target.getAbsolutePath());
			return false;
		}

		try {
			inputStream = new FileInputStream(source);
			outputStream = new FileOutputStream(target);
			buffer = new byte[16384];

			if (progressDialog != null) {
				/* Hinweis: maximale Groesse bekannt geben */
				progressDialog.setMaximum(fileSize);
				progressDialog.setMessage(progressMessage);
				progressDialog.setIndeterminate(false);
			}

			while ((read = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, read);

				/* Hinweis?, ProgressDialog-Werte setzen */
				if (progressDialog != null) {
					progressDialog.addProgress(read);

					/* wurde der Abbruch ausgeloest */
					if (progressDialog.isCancelled()) {
						/* Streams schliessen, Zieldatei loeschen */
						inputStream.close();
						outputStream.close();
						target.delete();
						return false;
					}
				}
			}
			inputStream.close();
			outputStream.close();

			return true;
		} catch (Exception e) {
			System.err
					.println("Fehler beim Datei Kopieren " + e.getMessage());
		}

		/* Fehler */
		return false;
	}

	/**
	 * Kopiert ganze Ordnerstruktur rekursiv.
	 * 
	 * @param source          Ausgangsordner
	 * @param target          Ziel
	 * @param overwrite       <code>true</code>, wenn dabei existierende ziel
	 *                        ueberschrieben werden duerfen, sonst
	 *                        <code>false</code>
	 * @param excludes        Ausnahmedateien
	 * @return Erfolgsstatus der Operation
	 */
	public static boolean copyFolder(File source, File target,
			boolean overwrite, String... excludes) {
		if (source == null || target == null) {
			return false;
		}

		if (source.isDirectory() == false) {
			System.err
					.println("Fehler beim Ordner kopieren, Ausgangsordner ungueltiger Ordner: "
							+ source);
			return false;
		}

		/* ggf. anlegen */
		if (target.isDirectory() == false) {
			target.mkdirs();
		}

		boolean result = true;
		for (File f : source.listFiles()) {
			/* soll die Datei kopiert werden? */
			boolean copy = true;

			/* Ausnahmedateien nicht kopieren */
			for (String e : excludes) {
				if (f.getName().equalsIgnoreCase(e)) {
					copy = false;
					break;
				}
			}

			if (copy) {
				File newTarget = new File(target + "/" + f.getName());
				if (f.isDirectory()) {
					/* rekursiv Ordner kopieren */
					result &= copyFolder(f, newTarget, overwrite, new String[0]);
				} else if (f.isFile()) {
					/* ohne Fortschrittsanzeige kopieren */
					result &= copyFileWithProgress(f, newTarget, overwrite, (String) null);
				}
			}
		}
		return result;
	}

	/**
	 * rekursives Loeschen eines Verzeichnisses.
	 * 
	 * @param path            Startverzeichnis
	 * @param force           nicht loeschbare Dateien beim Beenden loeschen
	 * @return Erfolgsstatus des Loeschens
	 * 
	 */
	public final static boolean deleteDirectory(File path,
			boolean force) {
		/* fehlt der Pfad? */
		if (path == null) {
			return false;
		}

		if (path.listFiles() == null) {
			return false;
		}

		for (File entry : path.listFiles()) {
			boolean deleted;

			if (entry.isFile()) {
				/* Datei loeschen */
				if ((deleted = entry.delete()) == false && force) {
					entry.deleteOnExit(); /* erzwingen */
				}
			} else if (entry.isDirectory()) {
				deleteDirectory(entry, force); /* rekursiv */
			}
		}

		return path.delete();
	}

	/**
	 * Delegiert an {@link CommandLine#openFile(File)}.
	 * 
	 * @param file            Datei
	 * @return Erfolgsstatus der Operation
	 */

	public static boolean open(File file) {
		return CommandLine.openFile(file);
	}

	/**
	 * startet einen Prozess zu einer Datei mit einem zusaetzlichen Argument.
	 * 
	 * @param file            Datei, zu der der Prozess gestartet werden soll
	 * @param message         zu uebergebendes Argument oder <code>null</code>
	 * @return Prozess oder <code>null</code> bei Fehler
	 */

	public static Process startProcess(File file, String message) {
		CommandLine cmd;

		cmd = new CommandLine(file);
		cmd.addArgument(message);

		/* Prozess starten */
		return cmd.start2();
	}

	/**
	 * Ausfuehren einer externen Anwendung.
	 * 
	 * @param program           Programm
	 * @param arguments         gewuenschte Argumente
	 * @param inConsoleWindow   wird nicht ausgewertet; die Ausfuehrung erfolgt
	 *                          immer ueber <code>cmd /c</code>
	 * @param quoteProgram      Programmname mit Anfuehrungszeichen versehen?
	 * @param quoteArguments    Argumentezeile mit Anfuehrungszeichen
	 *                          versehen?
	 * @return Prozess oder <code>null</code> bei Fehler
	 */

	public static Process runCommand(String program, String arguments,
			boolean inConsoleWindow, boolean quoteProgram,
			boolean quoteArguments) {
		String command = null;
		Process process;
		Thread outputThread;
		Thread errorThread;
		StringBuilder commandBuilder = null;
		/* Ausfuehrung immer ueber die Kommandozeile */
		boolean useCmdShell = true;

		/* Kommandozeile zusammenbauen */
		if (program == null) {
			command = null;
		} else {
			commandBuilder = new StringBuilder();

			if (useCmdShell) {
				commandBuilder.append("cmd /c \"");
			}

			if (quoteProgram) {
				commandBuilder.append("\""); /* mit Anfuehrungszeichen */
			}

			commandBuilder.append(program);

			if (quoteProgram) {
				commandBuilder.append("\""); /* mit Anfuehrungszeichen */
			}

			if (arguments != null) {
				commandBuilder.append(" ");

				if (quoteArguments) {

					commandBuilder.append("\""); /* mit Anfuehrungszeichen */
				}

				commandBuilder.append(arguments);

				if (quoteArguments) {

					commandBuilder.append("\""); /* mit Anfuehrungszeichen */
				}
			}

			if (useCmdShell) {
				commandBuilder.append("\"");
			}

			command = commandBuilder.toString();
			System.out.println("Run: " + command);
		}

		/* auszufuehrendes Programm mit Inhalt leer? */
		if (command == null) {
			return null;
		}

		try {
			process = Runtime.getRuntime().exec(command);
			final StdoutReader outputReader = new StdoutReader(process);
			final StderrReader errorReader = new StderrReader(process);

			outputThread = new Thread(outputReader);
			outputThread.start();
			errorThread = new Thread(errorReader);
			errorThread.start();

			return process;
		} catch (Exception e) {
			System.err
					.println("Fehler beim Ausf\u00fchren von: " + program + "\n"
							+ e.getMessage());
		}

		/* Fehler */
		return null;
	}

	/**
	 * ermittelt eine eventuell vorhandene Dateierweiterung.
	 * 
	 * @param name            Name
	 * @return Hinweis auf Dateierweiterung oder <code>null</code>
	 */

	public static String getFileExtension(String name) {
		int lastIndex;

		/* Punkt im Dateinamen vorhanden? */
		if ((lastIndex = name.lastIndexOf('.')) >= 0) {
			return name.substring(lastIndex + 1);
		}

		/* keine Dateierweiterung enthalten */
		return null;
	}

	/**
	 * prueft, ob eine gueltige Bildinformation hinterlegt ist.
	 * 
	 * @param extension       Dateierweiterung
	 * @return <code>true</code>, wenn sich um ein Bild mit der Endung
	 *         "jpeg", "jpg", "gif", "png" oder "bmp" handelt
	 * 
	 */

	public static boolean isImageExtension(String extension) {
		if (extension == null) {
			return false;
		} else if (extension.equalsIgnoreCase("jpg")) {
			return true;
		} else if (extension.equalsIgnoreCase("jpeg")) {
			return true;
		} else if (extension.equalsIgnoreCase("gif")) {
			return true;
		} else if (extension.equalsIgnoreCase("png")) {
			return true;
		} else if (extension.equalsIgnoreCase("bmp")) {
			return true;
		}

		/* keine Bilddatei ist vorhanden */
		return false;
	}

	/**
	 * Einlesen einer Textdatei in einem String.
	 * 
	 * @param textFile        einzulesende Datei
	 * @param charset         Name des Zeichensatzes, wie <code>UTF-8</code>
	 * @return Inhalt mit Zeilenumbruechen oder <code>null</code> bei Fehler
	 */

	public static String readTextFile(File textFile, String charset) {
		if (textFile == null) {
			return null;
		}

		Status status = new Status();
		Charset cs = TFiles.getCharsetByName(charset);

		return TFiles.readTextFile(textFile.toPath(), cs, status);
	}

	/**
	 * Einlesen von Einstellungen aus einer Datei.
	 * 
	 * @param propertiesFile  zu ladende Datei
	 * @param userSettings    bestehende Einstellungen oder <code>null</code> fuer
	 *                        neue Instanz
	 * @return eingelesene Einstellungen oder <code>null</code> bei Fehler
	 * 
	 */

	public static HashMap loadProperties(File propertiesFile, HashMap userSettings) {
		if (propertiesFile.isFile() == false) {
			return userSettings;
		}

		try {
			FileInputStream inputStream = new FileInputStream(propertiesFile);
			BufferedReader inputReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line;
			String[] values;

			if (userSettings == null) {
				userSettings = new HashMap();
			}

			while ((line = inputReader.readLine()) != null) {
				/* ignorieren, wenn es sich um ein Kommentar handelt */
				if (line.trim().startsWith("#")) {
					continue;
				} else if ((values = line.split("=")) != null
						&& values.length == 2) {
					/* Name und Wert extrahieren, ablegen */
					userSettings.put(values[0].trim(), values[1].trim());
				}
			}

			/* Schnittstelle freigeben */
			inputStream.close();

			return userSettings;
		} catch (Exception eDefault) {
		}

		return null;
	}

	/**
	 * ermittelt ein zu ladendes Icon.
	 * 
	 * @param iconName        Name des Icons ab der Package-Hierarchie
	 * @return gewuenschtes Icon oder <code>null</code> bei Fehler
	 */

	public static ImageIcon loadIcon(String iconName) {
		/* Icon relativ zur Klasse des Hauptfensters laden */
		try {
			return new ImageIcon(WaitCursor.getMainFrame().getClass()
					.getResource(iconName));
		} catch (NullPointerException eIgnore) {
		}

		System.err.println("Icon nicht gefunden: " + iconName);
		return null;
	}

	/**
	 * Delegiert an {@link CommandLine#openFolder(File)}.
	 * 
	 * @param pathName        Pfad
	 * @return <code>false</code> bei fehlendem Pfad, sonst das Ergebnis von
	 *         {@link CommandLine#openFolder(File)}
	 * 
	 */

	public static boolean deletePath(String pathName) {
		if (pathName == null) {
			return false;
		}

		return CommandLine.openFolder(new File(pathName));
	}

	/**
	 * Delegiert an {@link CommandLine#openFolder(File)}.
	 * 
	 * @param path            Pfad
	 * @return Ergebnis von {@link CommandLine#openFolder(File)}
	 * 
	 */

	public static boolean removeFile(File path) {
		return CommandLine.openFolder(path);
	}

	/**
	 * entzippt eine Datei.
	 * 
	 * @param zipFile         Datei, die entzippt werden soll
	 * @param destPath        Ordner, in dem nachher die Dateien liegen
	 * @param overwrite       wird nicht ausgewertet
	 * @return Erfolgsstatus der Operation
	 */

	public static boolean unzip(File zipFile, String destPath,
			boolean overwrite) {
		boolean result = false;

		try {
			ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipFile));
			byte[] buffer = new byte[2048];
			int bytesRead;
			File baseDir = new File(destPath + File.separator).getCanonicalFile();

			/* bis keine Eintraege mehr gefunden werden */
			for (ZipEntry nextEntry; (nextEntry = zipStream.getNextEntry()) != null;) {
				/*
				 * ZIP-Eintrag: Trennzeichen an das Dateisystem angleichen
				 */
				File newFile = new File(
						destPath + File.separator
								+ nextEntry.getName().replace('/', File.separatorChar));

				/* Eintrag muss innerhalb des Zielordners liegen */
				if (newFile.getCanonicalFile().toPath().startsWith(baseDir.toPath()) == false) {
					zipStream.close();
					throw new IOException("ZIP-Eintrag ausserhalb des Zielordners: "
							+ nextEntry.getName());
				}

				if (nextEntry.isDirectory()) {
					zipStream.closeEntry();
					continue;
				}

				/* Parent-Ordner erstellen (falls noch nicht existiert) */
				if ((newFile.getParent()) != null) {
					File newDir = new File(newFile.getParent());
					newDir.mkdirs();
				}

				FileOutputStream fileOutputStream = new FileOutputStream(newFile);

				/* solange lesen, bis EOF erreicht ist */
				while ((bytesRead = zipStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, bytesRead);
				}

				/* Streams und Eintrag schliessen */
				fileOutputStream.close();
				zipStream.closeEntry();
			}
			zipStream.close();

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Einlesen einer ZIP-Textdatei in einem String.
	 * 
	 * @param zipFile         einzulesende ZIP-Datei
	 * @param fileName        Dateiname in der ZIP-Datei
	 * @return Inhalt mit Zeilenumbruechen oder <code>null</code> bei Fehler
	 */

	public static String readZipEntry(File zipFile, String fileName) {
		if (fileName == null || zipFile.isFile() == false || fileName.isEmpty()) {
			return null;
		}

		try {
			ZipFile zip = new ZipFile(zipFile);
			InputStream zipStream = zip.getInputStream(new ZipEntry(fileName));
			byte[] buffer = new byte[2048];
			int bytesRead;
			StringBuilder zipTextBuilder = new StringBuilder();

			/* solange lesen, bis EOF erreicht ist */
			while ((bytesRead = zipStream.read(buffer)) != -1) {
				zipTextBuilder.append(new String(buffer, 0, bytesRead));
			}

			/* Streams und ZIP-Datei schliessen */
			zipStream.close();
			zip.close();

			return zipTextBuilder.toString();
		} catch (Exception e) {
			/* Fehler */
		}

		return null;
	}

	/**
	 * Zip Datei erstellen.
	 * 
	 * @param folder          Ordner, der gepackt werden soll
	 * @param zipFile         Zu speichernde ZIP-Datei
	 * @return Erfolgsstatus der Operation, Fehler bei Rueckgabewert False
	 */

	public static boolean zipFolder(File folder, File zipFile) {
		try {
			ZipOutputStream zipOut = new ZipOutputStream(
					new FileOutputStream(zipFile));

			boolean zipped = addToZip(folder, zipOut, folder.getAbsolutePath());

			zipOut.close();
			return zipped;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Ordner zur Zip-Datei hinzufuegen; rekursive Methode.
	 * 
	 * @param folder          Ordner, der gepackt werden soll
	 * @param zipOut          Ziel-Stream der ZIP-Datei
	 * @param path            Basispfad, relativ zu dem die Eintragsnamen
	 *                        gebildet werden
	 * @return Erfolgsstatus der Operation, Fehler bei Rueckgabewert False
	 */

	private static boolean addToZip(File folder, ZipOutputStream zipOut,
			String path) {
		try {
			String files[] = folder.list();
			String pathAdd = "";
			File absDir = new File(path);

			/* Unterordner: eigenen Verzeichniseintrag erzeugen */
			if (!folder.getAbsolutePath().equalsIgnoreCase(absDir.getAbsolutePath())) {
				/* Startpfad aus Verzeichnis entfernen */
				pathAdd = folder.getAbsolutePath().replace(
						absDir.getAbsolutePath() + File.separator, "");
				/* Backslashes durch Schraegstriche ersetzen */
				pathAdd = pathAdd.replace("\\", "/");
				/* neuen Eintrag fuer ZIP-Datei erzeugen */
				zipOut.putNextEntry(new ZipEntry(pathAdd + "/"));
			}

			/* Dateipfad erzeugen und dann packen */
			for (int i = 0; i < files.length; i++) {
				/* erzeugt Datei */
				File tmpf = new File(folder, files[i]);
				/* bestimmt Pfad */
				String tmpp = tmpf.getPath();
				/* Startpfad aus Verzeichnis entfernen */
				tmpp = tmpp.replace(absDir.getPath() + File.separator, "");

				/* wenn Datei Ordner ist */
				if (tmpf.isDirectory()) {
					tmpp = tmpf.getPath();
					/* gleiches Vorgehen */
					if (addToZip(tmpf, zipOut, path) == false) {
						return false;
					}

					/* Datei Pruefung */
				} else {
					/* erzeugt Stream der Datei */
					FileInputStream fis = new FileInputStream(tmpf);
					/* Startpfad aus Verzeichnis entfernen */
					tmpp = tmpp.replace(absDir.getAbsolutePath() + File.separator, "");
					/* Backslashes durch Schraegstriche ersetzen */
					tmpp = tmpp.replace("\\", "/");
					/* neuen Eintrag fuer ZIP-Datei erzeugen */
					ZipEntry zipEntry = new ZipEntry(tmpp);
					zipOut.putNextEntry(zipEntry);

					/* solange lesen, bis EOF erreicht ist */
					byte[] bytes = new byte[1024];
					int length;
					while ((length = fis.read(bytes)) > 0) {
						zipOut.write(bytes, 0, length);
					}

					/* Eintrag schliessen */
					zipOut.closeEntry();
					/* schliesst Datei-Stream */
					fis.close();

				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * oeffnet eine gewuenschte HTML-Seite in einem externen Browser.
	 * 
	 * @param url             HTML-Adresse, muss komplett entsprechend angegeben
	 *                        werden
	 * @return Erfolgsstatus der Operation
	 */

	public static boolean openInBrowser(String url) {
		return TUrl.openInBrowser(url);
	}

	/**
	 * erstellt eine Sicherungsdatei der Datenbank.
	 * 
	 * @param backupFile      Datei, in die gesichert werden soll
	 * @param automatic       <code>true</code> bei automatischem Backup (ohne
	 *                        Erfolgsmeldung), sonst <code>false</code>
	 * @return <code>true</code>, wenn die Datenbank gesichert wurde, sonst
	 *         <code>false</code>
	 * 
	 */
	public static boolean createBackup(File backupFile, boolean automatic) {
		boolean backupOk;
		File dbFile;
		String progressMessage = "Backup wird erstellt...";

		/* Netzwerkversion: nur nach Rueckfrage fortfahren */
		if (isBackupAllowed() == false) {
			return false;
		}

		/* Datenbankdatei als Quelle */
		dbFile = new File(AppConfig.getDbFilePath());

		if (automatic) {
			/* automatisches Backup kennzeichnen */
			progressMessage = "Autom. " + progressMessage;
		}

		/* Datenbankdatei kopieren */
		backupOk = copyFileWithProgress(dbFile, backupFile, true,
				progressMessage);

		if (backupOk && automatic == false) {
			/* Datenbank-Hinweis an Benutzer anzeigen */
			StringBuilder message = new StringBuilder();

			message.append("Die Datenbank wurde gesichert:\n");
			message.append(backupFile.getAbsolutePath() + "\n\n");
			message.append("Beachten Sie, dass angepasste Druckvorlagen nicht in der Datenbank\n");
			message.append("enthalten sind und daher separat gesichert werden sollten.");

			AppActions.showMessage("Backup", message.toString());
		} else if (backupOk == false) {
			/* bei nicht erfolgreichem Backup */
			StringBuilder errorMessage = new StringBuilder();

			/* Fehlermeldung formulieren */
			errorMessage.append("Fehler beim Erstellen des ");

			if (automatic) {
				/* deutlich machen, dass es sich um ein automatisches Backup handelt */
				errorMessage.append("automatischen ");
			}

			errorMessage.append("Backups\n");
			errorMessage.append("M\u00f6gliche Gr\u00fcnde:\n");
			errorMessage.append("- freier Speicherplatz reicht nicht aus\n");
			errorMessage.append("- keine Schreibrechte\n");

			/* Datei ab 4 GB: moeglicherweise zu gross fuer FAT32 */
			if (dbFile.length() >= (2L << 31L)) {
				errorMessage.append(
						"- das Ziel-Laufwerk ist m\u00f6glicherweise mit dem FAT32-Dateisystem formatiert\n");
				errorMessage.append(
						"  FAT32 kann nur maximal 4 GB gro\u00dfe Dateien verwalten\n");
			}

			AppActions.showError("Backup", errorMessage.toString());
		}

		/* hat das Backup geklappt, so wird das Datum des letzten Backups vermerkt */
		if (backupOk) {
			/* neuen Termin speichern */
			if (Settings.saveValue("AutoBackupLetzterTermin",
					TCal.toStringSql(LocalDate.now())) == false) {
				System.err
						.println("neues Backup-Datum kann nicht gespeichert werden");
			}
		}

		return backupOk;
	}

	/**
	 * spielt ein ausgewaehltes Backup ein und startet das Programm neu.
	 * 
	 */

	public static void restoreBackup() {
		File importFile = null;
		int minimumFileSize = 3600000;

		/* Netzwerkversion: nur nach Rueckfrage fortfahren */
		if (isBackupAllowed() == false) {
			return;
		}

		/* nach einer gewuenschten Sicherungsdatei fragen */
		importFile = chooseOpenFileWithFilter(
				"Backup-Datei einlesen...", false, null,
				"Datenbank-Dateien, ssb, sfw");

		if (importFile == null) {
			/* abgebrochen */
			return;
		} else if (importFile.isFile() == false) {
			return;
		}

		/* Mindestgroesse einer gueltigen Backup-Datei */
		if (Main.getProductInfo().matchesShortName("Collector")) {
			minimumFileSize = 2360000;
		}

		if (importFile.length() < minimumFileSize) {
			/* Warnung */
			MessageBox.show(
					"Bei diese Datei kann es sich auf Grund der zu geringen Gr\u00f6\u00dfe um keine g\u00fcltige Backup-Datei handeln.");
			return;
		}

		/* nachfragen, ob wirklich importiert werden soll */
		boolean importAnswer = MessageBox.confirm(
				"Backup-Datei einlesen.\nDie in der aktuellen Datenbank vorhandenen Daten gehen verloren.\nAnschlie\u00dfend wird das Programm automatisch neu gestartet.\nFortsetzen?");

		if (importAnswer == false) {
			/* Benutzer lehnte ab */
			return;
		}

		importAnswer = AppStartup.importBackup(importFile);

		if (importAnswer) {
			restartProgram(null); /* ohne Rueckfrage neu starten */
			return;
		}

		MessageBox.show("Einlesen des Backups fehlgeschlagen.");
	}

	/**
	 * prueft, ob eine Backup-Datei erstellt werden darf.
	 * 
	 * @return <code>true</code>, wenn ein Backup moeglich ist, sonst
	 *         <code>false</code>
	 * 
	 */
	private static boolean isBackupAllowed() {
		/* Backup-Erstellung ist erlaubt? */
		boolean backupOk = true;

		/* Netzwerkversion ausserhalb des Servers: Benutzer fragen */
		if (Main.isServerMode()
				&& AppStartup.isLocalHost() == false) {
			backupOk = AppActions.confirm(null,
					"Achtung: Netzwerkversion ist aktiv.\n"
							+ "Ein Backup kann ausschlie\u00dflich auf dem Server erstellt werden.\n"
							+ "Die Arbeitspl\u00e4tze haben keinen direkten Zugriff auf die Datenbankdatei.\n"
							+ "Vor dem Erstellen des Backups sollten alle Arbeitsplatzversionen beendet werden.\n\n"
							+ "Jetzt fortfahren?");
		}

		return backupOk;
	}

	/**
	 * schreibt einen Text in die gewuenschte Datei.
	 * 
	 * @param file            Datei
	 * @param text            zu speichernder Text
	 * @param charset         Zeichensatzcode (UTF-8)
	 * @return <code>true</code> bei Erfolg, sonst <code>false</code>
	 * 
	 */
	public static boolean writeTextFile(File file, String text, String charset) {
		Path p;
		Charset cs = null;

		if (TString.isSet(charset)) {
			cs = Charset.forName(charset);
		}

		if ((p = TFiles.saveStringToFile(file.toPath(), text, cs, true, null)) != null) {
			return true;
		}

		return false;
	}

	/**
	 * startet das Programm neu.
	 * 
	 * @param warningMessage  Rueckfrage an den Benutzer vor dem Neustart oder
	 *                        <code>null</code> fuer Neustart ohne Rueckfrage
	 * 
	 */

	public static void restartProgram(String warningMessage) {
		boolean startProgram;

		/* nur mit Hinweistext fragen */
		if (warningMessage != null) {
			startProgram = AppActions.confirm(null,
					warningMessage);

			if (startProgram == false) {
				/* Benutzer hat auf ok verzichtet */
				return;
			}
		}

		/* Starter aufrufen und aktuelles Programm beenden */
		TRun.openFile((new File(AppConfig.getUserDirPath() + "start.exe")).toPath());
		Main.shutdown();
	}

	/**
	 * liest die Bildinformationen einer Datei.
	 * 
	 * @param imageFile       Bild, das gelesen werden soll
	 * @return Bild-Information oder <code>null</code> bei Fehler
	 * 
	 */

	public static ImageInfo readImageInfo(File imageFile) {
		RandomAccessFile imageFileDescriptor;
		ImageInfo imageInfo = new ImageInfo();

		try {
			/* erstellen der Klasse fuer RandomAccess Zugriff */
			imageFileDescriptor = new RandomAccessFile(imageFile, "r");

			/* setzen der Datei als Quelle fuer die ImageInfo Klasse */
			imageInfo.setInput(imageFileDescriptor);

			if (imageInfo.check() == false) {
				return null;
			}

			/* Datei schliessen */
			imageFileDescriptor.close();
			return imageInfo;
		} catch (Exception e) {
			System.err
					.println("ImageInfo-Exception: " + e.getMessage() + " " + imageFile);
		}

		/* Fehler */
		return null;
	}

	/**
	 * ermittelt den Namen des Rechners im Netzwerk.
	 * 
	 * @return aktueller Rechnername
	 * 
	 */

	public static String getComputerName() {
		String curComputerName;

		/* Rechnername aus der Umgebungsvariablen */
		if ((curComputerName = System.getenv("COMPUTERNAME")) != null) {
			return curComputerName;
		}

		return null;
	}

	/**
	 * ermittelt das zuletzt benutzte Verzeichnis, in dem ein Vorgang ausgefuehrt
	 * wurde.
	 * 
	 * @param preferenceKey   Schluessel, in dem nach dem letzten Verzeichnis
	 *                        gesucht werden soll
	 * @param requireExistent wird nicht ausgewertet
	 * @return letztes Verzeichnis, in dem ein Vorgang ausgefuehrt wurde oder
	 *         <code>null</code>, wenn das Verzeichnis fehlt bzw. nicht
	 *         vorhanden ist
	 */

	private static File getDirectoryPreference(String preferenceKey,
			boolean requireExistent) {
		String preselect;
		File directory;

		if ((preselect = Settings.getString(preferenceKey)) == null) {
			return null;
		}

		if ((directory = new File(preselect)).isDirectory() == false) {
			return null;
		}

		/* gesuchtes Verzeichnis zurueckgeben */
		return directory;
	}

	/**
	 * speichert das zuletzt benutzte Verzeichnis, in dem ein Vorgang ausgefuehrt
	 * wurde.
	 * 
	 * @param preferenceKey   Schluessel, in dem das letzte Verzeichnis
	 *                        hinterlegt werden soll
	 * @param recentDirectory das letzte Verzeichnis, in dem ein Vorgang
	 *                        ausgefuehrt wurde
	 */

	private static void setDirectoryPreference(String preferenceKey,
			File recentDirectory) {
		if (recentDirectory == null || preferenceKey == null) {
			/* ohne Verzeichnis (oder Schluessel) wird nichts gespeichert */
			return;
		}

		Settings.put(preferenceKey,
				recentDirectory.getAbsolutePath());
	}

	/**
	 * Verzeichnis mit Unterverzeichnissen loeschen.
	 * 
	 * @param directory       zu loeschender Ordner
	 * @return <code>true</code>, wenn der Ordner vollstaendig geloescht wurde;
	 *         bei <code>false</code> konnten einige Dateien/Ordner nicht
	 *         geloescht werden
	 */
	public final static boolean deleteRecursively(File directory) {
		if (directory == null) {
			return false;
		}

		if (directory.exists()) {
			File files[] = directory.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					/* rekursives Loeschen */
					deleteRecursively(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (directory.delete());
	}

	/**
	 * entfernt ungueltige Zeichen im Dateinamen.
	 * 
	 * @param fileName        Dateiname
	 * @return Dateiname ohne Sonderzeichen
	 */

	public static String removeIllegalCharacters(String fileName) {
		/* delegiere an die Funktion im Klassenbereich der Tools fuer Dateioperationen */
		return TFiles.removeIllegalCharacters(fileName);
	}
}
