/*
 * Queries call-graph edges already stored in the shared program graph and builds none itself.
 * reverseCGBinding follows incoming CALL_GRAPH edges from a token and returns the tokens at their
 * far ends. The overload for a function definition first reads the definition's name token, then
 * turns those results back into token references. The countIncoming helpers count the same results
 * for a definition or for the definition enclosing a call.
 */
package org.selverio.internal.core.transformation.c.analysis.callgraph;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionCallExpression;
import org.selverio.internal.core.transformation.c.syntax.generated.CFunctionDefinition;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.CVPG;

public class CallGraph {

	public static Object from(CFunctionDefinition expression) {
		return null;
	}

	public static Iterable<Token> reverseCGBinding(Token token) {

		CVPG vpg = CVPG.getInstance();

		// With no program graph instance there are no edges to follow, and the caller receives
		// null rather than an empty set.
		if (vpg == null) {
			return null;
		}

		Set<Token> tokens = new HashSet<Token>();

		CTokenRef tokenRef = vpg.getTokenRef(token);

		Iterable<CTokenRef> declarationTokenRefs = tokenRef.followIncoming(CVPG.EdgeTypes.CALL_GRAPH.ordinal());

		if (declarationTokenRefs != null) {

			for (CTokenRef declarationTokenRef : declarationTokenRefs) {
				tokens.add(declarationTokenRef.getASTNode());
			}
		}

		return tokens;
	}
	
	public static Iterable<CTokenRef> reverseCGBinding(CFunctionDefinition funcDef) {
		
		// Takes the name by a fixed path of two direct-declarator levels, unlike the recursive
		// search in CallGraphAnalysis.
		Token funcDefToken = funcDef.getDeclarator().getDirectDeclarator().getDirectDeclarator().getIdentifier();
		
		Iterable<Token> incomingTokens = reverseCGBinding(funcDefToken);
		
		Set<CTokenRef> incomingTokenRefs = new HashSet<CTokenRef>();
		
		for (Token incomingToken : incomingTokens) {
			CTokenRef incomingTokenRef = CVPG.getInstance().getTokenRef(incomingToken);
			incomingTokenRefs.add(incomingTokenRef);
		}
		
		return incomingTokenRefs;
	}
	
	private int countIncoming(CFunctionDefinition funcDef) {
		
		int count = 0;
		
		Token funcToken = funcDef.getDeclarator().getDirectDeclarator().getDirectDeclarator().getIdentifier();
		
		Iterable<Token> funcIncoming = reverseCGBinding(funcToken);
		
		Iterator<Token> funcIncomingIterator = funcIncoming.iterator();
		while (funcIncomingIterator.hasNext()) {
			funcIncomingIterator.next();
			count++;
		}
		
		return count;
	}
	
	private int countIncoming(CFunctionCallExpression funcCallExpression) {
		
		CFunctionDefinition funcDef = funcCallExpression.findNearestAncestor(CFunctionDefinition.class);
		
		return countIncoming(funcDef);
	}
}
