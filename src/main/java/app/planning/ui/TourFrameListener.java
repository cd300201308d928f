/*
 * Reacts only to the tour frame being opened and ignores every other internal frame event. On open
 * it builds the frame's ColumnTable over R_HM_TOUREN and binds it to the frame's JXTable. It then
 * loads the rows newest first and attaches the selection listener that fills the detail side.
 */
package app.planning.ui;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

final class TourFrameListener implements InternalFrameListener
{
    private TourInternalFrame owner;

    TourFrameListener(TourInternalFrame owner)
    {
        this.owner = owner;
    }

    @Override
    public final void internalFrameActivated(InternalFrameEvent event) {}

    @Override
    public final void internalFrameClosed(InternalFrameEvent event) {}

    @Override
    public final void internalFrameClosing(InternalFrameEvent event) {}

    @Override
    public final void internalFrameDeactivated(InternalFrameEvent event) {}

    @Override
    public final void internalFrameDeiconified(InternalFrameEvent event) {}

    @Override
    public final void internalFrameIconified(InternalFrameEvent event) {}

    @Override
    public final void internalFrameOpened(InternalFrameEvent event)
    {
        // tourData is created here rather than in the frame constructor. The toolbar, mouse and
        // selection listeners all read owner.tourData, so they depend on this open event having
        // run first.
        this.owner.tourData = new Tools.table.ColumnTable();
        this.owner.tourData.setTable(this.owner.tourTable);
        this.owner.tourData.setSourceTable("R_HM_TOUREN");
        this.owner.tourData.addColumnWithCaption("BEGINN", "Beginn", true);
        this.owner.tourData.addColumnWithCaption("BEZEICHNUNG", "Bezeichnung", true);
        this.owner.tourData.addColumnWithCaption("BEMERKUNGEN", "Bemerkungen", false);
        // Sorts by start descending, so the newest tours come first.
        this.owner.tourData.setOrderClause("BEGINN DESC");
        this.owner.tourData.initialize();
        this.owner.tourData.loadData();
        // Registered after the first load. From then on, each selection change reloads the detail
        // side.
        TourSelectionListener selectionListener = new TourSelectionListener(this.owner);
        this.owner.tourData.addSelectionListener(selectionListener);
    }
}
