package org.selverio.internal.core.transformation.c.refactoring.safetype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.selverio.internal.core.transformation.c.analysis.type.Type;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Base class for rewriters that turn one C AST node into replacement source text for the stralloc
 * form.
 */
public abstract class NodeReplacer {
	/**
	 * Not used in any of the subclasses shown.
	 */
	protected IASTNode nodeToReplace;

	public abstract String description();

	/**
	 * Override this function to replace a node like malloc, etc.
	 * @param node the node to be replaced
	 * @param identifiers the list of identifiers that could be strings
	 * @param rootNode root function node
	 * @param allIdentifierTypes from typeanalysis: map of variable<->types
	 * @param mallocLens map of stralloc variable to its malloc length
	 * @return replacement text for the node
	 * @throws STRException
	 */
	public abstract String getReplacementNode(IASTNode node, ArrayList<String> identifiers,
			CFunctionDefinition rootNode, HashMap<String, Type> allIdentifierTypes,
			HashMap<String, String> mallocLens) throws STRException;

	/**
	 * @return New includes/definitions specific to the result of the
	 * transformation.
	 */
	public List<String> getNewIncludes() { return Collections.emptyList(); }

}
