/*
 * Holds a function's name, its token reference, child nodes and a parent node, with no methods or
 * constructors declared.
 */
package org.selverio.internal.core.transformation.c.analysis.callgraph;

import java.util.List;

import org.selverio.internal.core.transformation.c.vpg.CTokenRef;

public final class CallGraphNode {

	private String functionName;
	private CTokenRef vpgLink;
	private List<CallGraphNode> descendants;
	private CallGraphNode parent;

}
