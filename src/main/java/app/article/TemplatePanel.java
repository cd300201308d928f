/*
 * Form tab that shows and stores an HTML template for one article, kept as a FileStore entry
 * titled Artikel-HTML-Vorlage. reload fetches the first matching file and shows it, and the
 * toolbar listeners replace the text through showHtml. saveData writes the source back, creating
 * or removing the file entry as needed. The contentLoaded flag links these steps: showHtml sets it
 * and reload clears it right after showing, so only a change made through showHtml after the last
 * reload is saved.
 */
package app.article;

import Control.Main;
import Control.database.QueryResult;
import Tools.data.archive.FileStore;
import Tools.gui.forms.FormTab;
import app.model.Article;

import java.sql.PreparedStatement;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXTitledPanel;

public final class TemplatePanel extends FormTab
{
	private JButton deleteButton;
	private JButton copyButton;
	private JButton loadFileButton;
	private JButton pasteButton;
    private JScrollPane previewScroll;
    private JXTitledPanel titledPanel;
    private JScrollPane sourceScroll;
    private JTabbedPane tabbedPane;
    private JToolBar toolBar;
    private JTextPane previewPane;
	/**
	 * Package-visible so CopyTemplateListener can read the source text.
	 */
	JTextPane sourcePane;
	
	@Override
	protected final void saveData()
	{
		// Skips saving when nothing was shown since the last reload, which leaves the stored
		// template untouched.
		if (!contentLoaded)
			return;
		
		// Trimmed so that text made only of whitespace counts as empty.
		String html = sourcePane.getText().trim();
		if (html.isEmpty())
		{
			// An empty source removes the stored files with this title for the article, for
			// example after the clear button.
			FileStore.removeAll(articleId, "Artikel-HTML-Vorlage");
			return;
		}
		
		// if there's no template, create one
		if (template == null)
		{
			// When there is no existing entry, a new FileStore named Vorlage.htm is created first,
			// so the update below has a row to write to.
			template = new FileStore();
			template.fileName = "Vorlage.htm";
			template.articleId = articleId;
			template.title = "Artikel-HTML-Vorlage";
			template.description = "Artikel-HTML-Vorlage";
			template.create();
		}
		
		// update record
		if (template.id > 0)
		{
			// This update runs only for a positive id; an entry whose id is still 0 or less is not
			// written.
			QueryResult db = Main.getDatabase();
			PreparedStatement statement = null;
			try
			{
				// The HTML goes into file_data as a string parameter of the prepared statement.
				statement = db.getConnection().prepareStatement(
						"UPDATE FILE_ARCHIVE SET file_data = ? WHERE ID =" + template.id);
				statement.setString(1, html);
				statement.execute();
			}
			catch (Exception ex)
			{
				// A failed update is printed as a stack trace and not rethrown.
				ex.printStackTrace();
			}
			finally
			{
				try
				{
					// The statement is closed in every case, and errors on close are ignored.
					if (statement != null)
						statement.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
	}

	@Override
	protected final String getTitle()
	{
		return "HTML-\nVorlage";
	}

	/**
	 * Nothing is built here, because the constructor creates all widgets.
	 */
	@Override
	public final void initView()
	{
	}
	
	/**
	 * Current FileStore entry for the article, or null when none was found.
	 */
	private FileStore template;
	private int articleId;
	/**
	 * Set by showHtml and cleared at the end of reload; saveData writes only while it is true.
	 */
	private boolean contentLoaded = false;
	
	@Override
	protected final void reload()
	{
		Article article = (Article) getModel();
		articleId = article.id;
		
		// load template from database
		try
		{
			// Any exception, including get(0) on an empty list, leaves template null, so the panel
			// shows null content.
			List<FileStore> list = FileStore.findFiles("Artikel-HTML-Vorlage", articleId, true);
			template = list.get(0);
		}
		catch (Exception ex)
		{
			template = null;
		}
		
		if (template != null)
			showHtml(template.content);
		else
			showHtml(null);
		// Cleared after showHtml, so merely loading the stored template does not count as a change
		// to save.
		contentLoaded = false;
	}
	
	void showHtml(String content)
	{
		// Both panes get the same text: the source pane shows it raw, and the preview renders it.
		sourcePane.setText(content);
		previewPane.setText(content);
		// Marks the content as replaced, so the next saveData writes or removes the template.
		contentLoaded = true;
	}
	
	public TemplatePanel()
	{
		titledPanel = new org.jdesktop.swingx.JXTitledPanel();
		tabbedPane = new javax.swing.JTabbedPane();
		sourceScroll = new javax.swing.JScrollPane();

		sourcePane = new javax.swing.JTextPane();
		previewScroll = new javax.swing.JScrollPane();

		previewPane = new javax.swing.JTextPane();
		toolBar = new javax.swing.JToolBar();
		loadFileButton = new javax.swing.JButton();
		pasteButton = new javax.swing.JButton();
		copyButton = new javax.swing.JButton();
		deleteButton = new javax.swing.JButton();
		
		// titledPanel
		titledPanel.setTitle("Vorlage");

		// sourcePane
		sourcePane.setEditable(false);
		// The source pane is read-only; in this code its text changes only through showHtml.
		sourceScroll.setViewportView(sourcePane);
		tabbedPane.addTab("Quelltext", sourceScroll);

		// previewPane
		previewPane.setContentType("text/html");
		// With the text/html content type set just above, the preview renders the markup, and like
		// the source pane it is read-only.
		previewPane.setEditable(false);

		previewScroll.setViewportView(previewPane);
		tabbedPane.addTab("Vorschau", previewScroll);

		// Inside the titled panel, the tab pane fills the content area between container gaps.
		final GroupLayout titledPanelLayout = new GroupLayout(titledPanel
				.getContentContainer());
		titledPanel.getContentContainer().setLayout(titledPanelLayout);
		titledPanelLayout.setHorizontalGroup(titledPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						titledPanelLayout.createSequentialGroup().addContainerGap().addComponent(tabbedPane,
								GroupLayout.PREFERRED_SIZE, 627, Short.MAX_VALUE).addContainerGap()));
		titledPanelLayout.setVerticalGroup(titledPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						titledPanelLayout.createSequentialGroup().addContainerGap().addComponent(tabbedPane,
								GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE)
								.addContainerGap()));

		// toolBar
		toolBar.setFloatable(false);
		toolBar.setRollover(true);

		// loadFileButton
		loadFileButton.setIcon(new ImageIcon(getClass()
				.getResource("/smp1/oeffnenDatei.png")));
		loadFileButton.setText("Vorlage aus Datei w\u00e4hlen");
		loadFileButton.setFocusable(false);
		loadFileButton.addActionListener(new ImportTemplateListener(this));
		toolBar.add(loadFileButton);

		// pasteButton
		pasteButton
				.setIcon(new ImageIcon(getClass()
						.getResource("/globalicons/clipboard.png")));
		pasteButton.setText("aus Zwischenablage einf\u00fcgen");
		pasteButton.setFocusable(false);
		pasteButton.addActionListener(new PasteTemplateListener(this));
		toolBar.add(pasteButton);

		// copyButton
		copyButton.setIcon(new ImageIcon(getClass()
				.getResource("/globalicons/copy.gif")));
		copyButton.setText("Kopieren in Zwischenablage");
		copyButton.setFocusable(false);
		copyButton.addActionListener(new CopyTemplateListener(this));
		toolBar.add(copyButton);

		// deleteButton
		deleteButton
				.setIcon(new ImageIcon(getClass()
						.getResource("/smp1/loeschen.png")));
		deleteButton.setText("L\u00f6schen");
		deleteButton.setFocusable(false);
		deleteButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		// The delete button only clears the panel; the stored template is removed on the next
		// save.
		deleteButton.addActionListener(new ClearTemplateListener(this));
		toolBar.add(deleteButton);

		final GroupLayout thisLayout = new GroupLayout(this);
		setLayout(thisLayout);
		thisLayout
				.setHorizontalGroup(thisLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								thisLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												thisLayout
														.createParallelGroup(GroupLayout.Alignment.TRAILING)
														.addComponent(toolBar, GroupLayout.Alignment.LEADING,
																GroupLayout.DEFAULT_SIZE, 651, Short.MAX_VALUE)
														.addComponent(titledPanel, GroupLayout.Alignment.LEADING,
																GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE))
										.addContainerGap()));
		// Vertically the toolbar is fixed at 46 high and the titled panel takes the rest.
		thisLayout
				.setVerticalGroup(thisLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								thisLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 46,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(titledPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addContainerGap()));
	}
}
