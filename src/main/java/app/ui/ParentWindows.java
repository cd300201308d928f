/*
 * Panel that asks the user to confirm a demo start. It shows the product name and the remaining
 * demo starts, a JavaFX area filled later on the FX thread, a help link, and start and back
 * buttons. The button and mouse delegates route to the static handle methods, each of which
 * receives this panel as owner. Only create() builds the panel, and it turns construction failures
 * into null.
 */
package app.ui;

import Control.Main;

import app.modules.ModuleDefinition;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import startup.DemoCounter;

import system.tools.TUrl;

/**
 * Bestätigung des Demo-Starts im Lizenzfenster.
 */
public final class ParentWindows extends JPanel
{
    private ParentWindows()
    {
        super(new BorderLayout(10, 10));
        ModuleDefinition product = Main.getProductInfo();

        // Shows the count left after this start: with 3 remaining starts, the label reads 2.
        JLabel infoLabel = new JLabel("<html><b>" + product.getName() + " als Demo-Version starten</b><br>"
                + "Verbleibende Demo-Starts nach diesem Start: " + (DemoCounter.remainingStarts() - 1) + "</html>");
        add(infoLabel, BorderLayout.NORTH);

        JFXPanel separator = new JFXPanel();
        Platform.setImplicitExit(false); // JavaFX bleibt für spätere Fenster (Kasse, DATEV) nach dem Schließen dieses Fensters
        // Node hier initialisieren: sonst sperren sich JFXPanel.addNotify (EDT, NodeHelper) und die Aufgabe (FX-Thread, Node)
        new javafx.scene.Group();
        // The task runs later on the FX thread with this panel and the separator. The separator is
        // added to the layout right away, before that task has run.
        Platform.runLater(new FxSeparatorTask(this, separator));
        add(separator, BorderLayout.CENTER);

        JLabel helpLabel = new JLabel("<html><u>Hilfe und Lernvideos</u></html>");
        helpLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        helpLabel.addMouseListener(new MouseClickDelegate(this));

        JButton startButton = new JButton("Demo starten");
        startButton.addActionListener(new ApplyActionDelegate(this));
        JButton backButton = new JButton("Zurück");
        backButton.addActionListener(new ResetActionListener(this));

        // Three equal rows, top to bottom: the help link, the start button and the back button.
        JPanel buttons = new JPanel(new GridLayout(3, 1, 5, 5));
        buttons.add(helpLabel);
        buttons.add(startButton);
        buttons.add(backButton);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * @return das Panel oder null, wenn es (ohne JavaFX) nicht erstellt werden kann
     */
    public static ParentWindows create()
    {
        // LinkageError also covers missing classes at run time, such as absent JavaFX classes. A
        // RuntimeException from the constructor gives the same null result.
        try
        {
            return new ParentWindows();
        }
        catch (RuntimeException | LinkageError ex)
        {
            System.err.println("Demo-Start-Panel nicht verfügbar: " + ex);
            return null;
        }
    }

    static void handleApplyAction(ParentWindows owner, ActionEvent event)
    {
        // Starting the demo only raises the start counter here.
        DemoCounter.incrementCount();
    }

    static void handleResetAction(ParentWindows owner, ActionEvent event)
    {
        // After the panel is removed, the parent needs revalidate and repaint so its layout
        // reflows and the emptied area is redrawn. A panel without a parent is left as it is.
        Container parent = owner.getParent();

        if (parent != null)
        {
            parent.remove(owner);
            parent.revalidate();
            parent.repaint();
        }
    }

    static void handleMouseClick(ParentWindows owner, MouseEvent event)
    {
        ModuleDefinition product = Main.getProductInfo();
        // Prefers the video URL and falls back to the wiki URL when no video URL is set.
        TUrl.openInBrowser(product.getVideoUrl() != null ? product.getVideoUrl() : product.getWikiUrl());
    }
}
