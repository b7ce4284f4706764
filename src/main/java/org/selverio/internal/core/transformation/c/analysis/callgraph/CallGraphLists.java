package org.selverio.internal.core.transformation.c.analysis.callgraph;

import java.util.HashMap;
import java.util.List;

import org.selverio.internal.core.transformation.c.vpg.CTokenRef;

/**
 * A single process-wide instance holds the seen and pending call maps, so matching works across
 * every file visited. Their keys carry the file or project a name is matched in.
 */
public final class CallGraphLists {

	private HashMap<String, CTokenRef> SeenBefore;
	private HashMap<String, List> NotSeenBefore;
	private static CallGraphLists instance = null;

	private CallGraphLists() {
		this.SeenBefore = new HashMap<String, CTokenRef>();
		this.NotSeenBefore = new HashMap<String, List>();
	}

	public static CallGraphLists getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new CallGraphLists();
		return instance;
	}

	public HashMap<String, CTokenRef> getSeenList() {
		return this.SeenBefore;
	}

	public void setSeenList(HashMap<String, CTokenRef> newList) {
		this.SeenBefore = newList;
	}

	public HashMap<String, List> getUnseenList() {
		return this.NotSeenBefore;
	}

	public void setUnseenList(HashMap<String, List> newList) {
		this.NotSeenBefore = newList;
	}
}
