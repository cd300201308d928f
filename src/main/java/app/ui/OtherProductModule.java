/*
 * A ModulePanel whose menu and title name is the product string passed in by a subclass. On its
 * first show, loadData fills it with a single label that names that product.
 */
package app.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Modul-Fenster eines Schwesterprodukts, dessen Programmteile nicht zu diesem Build gehören.
 */
public abstract class OtherProductModule extends ModulePanel
{
    private final String product;

    protected OtherProductModule(String product)
    {
        this.product = product;
    }

    @Override
    protected String getModuleName()
    {
        return product;
    }

    @Override
    protected void loadData()
    {
        // pack sizes the frame to fit the label. Launcher.open then tries to maximize it.
        getContentPane().add(new JLabel("Dieses Modul gehört zum Programm \"" + product + "\"."), BorderLayout.CENTER);
        pack();
    }
}
