/*
 * Broadcast receiver that passes each intent to the activity's file manager as a media change and
 * then refreshes the file manager. It acts only while the activity shows the dialog frame.
 */
package garlera.applications.allmakers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FileManagerReceiver extends BroadcastReceiver
{

	final MainGarleRaClass activity;

	FileManagerReceiver(MainGarleRaClass activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent i)
	{
		// Broadcasts that arrive while any other frame is shown are dropped, not queued.
		if (activity.mCurrentFrame == FrameType.DIALOG_FRAME) {
			activity.mFileManager.onMediaChanged(i);
			activity.mFileManager.refresh();
		}

	}
}
