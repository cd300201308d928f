/*
 * Tabbed edit dialog for an object record, with data, tenant, picture and management tabs plus a
 * delete action. save stores the model and raises the static ObjectPlanner.dataChanged flag.
 * onClose checks isDeleted and, if it is true, removes the object's references, stored files and
 * gallery images.
 */
package app.planning.ui;

import Tools.data.archive.FileStore;

import Tools.gui.components.ImageGallery;

import app.actions.AppActions;
import app.objects.ObjectRecord;

public class ObjectEditFrame extends Tools.gui.forms.DialogLauncher
{

    @Override
    protected final void onClose()
    {
        ObjectRecord object = (ObjectRecord)this.getModel();
        // a deleted object also drops its references, files and pictures
        if (this.isDeleted())
        {
            AppActions.removeReferences("R_HM_OBJEKTE", object.id);
            FileStore.removeAll(object.id, "Objektverwaltung");
            ImageGallery.deleteImages(object.id);
            // With the id zeroed, any code still holding this model sees 0 instead of the removed
            // id.
            object.id = 0;
        }
    }

    @Override
    public final void addTabs()
    {
        this.addTab(new ObjectDataPanel());
        this.addTab(new TenantPanel());
        this.addTab(new PictureGalleryTab());
        this.addTab(new ObjectManagementTab());
        // Deletes the row in R_HM_OBJEKTE by the model's id. Removing references, files and
        // pictures is left to onClose, which acts when isDeleted is true.
        this.addAction("Löschen", "/smp1/loeschen.png", e -> this.deleteRecord("R_HM_OBJEKTE", ((ObjectRecord)this.getModel()).id));
    }

    @Override
    protected final String getDialogTitle()
    {
        return "Objekt bearbeiten";
    }

    @Override
    protected final boolean save()
    {
        ObjectRecord object;
        (object = (ObjectRecord)this.getModel()).store();
        // Raised after every store. This method always returns true.
        ObjectPlanner.dataChanged = true;
        return true;
    }
}
