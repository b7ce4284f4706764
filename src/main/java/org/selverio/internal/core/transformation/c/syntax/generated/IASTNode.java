package org.selverio.internal.core.transformation.c.syntax.generated;

import java.io.PrintStream;
import java.util.Map;
import java.util.Set;

import org.selverio.internal.core.transformation.c.preprocessor.syntax.IAttributable;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.IPrintableCPPEntity;

/**
 * The interface implemented by all AST Nodes.
 */
public interface IASTNode extends Cloneable, IAttributable {
    /**
     * Create a deep copy of the tree rooted at this AST node.
     * The return value is actually an IASTNode, which clients can cast to
     * the more specific type.
     * 
     * @return a deep copy of this IASTNode
     */
    public Object clone();
    
    /**
     * Get the parent of this node; the root node's parent is null.
     * 
     * @return the parent IASTNode; null if it is the root node
     */
    public IASTNode getParent();
    
    /**
     * Set the parent of this node.  This is automatically done when a node is
     * added to the tree.  Do not set the parent directly unless completely
     * sure what you are doing.
     * 
     * @param p the parent IASTNode to set for this node
     */
    public void setParent(IASTNode p);

    /**
     * Get an iterable list of the children of the node.
     * 
     * @return an iterable view of the child IASTNode's
     */
    public Iterable<? extends IASTNode> getChildren();
    
    /**
     * accept(), etc. methods for implementing the Visitor pattern
     */
    public void accept(IASTVisitor visitor);
    
    /**
     * These methods edit the tree in place; callers walking children while calling them may see
     * the child sequence change.
     */
    public void replaceChild(IASTNode oldChild, IASTNode newChild);

    public void removeFromTree();
    
    public void replaceWith(IASTNode newNode);

	public void replaceWith(String newText);
    
    /*
     * --------------------------------------------------------------------
     * IASTNode methods for finding stuff in the tree
     * --------------------------------------------------------------------
     */

    /**
     * Find all (descendant) nodes of the specified type.  The children and this
     * node are searched.
     * 
     * @param type the node type to search for
     * @return an Iterable<T> of the nodes of the specified type
     */
    public <T extends IASTNode> Iterable<T> findAll(Class<T> type);
    
    /**
     * Collect all (descendant) nodes of the specified type.  The children and this
     * node are searched.
     * 
     * @param type the node type to search for
     * @return a Set<T> of the nodes of the specified type
     */
    public <T extends IASTNode> Set<T> collectAll(Class<T> type);
    
    /**
     * Find the nearest (ancestor) node of the specified type.
     * 
     * @param type the node type to search for
     * @return the first (ancestor) node in the AST of the type, or null
     * if no such node is found.
     */
    public <T extends IASTNode> T findNearestAncestor(Class<T> type);
    
    /**
     * Find the first (descendant) node of the specified type.
     * 
     * @param type the node type to search for
     * @return the first (descendant) node in the AST of the type, or null
     * if no such node is found.
     */
    public <T extends IASTNode> T findFirst(Class<T> type);
    
    
    /**
     * Find the last (descendant) node of the specified type.
     * 
     * @param type the node type to search for
     * @return the last (descendant) node in the AST of the type, or null
     * if no such node is found.
     */
    public <T extends IASTNode> T findLast(Class<T> type);
    

    /**
     * Token searches cover this node and its descendants, matching the findAll family above.
     */
    public Iterable<Token> findAllTokens();
    
    public Iterable<Token> findAllTokens(InternalCParser.Terminal type);
    
    public Token findFirstToken();
    
    public Token findFirstToken(InternalCParser.Terminal type);
    
    public Token findLastToken();

    public Token findLastToken(InternalCParser.Terminal type);
    

    /**
     * Return if this node is the first element in a list.  This is not 100% guaranteed.
     */
    public boolean isFirstChildInList();

    
    /*
     * --------------------------------------------------------------------
     * IAttributable methods
     * --------------------------------------------------------------------
     */
    @Override
    public <T> T getAttribute(String key);

    /**
     * Get the attribute for the specified key from the source element.
     * @param <T> the generic type on which to return the Object.
     * @param key key whose attribute is to be retrieved
     * @param defaultValue value to return if attribute is missing
     */
    @Override
    public <T> T getAttribute(String key, T defaultValue);
    
    @Override
    public void setAttribute(String name, Object value);

    @Override
    public Map<String, Object> getAllAttributes();

    
    /**
     * Offsets and lengths exclude surrounding whitespace and comments; the Whitetext variants
     * include them.
     */
    public int getOffset();

    public int getLength();
    
    public int getOffsetIncludingWhitetext();

    public int getLengthIncludingWhitetext();
    
    /**
     * Observers registered here receive the onAdd, onDelete and onReplace calls that setASTField
     * sends after a child changes.
     */
    public void addObserver(IASTObserver observer);
    
    public void deleteObserver(IASTObserver observer);

    public IPrintableCPPEntity printOn(PrintStream out, IPrintableCPPEntity ctx);
}
