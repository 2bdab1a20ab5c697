/*
 * Lists thirteen request kinds, with NOTYPE first, as plain enum constants without fields.
 */
package garlera.applications.filemanager;

enum SyncRequest 
{
	NOTYPE,
    LOGIN,
    GETNOTEBOOKS,
    GETNOTES,
    GETRESOURCESNOTE,
    DOWNLOAD,
    UPLOAD,
    CREATENOTEBOOK,
    CREATENOTE,
    ADDRESOURCETONOTE,
    REOPEN,
    DELETE,
    GOINTONOTE,
}
