/*
 * Lists the dialog modes: save, open, their direct and Evernote direct forms, and none.
 */
package garlera.applications.filemanager;

public enum FileMode {
    FILE_SAVE,
    FILE_OPEN,
    FILE_SAVEDIRECT,
    FILE_LOADDIRECT,
    FILE_NONE,
    FILE_LOADDIRECT_EVERNOTE,
    FILE_SAVEDIRECT_EVERNOTE
}
