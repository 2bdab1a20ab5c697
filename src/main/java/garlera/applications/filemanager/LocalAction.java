/*
 * Lists seven action kinds, from GETNOTEBOOK to DELETE, as plain enum constants.
 */
package garlera.applications.filemanager;

enum LocalAction 
{
    GETNOTEBOOK,
    GETNOTE,
    GETRESOURCE,
    UPLOAD,
    REOPEN,
    GOINTONOTE,
    DELETE,
}
