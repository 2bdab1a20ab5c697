/*
 * Starts the presentations app. Its name, short name, library and version fields are set before
 * super.onCreate so they are in place during it. It then loads the native sound library, builds
 * PresentationsDialogs on guiClass, and fills in the online storage keys.
 */
package garlera.applications.presentations;

import android.os.Bundle;

import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.filemanager.DropboxSource;
import garlera.applications.filemanager.EvernoteSyncTask;
import garlera.applications.filemanager.cloud.CloudAccount;

public class Presentations extends MainGarleRaClass
{
  @Override
  protected void
onCreate(Bundle savedInstanceState)
{
  APPLIB            =  "prlib";
  mAppName          =  "garlera.applications.presentations";
  appNameShort      =  "pr";
  appVersion        =   12;
  super.onCreate( savedInstanceState );
  try
    {
    // If the native library is missing, the error is ignored and start-up continues without it.
    System.loadLibrary("snd");
    }
  catch(UnsatisfiedLinkError e)
    {
    ;
    }
  apc = new PresentationsDialogs(guiClass);
  // Credentials of the online storage services
  DropboxSource.dropboxAppKey = "YOUR_DROPBOX_APP_KEY";
  DropboxSource.dropboxAppSecret = "YOUR_DROPBOX_APP_SECRET";
  EvernoteSyncTask.consumerKey = "YOUR_EVERNOTE_CONSUMER_KEY";
  EvernoteSyncTask.consumerSecret = "YOUR_EVERNOTE_CONSUMER_SECRET";
  CloudAccount.clientId = "YOUR_CLIENT_ID";
}}
