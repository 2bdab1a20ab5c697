/*
 * Runs one remote note-store operation on a background thread and hands its outcome to an
 * EvernoteSource listener. onPreExecute shows a progress dialog, doInBackground calls
 * runOperation, which dispatches on the SyncRequest action to the connect, list, open, download,
 * upload, create or delete helpers, and onPostExecute dismisses the dialog and routes what those
 * helpers left in shared fields (row vectors, result ids, networkError, errorCode, resultCode) to
 * the listener or the main class. Most helpers answer a com.evernote.a.a.f exception by calling
 * runAction, which reconnects and repeats the step once, while other failures set networkError.
 * The inputs an action reads (note path, upload target, notebook name, note title) must be set
 * through the setters before execute.
 */
package garlera.applications.filemanager;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.evernote.client.oauth.android.b;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import garlera.applications.allmakers.AppUtils;
import garlera.applications.allmakers.MainGarleRaClass;
import garlera.applications.filemanager.evernote.EvernoteHttpTransport;
import garlera.applications.filemanager.evernote.NoteContentUtils;
import garlera.applications.filemanager.evernote.ResourceData;

public class EvernoteSyncTask extends AsyncTask
{
	/**
	 * Chooses the branch in both runOperation and onPostExecute; runAction takes its own
	 * LocalAction instead.
	 */
	private SyncRequest      action;
	/**
	 * When non-null, getNoteStore and getSessionToken read the store and token from this object
	 * (c() and b()) instead of the fields that connect fills.
	 */
	private com.evernote.client.oauth.android.b client = null;
	/**
	 * Store built by connect; getNoteStore falls back to it when client is null or client.c()
	 * throws, and it stays null until connect succeeds.
	 */
	private com.evernote.a.b.f noteStoreClient  = null;
	private com.evernote.a.d.f userStore = null;
	/**
	 * Filled by connect on both paths; the LOGIN branch of onPostExecute reads noteStore.a() from
	 * it to save the login.
	 */
	private com.evernote.a.c.x   noteStore = null;
	private String actionArgument;
	private EvernoteSource listener;
	private  String notebookName, noteTitle, uploadNotePath, filePath, notePath;
	private String    mimeType;
	private File      localFile;
	private String    sessionToken;
	/**
	 * Each row is a String[3]; the fetch and open helpers replace both vectors with new empty ones
	 * before filling them, and the listing branches of onPostExecute pass both to
	 * listener.showEntries.
	 */
	private Vector <String[]> notebookRows = null;
	private Vector <String[]> noteRows = null;
	private String resultResourceGuid, resultNoteGuid, resultHash;
	/**
	 * Status values compared with resultCode, while the CODE_ values are compared with errorCode.
	 */
	public static Integer STATE_SUCCESS = 1;
	public static Integer STATE_FAILURE = 0;
	public static Integer STATE_ERROR     = 2;   
	public static Integer CODE_DOWNLOAD_FAILED = 100;   
	public static Integer CODE_MISSING_GUID = 5;     
	
	/**
	 * Starts at 0, the same number as STATE_FAILURE, so an action that never assigns it reads as a
	 * failure in onPostExecute.
	 */
	public Integer resultCode = 0;
	private String extra = null;
	public static String  consumerKey;
	public static String  consumerSecret;
	
	/**
	 * Used as the login pair in connect when no client is given, and saved by onPostExecute after
	 * a successful LOGIN.
	 */
	private String username = "";
	private String password = "";
	private String authToken = null;
	private String resourceGuid = null;
	private int errorCode = 0;
	private boolean loggedIn = false;
	private boolean networkError = false;
	/**
	 * Makes runAction a one-shot retry per task: a second call within the same task sets
	 * networkError instead of reconnecting again.
	 */
	private boolean retried = false;
	/**
	 * Only createDeleteTask fills view and viewArgument; the DELETE paths of runOperation and
	 * runAction read them.
	 */
	private View    view = null;
	private String  viewArgument = null;
	
	/**
	 * Leaves action unset; createDeleteTask is the caller here and assigns DELETE right after.
	 */
	private EvernoteSyncTask(EvernoteSource listener, b client)
	{
		this.client = client;
		this.listener = listener;
	}
	
	/**
	 * Passed as the third argument to every EvernoteHttpTransport that connect builds.
	 */
	public static File getStorageDir()
	{
		return (new File( Environment.getExternalStorageDirectory(),"/Acme/") );
	}
	/**
	 * The argument becomes actionArgument: a notebook or note guid for GETNOTES and
	 * GETRESOURCESNOTE, a slash path for GOINTONOTE, a resource guid for DOWNLOAD, and the value
	 * given to note.c for CREATENOTE.
	 */
	public EvernoteSyncTask(EvernoteSource listener, b client, SyncRequest action, String argument)
	{
		this.client = client;
		this.listener = listener;
		this.action = action;
		actionArgument = argument;
	}
	public static EvernoteSyncTask createDeleteTask(EvernoteSource listener, b client, View view, String argument)
	{
		EvernoteSyncTask task = new EvernoteSyncTask(listener, client);
		task.action = SyncRequest.DELETE;
		task.view   =view;
		task.viewArgument = argument;
		return task;
	}
	private void deleteItem(View view, String argument)
	{
		assert view != null && argument != null;
		FileItemView itemView = (FileItemView)view;
		FileItem item = itemView.getItem();
		String guid = ( (String)item.getTag());
		String[] pieces = argument.split("/");
		if (pieces.length == 3)    // delete a note
		{
			if (getNoteStore() != null)
			{
				try {
					com.evernote.a.c.g note = findNote(argument);
					if (note != null) getNoteStore().a(getSessionToken(), note.a());
					else networkError = true;    // no such note: the delete fails
				} 
				catch (com.evernote.a.a.f e){
					// The retry repeats deleteItem with the view and viewArgument fields, so the
					// null argument here is not read.
					runAction(LocalAction.DELETE, null); // renew authentification
				}
				catch (com.evernote.a.a.d | com.evernote.a.a.b | a.a.a.e e){
					networkError = true;
				}
				
			}
		}
		else if (pieces.length == 4)    // delete a resource
		{
			// The resource is located by the guid stored as the item's tag, not by the names in
			// the path.
			removeResource(guid);
		}

	}
	/**
	 * Retry entry point for the catch blocks below: it rebuilds the connection first, then repeats
	 * the given operation with the same inputs, once; a second failure counts as a network error.
	 */
	private void runAction(LocalAction action, String argument)
	{
		if (retried) { networkError = true; return; }
		retried = true;
		// With a non-null client, getNoteStore and getSessionToken keep reading from the client,
		// so the fields rebuilt here change what later calls use only on the username and password
		// path.
		connect();
		switch (action)
		{
			// Callers of GETNOTE must pass a non-null argument; an empty one skips the repeat.
			case GETNOTE    : if (argument.length() != 0) fetchNotes(argument); break;
			case GETNOTEBOOK: fetchNotebooks(); break;
			case GETRESOURCE: fetchResources(argument); break;
			case UPLOAD:      uploadFile(); break;
			case REOPEN:      reopenNote(); break;
			case GOINTONOTE:  openNote(); break;
			case DELETE:      deleteItem(view, viewArgument); break;
		}
	}
	/**
	 * On the client's exception networkError is set and the method falls back to noteStoreClient,
	 * so callers still test the result for null.
	 */
	private com.evernote.a.b.f getNoteStore()
	{
		if (client != null)
		{
			try {
				return (client.c());
			}catch(a.a.a.c.b e) {  networkError = true;
				e.printStackTrace();
			}    
		}
		return noteStoreClient;
	}
	private String  getSessionToken()
	{
		return (client != null ? client.b() : sessionToken);
	}
	
	/**
	 * Column 0 of each row holds the notebook's b(), the value findNote compares with path names;
	 * columns 1 and 2 both hold a(), the value findNote gives to the note filter.
	 */
	private void fetchNotebooks() 
	{
		if (getNoteStore() != null)
		{
		  // Rebuilding the vectors on every call means a repeat through runAction starts from
		  // empty lists instead of appending to the first attempt's rows.
		  notebookRows = new  Vector <String[]>();
		  noteRows = new  Vector <String[]>();
		  try {
		  List<com.evernote.a.c.l> notebooks = getNoteStore().a(getSessionToken());
		  Iterator<com.evernote.a.c.l> iter = notebooks.listIterator();
		  while (iter.hasNext())
		  {
		  com.evernote.a.c.l notebook = iter.next();
		  String values[] = new String[3];
		  values[0] = notebook.b();
		  values[1] = notebook.a();
		  values[2] = notebook.a();
		  notebookRows.add(values);
		  }
		  }
		  catch (com.evernote.a.a.f ex){
			  runAction(LocalAction.GETNOTEBOOK,"");    // reenable client and try again
		  }
		  catch (com.evernote.a.a.d | a.a.a.e ex){
			  networkError = true;
		  }
		}
	}
	private void fetchNotes(String notebookGuid) 
	{
		// An empty guid only records CODE_MISSING_GUID for the message in onPostExecute; the
		// listing below is not skipped.
		if (notebookGuid.length() == 0)
	    {
		  errorCode = CODE_MISSING_GUID;
	    }
		if (getNoteStore() != null)
		{
		  notebookRows = new  Vector <String[]>();
		  noteRows = new  Vector <String[]>();
		  try {
			// The filter carries the notebook guid and the store call returns an object whose a()
			// iterator yields that notebook's entries; rows use the same column layout as
			// fetchNotebooks and go into notebookRows, leaving noteRows empty.
			com.evernote.a.b.ao resultSpec = new com.evernote.a.b.ao();
			resultSpec.a();
			com.evernote.a.b.a_2 filter = new com.evernote.a.b.a_2();
			filter.a( notebookGuid);
			Iterator<com.evernote.a.b.c> noteIter = getNoteStore().a(getSessionToken(),  filter, resultSpec).a();
			while (noteIter.hasNext())        // for all files in selected notebook
			{
				com.evernote.a.b.c note = noteIter.next();
				String[] values = new String[3];
				values[0] = note.b();
				values[1] = note.a();
				values[2] = note.a();
				notebookRows.add(values);
			}   
		  }
		  catch (com.evernote.a.a.f ex){    // open new connection 
			  runAction(LocalAction.GETNOTE, notebookGuid);    // reenable client and try again
			  return;
		  }
		  catch (com.evernote.a.a.b | com.evernote.a.a.d | a.a.a.e e){
			  networkError = true;
		  }
		}
	}
	/**
	 * Lists the files of one note fetched by guid: notebookRows gets a single ".." row whose other
	 * columns hold note.c(), and noteRows gets one row per entry of note.d() with the entry's
	 * d().b(), a display name from FileChooser.replaceWildcardExtension and the entry's a().
	 */
	private void fetchResources(String guid) 
	{
	    if (getNoteStore() != null)
	    {
	      notebookRows = new  Vector <String[]>();
	      noteRows = new  Vector <String[]>();
	      try {
	      com.evernote.a.c.g note = getNoteStore().a(getSessionToken(),   guid, false);
	      String[] values = new String[3];
	      values[0] = "..";
	      values[1] = note.c();
	      values[2] = note.c();
	      notebookRows.add(values);

	      // now get al files in note
	      List<com.evernote.a.c.r> resources = note.d();
	      // A note without entries leaves noteRows empty rather than null.
	      if ( resources != null)
	      {
					Iterator<com.evernote.a.c.r> resourceIter = resources.listIterator();
					while (resourceIter.hasNext())        // for all files in the note
					{
						com.evernote.a.c.r resource = resourceIter.next();
						String name = FileChooser.replaceWildcardExtension(resource.c().c(), resource.d().a());
						values = new String[3];
						values[0] = resource.d().b();
						values[1] = name;
						values[2] = resource.a();
						noteRows.add(values);
					}   
	        }
	      }
	      catch (com.evernote.a.a.f ex){
				  runAction(LocalAction.GETRESOURCE, guid);    // reenable client and try again
				  return;	    }
	      catch (com.evernote.a.a.b | com.evernote.a.a.d | a.a.a.e e){
	    	  networkError = true;
	      }
		}
	}  
	// Find a note by matching the full path of a note object  
	private com.evernote.a.c.g findNote(String path)
			throws com.evernote.a.a.f, com.evernote.a.a.d, com.evernote.a.a.b, a.a.a.e
	{
		// decode path
		String [] pieces = path.split("/");
		// The leading slash makes pieces[0] empty, so pieces[1] is the notebook and pieces[2] the
		// note; a trailing file name in a four-piece path is ignored here. Other counts return
		// null, and store exceptions propagate to the caller's retry handling.
		if (pieces.length == 4 || pieces.length == 3)
		{
			String notebookName = pieces[1];
			String noteName     = pieces[2];
			
			// first search notebook
			List<com.evernote.a.c.l> notebooks = getNoteStore().a(getSessionToken());
			Iterator<com.evernote.a.c.l> iter = notebooks.listIterator();
			com.evernote.a.c.l aNotebook = null;
			while (iter.hasNext())
			{
				// aNotebook is reset on each mismatch, so after the loop it is non-null only if
				// the break was reached with a match.
				aNotebook = iter.next();
				if (aNotebook.b().equals(notebookName))
				{
						break;
				}
				else aNotebook = null;
			}

			if (aNotebook != null)   // notebook found
			{
				// now search note
				com.evernote.a.b.a_2 filter = new com.evernote.a.b.a_2();
				filter.a(aNotebook.a());  
				com.evernote.a.b.ao resultSpec = new com.evernote.a.b.ao();
				resultSpec.a();
				Iterator<com.evernote.a.b.c> noteIter = getNoteStore().a(getSessionToken(),  filter, resultSpec).a();
				while (noteIter.hasNext())        // for all files in selected notebook
				{
					com.evernote.a.b.c note = noteIter.next();
					if (note.b().equals(noteName))
					{
						String guid = note.a();
						// The first note whose b() matches is fetched again by its guid with the
						// flag true, and that object is what callers read d() and b() from.
						return (getNoteStore().a(getSessionToken(),  guid, true));
					}
				}
			}
		}
		return (null);
	}
	// Initialize and connect to remote client
	private void  connect()
	{
	    EvernoteHttpTransport trans = null;
	  	EvernoteHttpTransport userTransport = null;
	  	// With a client, only the note-store transport is built from the client's user id and
	  	// token; without one, the user store is opened, the version check and login run, and the
	  	// note store URL comes from the login result.
	  	if (client != null)
	  	{
			String userId = "" + client.d().c();
			String clientToken = client.b();
			try{
				// Creating noteStore here with the user id lets the LOGIN branch of onPostExecute
				// read noteStore.a() on this path too.
				noteStore = new com.evernote.a.c.x();
				noteStore.a(userId);
				sessionToken = clientToken;
				String userUrl = "https://www.evernote.com/edam/note/" + userId;
				trans = new EvernoteHttpTransport(userUrl, "Acme Suite (Android) 1.22", getStorageDir());
				a.a.a.b.a_2 protocol = new a.a.a.b.a_2(trans);
				noteStoreClient = new com.evernote.a.b.f(protocol, protocol);
			}
			catch (a.a.a.c.b ex)
			{
				networkError = true;
			}
	  	}
	  	else
	  	{
			try{
				userTransport = new EvernoteHttpTransport("https://www.evernote.com/edam/user", "Acme Suite (Android) 1.22", getStorageDir());
			}
			catch (a.a.a.c.b ex)
			{
				networkError = true;
			}
			if (userTransport != null)
			{
				a.a.a.b.a_2 userProtocol = new a.a.a.b.a_2(userTransport);
				userStore = new com.evernote.a.d.f(userProtocol, userProtocol);
				boolean versionOk = false;
				try {
					// A false result or an exception here skips the login entirely, so loggedIn
					// stays false and LOGIN ends with the unsuccessful-login message.
					versionOk = userStore.a("HelloEDAM/1.0 Android/2.2");
				}
				catch (a.a.a.e ignored){ };
				if (versionOk) 
				{
					// Authenticate
					com.evernote.a.d.a_2 result = null;
					try {
						result = userStore.a(username, password, consumerKey,  consumerSecret);
						// Set only after the login call returns; the com.evernote.a.a.f branch
						// below clears it and returns before any store is built.
						loggedIn = true;
					}
					catch (com.evernote.a.a.f ex)
					{
						loggedIn = false;
						return;
					}
					catch (com.evernote.a.a.d | a.a.a.e e){
						networkError = true;
						return;
					}
					noteStore = result.b();
					sessionToken = result.a();
					// The note store URL ends with the value noteStore.a() from the login result,
					// and sessionToken now holds result.a().
					String userUrl = "https://www.evernote.com/edam/note/" + noteStore.a();
					try {
						trans = new EvernoteHttpTransport(userUrl, "Acme Suite (Android) 1.22", getStorageDir());
					}
					catch (a.a.a.c.b ex)
					{
					  networkError = true;
					}
					if (trans != null)
					{
						a.a.a.b.a_2 protocol = new a.a.a.b.a_2(trans);
						noteStoreClient = new com.evernote.a.b.f(protocol, protocol);
					}
				}
			}
	  	}
	}
	// Executes network lengthy operations
	private Integer  runOperation() 
	{
		// onPostExecute ignores this value and reads the outcome from the fields the helpers set.
		Integer rc = 0;
		switch ( action)
		{
			case LOGIN              : connect();  break;
			// Both create branches report through resultCode only: any exception, or no store,
			// gives STATE_FAILURE.
			case CREATENOTEBOOK     : if (getNoteStore() != null)
			{
					try{
						com.evernote.a.c.l notebook = new com.evernote.a.c.l();
						notebook.a( notebookName);
						getNoteStore().a(getSessionToken(),  notebook);
						resultCode = STATE_SUCCESS;
					}
					catch( Exception ex)
					{
						resultCode = STATE_FAILURE;
					}
			}
			else resultCode = STATE_FAILURE;    
			break;
			case CREATENOTE         : if ( getNoteStore() != null)
		    {
					try{
						com.evernote.a.c.g note = new com.evernote.a.c.g();
						note.a(noteTitle);
						note.c(actionArgument);
						// The body is a fixed ENML document; uploadFile later appends media
						// elements before its closing en-note tag.
						note.b("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" + "<en-note><p>This note was created with Acme Suite Mobile for Android.</p></en-note>");
						getNoteStore().a(getSessionToken(),  note);
						resultCode = STATE_SUCCESS;
					}
					catch( Exception ex)
					{
						resultCode = STATE_FAILURE;
					}
		    }
			else resultCode = STATE_FAILURE;    
			break;
			case GETNOTEBOOKS       : fetchNotebooks(); break;
			case GETNOTES           : fetchNotes(actionArgument); break;
			case GETRESOURCESNOTE   : fetchResources(actionArgument); break;          
			case GOINTONOTE         : openNote(); break;          
			case DOWNLOAD           : downloadFile(actionArgument);  break;
			case UPLOAD             : uploadFile(); break;
			case REOPEN             : reopenNote(); break;
			case DELETE             : deleteItem(view, viewArgument); break;
		}
		return (rc);
	}
	private void reopenNote()
	{
    
		  try {
	    
				// split notePath into parts
	    
				String [] ids = notePath.split("/");
				String targetName = ids[ids.length-1];
	    
				// get contents of note
	    
				com.evernote.a.c.g note = findNote(notePath);
	    
				if (note != null)
				{
					List<com.evernote.a.c.r> resources = note.d();
					if ( resources != null)
					{
						String guid = null;
						Iterator<com.evernote.a.c.r> resourceIter = resources.listIterator();
						while (resourceIter.hasNext())        // search for resource Guid
						{
							com.evernote.a.c.r resource = resourceIter.next();
	 
							if ( (targetName.equals(resource.d().b())))
							{
								guid = resource.a();
	               break;
	              }  
						}
						if (guid != null)
						{
							downloadFile(guid);
						}
						else errorCode = CODE_DOWNLOAD_FAILED;
					}
					else errorCode = CODE_DOWNLOAD_FAILED;
				}
    
				else errorCode = CODE_DOWNLOAD_FAILED;
			}
			catch (com.evernote.a.a.f ex)
			{
				runAction(LocalAction.REOPEN, null);    // reenable client and try again
			}
			catch (com.evernote.a.a.d | com.evernote.a.a.b | a.a.a.e e){
				networkError = true;
			}
	}
	/**
	 * Builds the same rows as fetchResources, but reaches the note through the slash path in
	 * actionArgument; if findNote returns null both vectors stay empty and showEntries receives
	 * empty lists.
	 */
	private void openNote() 
	{
		  try {
			notebookRows = new  Vector <String[]>();
			noteRows = new  Vector <String[]>();

			com.evernote.a.c.g note = findNote(actionArgument);
			if (note != null)
			{
				// The first line has a back arrow
				String values[] = new String[3];
				values[0] = "..";
				values[1] = note.c();
				values[2] = note.c();
				notebookRows.add(values);

				// now get all files in note
				List<com.evernote.a.c.r> resources = note.d();
				if ( resources != null)
				{
					Iterator<com.evernote.a.c.r> resourceIter = resources.listIterator();
					while (resourceIter.hasNext())        // for all files in the note
					{
						com.evernote.a.c.r resource = resourceIter.next();
						String name = FileChooser.replaceWildcardExtension(resource.c().c(), resource.d().a());
						values = new String[3];
						values[0] = resource.d().b();
						values[1] = name;
						values[2] = resource.a();
						noteRows.add(values);
					}   
				}
			}   
		}
		catch (com.evernote.a.a.f ex)
		{
			// openNote reads actionArgument again, so the empty argument passed here is not used.
			runAction(LocalAction.GOINTONOTE, "");			
		}
		catch (com.evernote.a.a.b | com.evernote.a.a.d | a.a.a.e e){
			networkError = true;
		}
	}

	/**
	 * Loads the resource by guid, fetches its parent note through the resource's b(), drops the
	 * entry with the same a() from note.d(), cuts its media element out of the note body and sends
	 * the note back through the store's b(). Every failure here, including com.evernote.a.a.f,
	 * sets networkError without a retry.
	 */
	private void removeResource(String resourceGuid)
	{
		  try {
			com.evernote.a.c.r resource = getNoteStore().b(getSessionToken(), resourceGuid);
			String noteGuid = resource.b();
			String resourceID = resource.a();
			if (getNoteStore() != null) 
			{
				try {
					com.evernote.a.c.g note = getNoteStore().a(getSessionToken(),  noteGuid, true);
					List<com.evernote.a.c.r> resources = note.d();
					if ( resources != null)
					{
						Iterator<com.evernote.a.c.r> iter = resources.listIterator();
						while( iter.hasNext())
						{
							com.evernote.a.c.r aResource = iter.next();
							if ( aResource.a().equals(resourceID))
							{
								resources.remove(aResource);
								// Remove resource from note
								String contents = note.b(); 
								String byteHash = NoteContentUtils.hexString( aResource.c().a());			
								String tag = buildMediaTag( aResource);    
								// Example of the cut: for "<en-note>A<div><en-media hash="h1"
								// .../></div>B</en-note>", headPart is trimmed back to the last
								// "<div><en-media" before h1 and tailPart starts 6 characters
								// after the next "</div>", leaving "<en-note>AB</en-note>". A media
								// element without its own div loses only itself; content without
								// the hash stays as it is.
								int pos = contents.indexOf(byteHash);
								if (pos >= 0)
								{
								String headPart = contents.substring(0, pos);
								String tailPart = contents.substring(pos, contents.length());
								// "<div>" is five characters, so this holds only when the last
								// en-media opening before the hash directly follows a <div>, and
								// then the cut starts five characters earlier to take the div with
								// it.
								boolean inDiv = headPart.lastIndexOf("<div><en-media") + 5 == headPart.lastIndexOf("<en-media");
								headPart = headPart.substring(0, headPart.lastIndexOf("<en-media") - (inDiv ? 5 : 0));
								// Without a surrounding div the tail resumes after the first ">"
								// following the hash, the end of the self-closing media element.
								tailPart = tailPart.substring( inDiv ? tailPart.indexOf("</div>") +6 : tailPart.indexOf(">") +1);
								contents = headPart + tailPart;
								}
								note.b(contents);
	              
								resources.remove(aResource);  // remove resource from note
	              
								getNoteStore().b(getSessionToken(),  note);
								break;
							}
	          }      
	        }
	      }
	      catch (com.evernote.a.a.f e){
			networkError = true;
	      }
	      catch (com.evernote.a.a.d | com.evernote.a.a.b | a.a.a.e e){
			networkError = true;
	      }
	    }
	  }
	  catch (com.evernote.a.a.f | com.evernote.a.a.d | com.evernote.a.a.b | a.a.a.e e){
		networkError = true;
	  }
			
	}
	/**
	 * For hash "ab12" and mimeType "application/octet-stream" this gives <div><en-media
	 * hash="ab12" type="application/octet-stream"/></div>, the div-wrapped form that
	 * removeResource's cut expects.
	 */
	private String buildMediaTag(com.evernote.a.c.r resource) 
	{
		String hash = NoteContentUtils.hexString(resource.c().a());
		String tag =  "<div><en-media hash=\"" +  hash + "\"" ;
		tag += " type=\"" + mimeType + "\"";
		tag += "/></div>";
	  	return tag;
	}
	/**
	 * Attaches the local file at filePath to the note at uploadNotePath: a missing note gives
	 * STATE_ERROR, and a non-empty resourceGuid from setCredentials switches to replace mode,
	 * where the old entry is dropped and its hash noted. The file's MD5 becomes the new resource's
	 * hash, the body is patched, the note is sent through the store's b(), and the returned note
	 * is searched for the new entry's ids.
	 */
	private void uploadFile() 
	{
	  try{
		// uploadNotePath is in the same slash form findNote splits.
		com.evernote.a.c.g note = findNote(uploadNotePath);
    
		if (note != null)
		{
			String path = filePath;
			String newByteHash = null;
			if (getNoteStore() ==  null)
			{
				resultCode = STATE_FAILURE ;
				return;
			}
			// Set before buildMediaTag runs below, which reads this field for the type attribute.
			mimeType = "application/octet-stream";
			try {
				File inputFile = new File(path);
				boolean replace = false;
				String oldByteHash = null;
				if ( resourceGuid!= null && resourceGuid.length() != 0) // resource exists and will be replaced?
					replace = true;
				if (replace)               // modify
				{
					// try to find resource within note
					String resourceID = resourceGuid;
					List<com.evernote.a.c.r> resources = note.d();
					Iterator<com.evernote.a.c.r> iter = resources.listIterator();
					while (iter.hasNext())
					{
						com.evernote.a.c.r res = iter.next();
						if ( res.a().equals(resourceID))
						{
							oldByteHash = NoteContentUtils.hexString(res.c().a());
							resources.remove(res);
							break;
						}
					}
				}
				// create input stream from the file
				InputStream fileStream = new BufferedInputStream(new FileInputStream(path));
				// Make the resource
				byte[] fileHash = NoteContentUtils.md5OfStream(fileStream);
				ResourceData data = new ResourceData(fileHash, new File(path));
				fileStream.close();
				newByteHash = NoteContentUtils.hexString(fileHash);

				com.evernote.a.c.r resource = new com.evernote.a.c.r();
				resource.a(data);
				resource.a(mimeType);
				com.evernote.a.c.t attr = new com.evernote.a.c.t(); 
				attr.a(inputFile.getName());
				attr.a(inputFile.lastModified());
				attr.c();
				resource.a(attr);
        
				note.a(resource);
				if ( replace && oldByteHash != null)   // replace existing resource
				{
					// Replace byte hash in note body.
					String content = note.b().replaceFirst(oldByteHash, newByteHash);
					note.b(content);
				}
				else // Append hash and type
				{
					// Every "</en-note>" is removed and one is appended after the new tag, so
					// "<en-note><p>x</p></en-note>" becomes "<en-note><p>x</p><div><en-media
					// .../></div></en-note>".
					String content = note.b().replace("</en-note>", "");
					content += buildMediaTag(resource) + "</en-note>";
					note.b(content);
				}
				com.evernote.a.c.g newNote = getNoteStore().b(getSessionToken(),  note);
				if (newNote == null)
				{
					resultCode = STATE_FAILURE;
					return;
				}
				List<com.evernote.a.c.r> newResources = newNote.d();
				List<com.evernote.a.c.r> oldResources = note.d();
				if (newResources != null)      // find new resource
				{
					Iterator<com.evernote.a.c.r> iter = newResources.listIterator();
					while (iter.hasNext())
					{
						com.evernote.a.c.r res = iter.next();
						// A success needs an entry named like the uploaded file whose a() does not
						// appear in the list sent; if none qualifies, resultCode keeps its earlier
						// value, which starts as 0, the STATE_FAILURE number.
						if (res.d().b() != null && res.d().b().equals(inputFile.getName()))    // find resource
						{
							// Make sure we didnt get this one yet
							Iterator<com.evernote.a.c.r> oldIter = oldResources.listIterator();
							boolean isNew = true;
							while (oldIter.hasNext())
							{
								com.evernote.a.c.r oldRes = oldIter.next();
								if (res.a().equals(oldRes.a()))
								{
									isNew = false;   // this resource was here previously
									break;
								}
							}
							if (isNew)   // this resource is new and will be kept
							{
								resultResourceGuid = res.a();
								resultHash = newByteHash;
								resultNoteGuid = note.a();
								resultCode = STATE_SUCCESS ;
								return;
							}
							else resultCode = STATE_FAILURE ;
						}
					}
				}
				}
				catch (Exception ex)
				{
					resultCode = STATE_FAILURE ;
					return;
				}
			}
	        else 
	        {
	        	// STATE_ERROR leads onPostExecute to show the download-error message and close the
	        	// file dialog with null ids.
	        	resultCode = STATE_ERROR ;
	        	return;
	        }
	  }
	  catch (com.evernote.a.a.f ex){
			runAction(LocalAction.UPLOAD, null);    // reenable client and try again
	  }
	  catch (com.evernote.a.a.d | com.evernote.a.a.b | a.a.a.e e){
			networkError = true;
		}
	}
	  
	/**
	 * Writes the resource's c().d() bytes to a cache file and records its ids and hash; a failed
	 * write counts as a network error just like a failed store call.
	 */
	private void downloadFile(String guid) 
	{
	  if (getNoteStore() != null)
	  {
		  try {

			com.evernote.a.c.r aResource = getNoteStore().b(getSessionToken(), guid);
			// The local copy is named after the resource's file name; resultNoteGuid,
			// resultResourceGuid and resultHash feed listener.setIds in onPostExecute.
			localFile = FileChooser.createCacheFile( aResource.d().b()); 
			AppUtils.writeBytes( aResource.c().d(), localFile);
			resultNoteGuid = aResource.b();
			resultResourceGuid =  aResource.a();
			resultHash = NoteContentUtils.hexString(aResource.c().a());
	     }
	     catch (IOException | com.evernote.a.a.f | com.evernote.a.a.b | com.evernote.a.a.d | a.a.a.e e){
				 networkError = true;
			}
	  }
	}

	public final void setExtra( String extra)
	{
		this.extra = extra;
	}
	/**
	 * A non-empty resourceGuid makes uploadFile replace that entry instead of adding a new media
	 * element.
	 */
	public final void setCredentials( String authToken, String resourceGuid)
	{
		this.authToken = authToken;
		this.resourceGuid = resourceGuid;
	}
	public final void setNotebookName( String name)
	{
		notebookName = name;
	}
	public final void setNoteTitle( String name)
	{
		noteTitle = name;
	}
	/**
	 * The note path uses the slash form findNote splits, such as "/Notebook/Note"; filePath names
	 * the local file to read.
	 */
	public final void setUploadTarget( String notePath, String filePath)
	{
		this.uploadNotePath = notePath;
		this.filePath   = filePath;
	}
	public final void setNotePath( String path)
	{
		notePath = path;
	}
	
	
	@Override
	protected Object doInBackground(Object ... params) 
	{
		return ( runOperation() );
	}	  
	@Override
	protected void onPostExecute(Object rc) {
		FileChooser.dismissProgressDialog();
		switch( action)
		{
			case LOGIN:    if (loggedIn)
			{
				EvernoteSource.saveLogin(username, password, noteStore.a(), getSessionToken());
				listener.openRoot();
			}
			else 
			{
				AppUtils.showMessage( FileChooser	.getMessage( MessageId.IDS_ANDDLG_FILEDLG_UNSUCCESSFUL_LOGIN));
				listener.showLoginForm();
			}
			                break;
			case GETNOTEBOOKS:
			case GETNOTES:
			case GETRESOURCESNOTE:
			// The missing-guid message is shown independently of networkError, so both messages
			// can appear for one listing.
			case GOINTONOTE:   if (errorCode == CODE_MISSING_GUID)
	                          AppUtils.showMessage( "missing guid");
			                   if (networkError)
			                   {
			                     	AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NETWORKERROR));
			                    	listener.cancelLogin();
			                   }
			                   else listener.showEntries(notebookRows, noteRows);
			                   break;
			case DOWNLOAD:
		    // networkError is checked before errorCode, so a network failure hides a download
		    // failure; only the success branch touches localFile.
		    case REOPEN:   if (networkError)
			{
			                 	AppUtils.showMessage(FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_NETWORKERROR));
			                	listener.cancelLogin();
			}
			else if ( errorCode == CODE_DOWNLOAD_FAILED)
			{
				AppUtils.showMessage( FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_ERROR_DOWNLOAD));
				MainGarleRaClass.thisClass.closeFileDialog(null, 0, "",  null,null, null);			
			}
			else 
			{
				listener.setIds("", resultNoteGuid, resultResourceGuid, resultHash);
				listener.saveTo(localFile.getPath());
		        }
			                   break;
			// Only success passes the new note guid, resource guid and hash to closeFileDialog;
			// both failure branches close it with nulls.
			case UPLOAD     :  if (resultCode == STATE_SUCCESS) 
								{
									MainGarleRaClass.thisClass.closeFileDialog("xxx", 0, "xxx",  resultNoteGuid, resultResourceGuid, resultHash);
								}
							   else if (resultCode == STATE_ERROR)
							   {
									AppUtils.showMessage( FileChooser.getMessage(MessageId.IDS_ANDDLG_FILEDLG_ERROR_DOWNLOAD));
									MainGarleRaClass.thisClass.closeFileDialog(null, 0, "",  null,null, null);			
							   }
								else MainGarleRaClass.thisClass.closeFileDialog(null, 0, "",  null,null, null);			
			                   break;
			case CREATENOTEBOOK: 
			    listener.onOperationDone( (resultCode == STATE_SUCCESS) ? true : false);
			    break;
			case CREATENOTE:
				listener.onOperationDone( (resultCode == STATE_SUCCESS) ? true : false);
			    break;			
			case DELETE:
				listener.reportResult(networkError ? false : true);
			    break;			
			case ADDRESOURCETONOTE:
				listener.onOperationDone( (resultCode == STATE_SUCCESS) ? true : false);
			    break;			
			
		}
		
	}

    @Override
    protected void onPreExecute() 
    {
    	// Runs on the UI thread before the background work; onPostExecute dismisses this dialog.
    	FileChooser.showProgress( MessageId.IDS_ANDDLG_FILEDLG_DATA_TRANSFERRING);
	}	  	
}
