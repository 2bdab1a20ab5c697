package garlera.applications.allmakers;

/**
 * Reads the activity through thisClass, which must be set before this runs; a missing action bar
 * makes it a no-op.
 */
final class HideActionBarTask implements Runnable
{

	HideActionBarTask()
	{
	}

	@Override
	public final void run()
	{
		//getting action bar and if exists hide it
		android.app.ActionBar bar=MainGarleRaClass.thisClass.getActionBar();
		if(bar!=null)
		{
			bar.hide();
		}
	}
}
