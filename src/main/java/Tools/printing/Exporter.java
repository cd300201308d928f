package Tools.printing;

import Tools.actions.ButtonActionHandler;

import java.io.File;
import java.util.Arrays;

import org.pushingpixels.flamingo.api.common.JCommandToggleMenuButton;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;

/** Auswahl einer Druckvorlage (*.odt) aus einem Vorlagen-Ordner, angeboten im Aufklapp-Menü eines Befehlsknopfs. */
public final class Exporter implements ButtonActionHandler {

    private final File baseDir;
    private String subPath;
    private String preferred;
    private File selected;

    /**
     * @param baseDir   Vorlagen-Bereich (z.B. Druckvorlagen/Faktura)
     * @param subPath   Unterordner mit den Vorlagen
     * @param preferred Name der bevorzugten Vorlage (ohne .odt) oder null
     */
    public Exporter(File baseDir, String subPath, String preferred) {
        this.baseDir = baseDir;
        setTemplatePath(subPath, preferred);
    }

    /** Wechselt den Vorlagen-Ordner und die bevorzugte Vorlage; eine frühere Wahl im Menü entfällt. */
    public void setTemplatePath(String subPath, String preferred) {
        this.subPath = subPath;
        this.preferred = preferred;
        this.selected = null;
    }

    /** Liefert die im Menü gewählte Vorlage, sonst die bevorzugte, sonst die erste des Ordners (oder null). */
    public File getSelectedTemplate() {
        if (selected != null && selected.isFile()) return selected;
        File[] templates = listTemplates();
        for (File file : templates) {
            if (file.getName().equalsIgnoreCase(preferred + ".odt")) return file;
        }
        return templates.length > 0 ? templates[0] : null;
    }

    @Override
    public void fillMenu(JCommandPopupMenu menu) {
        File current = getSelectedTemplate();
        for (File file : listTemplates()) {
            JCommandToggleMenuButton item = new JCommandToggleMenuButton(file.getName().replaceFirst("(?i)\\.odt$", ""), null);
            item.getActionModel().setSelected(file.equals(current));
            item.addActionListener(e -> selected = file);
            menu.addMenuButton(item);
        }
    }

    private File[] listTemplates() {
        File dir = subPath == null ? baseDir : new File(baseDir, subPath);
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".odt"));
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }
}
