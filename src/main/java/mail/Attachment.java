/*
 * Links a local file to a message record: save() creates a FileStore record under messageId, keeps
 * its id in recordId and stores the file there. storeAt() then hands recordId and a directory to
 * FileStore.store, so it depends on save() having set recordId.
 */
package mail;

import Tools.data.archive.FileStore;

public final class Attachment {
    public String fileName;
    public int recordId, messageId;
    public java.io.File file;

    public Attachment() {
    }

    public Attachment(String name, java.io.File file) {
        fileName = name;
        this.file = file;
    }

    public final java.io.File storeAt(String path) {
        // A null or empty path returns null without calling the store.
        if ((path == null) || (path.isEmpty())) {
            return null;
        }
        java.io.File directory = new java.io.File(path);
        FileStore.store(directory, recordId);
        return directory;
    }

    public final void save() {
        if (file == null) {
            return;
        }
        if (!file.isFile()) {
            return;
        }
        // Without a message id, no record is created and recordId keeps its previous value.
        if (messageId == 0) {
            return;
        }
        FileStore store = new FileStore();
        store.title = "eMailAnhang";
        store.articleId = messageId;
        store.description = null;
        // The record must exist before storeFile, and its id is kept for later storeAt calls.
        recordId = store.create();
        store.storeFile(file);
    }

    @Override
    public final String toString() {
        return fileName;
    }
}
