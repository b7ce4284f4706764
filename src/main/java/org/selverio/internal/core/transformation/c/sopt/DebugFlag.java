package org.selverio.internal.core.transformation.c.sopt;

public class DebugFlag 
{
	private static DebugFlag instance = null;
	private boolean debugBool = false;
	
	private DebugFlag()
	{
		
	}
	
	
	/**
	 * Gets the instance of this singleton
	 * @return The instance of this singleton
	 */
	public static DebugFlag getInstance()
	{
		// Lazy creation without synchronization; the flag starts false until setDebugBool is
		// called.
		if(instance == null)
		{
			instance = new DebugFlag();
			return instance;
		}
		else
		{
			return instance;
		}
	}
	
	public void setDebugBool(boolean newDebugBool)
	{
		debugBool = newDebugBool;
	}
	
	public boolean getDebugBool()
	{
		return debugBool;
	}
	
}
