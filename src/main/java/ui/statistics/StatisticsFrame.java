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
        if(Main.getProductInfo().hasFeature("ScoutAdmin")){
            chartPanel.addStatistic(new ScoutAdminStats());
        }
        if(Main.getProductInfo().hasFeature("Faktura")){
            chartPanel.addStatistic(new InvoiceStats());
            chartPanel.addStatistic(new PaymentStats());
            chartPanel.addStatistic(new OfficeLocator());
            chartPanel.addStatistic(new SaleDetailStage());
            chartPanel.addStatistic(new BackupController());
        }
        chartPanel.addStatistic(new ArticleStats());
        chartPanel.addStatistic(new CustomerStats());
        chartPanel.addStatistic(new SalesStats());
        chartPanel.addStatistic(new TemplateChoice());
        chartPanel.addStatistic(new EmailTask());
        chartPanel.build();
    }
    @Override
    protected final void onHide() {

    }
    @Override
    protected final void setActive(boolean isActive){

    }

    private void initComponents() {
        chartPanel = new TabPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().add(chartPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    private TabPanel chartPanel;
}
