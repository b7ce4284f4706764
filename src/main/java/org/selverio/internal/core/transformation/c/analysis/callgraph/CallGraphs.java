/*
 * Keeps one lazily created, shared registry of call-graph root nodes keyed by string, such as a
 * project name; asking for an unknown key creates, stores and returns a new empty root that later
 * lookups return again.
 */
package org.selverio.internal.core.transformation.c.analysis.callgraph;

import java.util.HashMap;

public final class CallGraphs {

	private static CallGraphs instance = null;
	private HashMap<String, CallGraphNode> callgraphs;

	private CallGraphs() {
		// No one can instanciate this class !!
		callgraphs = new HashMap<String, CallGraphNode>();
	}

	public static CallGraphs getInstance() {
		if (instance == null) {
			instance = new CallGraphs();
		}
		return instance;
	}

	public CallGraphNode getCallGraphRoot(String key) {
		if (this.callgraphs.keySet().contains(key)) {
			return callgraphs.get(key);
		} else {
			CallGraphNode newRoot = new CallGraphNode();
			this.callgraphs.put(key, newRoot);
			return newRoot;
		}
	}
}
