package app.planning.ui;

import Tools.gui.dialogs.AttachmentsPage;
import Tools.gui.files.FileStore;
import Tools.gui.notes.NoteStore;

import app.actions.AppActions;
import app.planning.model.ObjectRecord;

public class ObjectEditFrame extends Tools.gui.forms.DialogLauncher
{

    @Override
    protected final void afterClose()
    {
        ObjectRecord object = (ObjectRecord)this.getRecord();
        // a deleted object also drops its references, files and notes
        if (this.isDeleted())
        {
            AppActions.removeReferences("R_HM_OBJEKTE", object.id);
            FileStore.removeAll(object.id, "Objektverwaltung");
            NoteStore.removeAll(object.id, "Objektverwaltung");
            object.id = 0;
        }
    }

    @Override
    public final void createPages()
    {
        this.addPage(new ObjectGeneralPage());
        this.addPage(new ObjectDetailsPage());
        this.addPage(new ObjectContactsPage());
        this.addPage(new AttachmentsPage(5));
        this.addPage(new ObjectJobsPage());
        this.addPage(new ObjectNotesPage());
    }

    @Override
    protected final String getTitleText()
    {
        return "Objekt bearbeiten";
    }

    @Override
    protected final boolean save()
    {
        ObjectRecord object;
        (object = (ObjectRecord)this.getRecord()).store();
        TemplateChoice.dataChanged = true;
        return true;
    }
}
