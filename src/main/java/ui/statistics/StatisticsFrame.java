/*
 * A module panel titled "Statistik" that shows chart panels as tabs in one TabPanel. The
 * constructor only creates the empty TabPanel. loadData fills it, picking extra panels by product
 * short name, and lays out the tabs last.
 */
package ui.statistics;

import Control.Main;

import Tools.gui.tabs.TabPanel;

import app.ui.ModulePanel;

import app.statistics.charts.general.EmailTask;
import app.statistics.charts.general.TemplateChoice;
import app.statistics.charts.invoicing.OfficeLocator;
import app.statistics.charts.invoicing.BackupController;
import app.statistics.charts.invoicing.SaleDetailStage;
import app.statistics.charts.general.ArticleStats;
import app.statistics.charts.general.CustomerStats;
import app.statistics.charts.general.SalesStats;
import app.statistics.charts.invoicing.InvoiceStats;
import app.statistics.charts.invoicing.PaymentStats;
import app.statistics.charts.scout.ScoutAdminStats;

public class StatisticsFrame extends ModulePanel {
    public StatisticsFrame() {
        initComponents();
    }
    @Override
    protected final String getModuleName() {
        return "Statistik";
    }

    @Override
    protected final void loadData() {
        // The two product checks are independent: ScoutAdmin adds one panel, Faktura adds five,
        // and a product matching neither gets only the general panels below.
        if(Main.getProductInfo().matchesShortName("ScoutAdmin")){
            chartPanel.addPanel(new ScoutAdminStats());
        }
        if(Main.getProductInfo().matchesShortName("Faktura")){
            chartPanel.addPanel(new InvoiceStats());
            chartPanel.addPanel(new PaymentStats());
            chartPanel.addPanel(new OfficeLocator());
            chartPanel.addPanel(new SaleDetailStage());
            chartPanel.addPanel(new BackupController());
        }
        // The five general panels are added after any product-specific ones, so they follow them
        // in add order.
        chartPanel.addPanel(new ArticleStats());
        chartPanel.addPanel(new CustomerStats());
        chartPanel.addPanel(new SalesStats());
        chartPanel.addPanel(new TemplateChoice());
        chartPanel.addPanel(new EmailTask());
        // Called once, after every addPanel call in this method.
        chartPanel.layoutTabs();
    }
    @Override
    protected final void onHide() {

    }
    /**
     * No actions on this panel follow the enabled state, so the flag is ignored.
     */
    @Override
    public final void setActionsEnabled(boolean isActive){

    }

    private void initComponents() {
        chartPanel = new TabPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().add(chartPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    private TabPanel chartPanel;
}
