/*
 * Builds the administration module as a tab container whose tabs are created in loadData, not in
 * the constructor. The club management, serials and SEPA tabs are always added. The shop offers
 * and club window tabs are added only when the application is not embedded.
 */
package app.admin;

import Control.Main;

import java.awt.BorderLayout;

import app.ui.ModulePanel;

import Tools.gui.tabs.TabPanel;

public class AdminFrame extends ModulePanel
{
   private TabPanel content;

   public AdminFrame()
   {
	  content = new TabPanel();
	  setTitle("Beispielfirma Updateclub-Verwaltung");
	  getContentPane().add(content, BorderLayout.CENTER);
	  pack();
   }

   @Override
   protected final String getModuleName()
   {
	  return "Beispielfirma-Admin";
   }

   @Override
   protected final void loadData()
   {
	  boolean full = !Main.isEmbedded();
	  content.addPanel(new ClubManagementPanel());
	  content.addPanel(new SerialsPanel());
	  content.addPanel(new SepaPanel());
	  if (full)
	  {
		 content.addPanel(new ShopOffersPanel());
		 content.addPanel(new ClubWindow());
	  }
	  content.layoutTabs();
   }

   @Override
   protected final void onHide()
   {
   }

   @Override
   public final void setActionsEnabled(boolean activate)
   {
   }
}
