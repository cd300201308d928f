/*
 * Displays a short text in a small, bordered, always-on-top, undecorated window that hides itself
 * after three seconds.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Timer;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

public final class InfoMessageWindow extends JWindow {

    private JPanel messagePanel;
    private JLabel messageLabel;

    /**
     * Creates new form InfoMessageWindow
     */
    public InfoMessageWindow() {
        messagePanel = new JPanel();
        messageLabel = new JLabel();

        messagePanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        messageLabel.setFont(new Font("Tahoma", 1, 12));
        messageLabel.setText("InfoMsg");
        messagePanel.add(messageLabel);

        var layout = new GroupLayout(
                getContentPane());

        getContentPane().setLayout(layout);
        // The panel fills the content pane horizontally, with 69 as its preferred width and no
        // upper limit.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(messagePanel, GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        setAlwaysOnTop(true);
    }

    /**
     * Creates a fresh window on each call, sizes it to the message with pack, centres it on parent
     * and returns it so a caller can also hide it sooner.
     */
    public static InfoMessageWindow show(String message,
            Component parent) {
        InfoMessageWindow w;

        (w = new InfoMessageWindow()).messageLabel.setText(message);
        w.pack();
        w.setLocationRelativeTo(parent);
        w.setVisible(true);
        // A daemon timer, so the pending hide never keeps the JVM alive; HideTask fires once after
        // 3000 ms.
        new Timer(true).schedule(new HideTask(w), 3000);
        
        return w;
    }
}
