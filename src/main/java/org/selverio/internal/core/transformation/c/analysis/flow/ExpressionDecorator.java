package org.selverio.internal.core.transformation.c.analysis.flow;

import java.util.Set;
import java.util.TreeSet;

import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;

/**
 * Builds the common parts shared between different decorators
 */
public abstract class ExpressionDecorator implements IExpressionProcessor{
	protected IASTNode expression;
	protected IASTNode statement;
	protected IASTNode initializer;
	protected IASTNode initDeclarator;
	protected IExpressionProcessor expressionProcessor;
		
	public ExpressionDecorator(IExpressionProcessor expressionProcessor) {
		this.expressionProcessor = expressionProcessor;
	}
	
	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.IExpressionProcessor#processSuccessor()
	 */
	@Override
	public abstract Set<ICFlowNode> processSuccessor();
	
	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.IExpressionProcessor#processPredecessor()
	 */
	@Override
	public abstract Set<ICFlowNode> processPredecessor();
	
	/* (non-Javadoc)
	 * @see org.selverio.internal.core.transformation.c.analysis.flow.IExpressionProcessor#getExpression()
	 */
	@Override
	public IASTNode getExpression() {		
		return expression;
	}
	
	// Helper functions
	/**
	 * Whether the passed flow nodes set contains an exit node
	 * @param flowNodes the set of nodes
	 * @return true if there exists an exit node
	 */
	protected boolean containsExitNode(Set<ICFlowNode> flowNodes){
		if(flowNodes != null){
			for(ICFlowNode flowNode : flowNodes){
				if(flowNode instanceof CTrueExitNode || flowNode instanceof CFalseExitNode){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Add a single exit node to the flow node set if doesn't exist
	 * @param flowNodes the set of nodes
	 * @return the set of node with a single exit node
	 */
	protected Set<ICFlowNode> addSingleExitNode(Set<ICFlowNode> flowNodes){
		if(!containsExitNode(flowNodes)){
			// A fresh true exit node is added only if neither a true nor a false exit is already
			// present.
			flowNodes.add(new CTrueExitNode());
		}
		
		return flowNodes;
	}
	
	/**
	 * Constructs entry of a flow node
	 * @param flowNodes the set of flow nodes
	 * @return the entry flow nodes
	 */
	protected Set<ICFlowNode> constructEntry(Set<ICFlowNode> flowNodes){
		// Each node is replaced by its entry node, if it has one; function exit nodes are added at most once.
		Set<ICFlowNode> temp = new TreeSet<ICFlowNode>(COMPARATOR);
		for(ICFlowNode flowNode : flowNodes){
			if(flowNode != null){
				if(flowNode instanceof CFunctionExitNode){ //Exit function
					if(flowNode instanceof CTrueExitNode || flowNode instanceof CFalseExitNode){
						ControlFlowUtil.addSingleExitNode(temp);
					}else{ // Other types
						if(!ControlFlowUtil.containsFunctionExitNode(temp)){ // only add if doesn't exist like return
							temp.add(flowNode);
						}						
					}
				}else{ // Not exit
					ICFlowNode entryForNode = ControlFlow.findEntry(flowNode);
					if(entryForNode != null){
						// An entry that resolves to a function exit is kept only once, like a
						// return.
						if(entryForNode instanceof CFunctionExitNode){
							// only add if return not present
							if(!ControlFlowUtil.containsFunctionExitNode(temp)){
								temp.add(entryForNode);
							}
						}else{ // Other types
							temp.add(entryForNode);
						}
					}else{
						temp.add(flowNode);
					}
				}				
			}			
		}
		
		return temp;
	}


	/**
	 * Constructs exit of a statement
	 * @param flowNodes the set of flow nodes
	 * @return the exit flow nodes
	 */
	protected Set<ICFlowNode> constructExit(Set<ICFlowNode> flowNodes){
		// Nodes without a known exit stay as they are, and function exits pass through.
		Set<ICFlowNode> temp = new TreeSet<ICFlowNode>(COMPARATOR);
		for(ICFlowNode flowNode : flowNodes){
			if(flowNode != null){
				if(flowNode instanceof CFunctionExitNode){ //Exit function
					temp.add(flowNode);
				}else{ // Not exit
					Set<ICFlowNode> exitForNode = ControlFlow.findExit(flowNode);
					if(exitForNode != null && !exitForNode.isEmpty()){
						temp.addAll(exitForNode);
					}else{
						temp.add(flowNode);
					}
				}				
			}			
		}
		
		return temp;
	}
}
