package org.selverio.internal.core.transformation.c.syntax.generated;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.selverio.internal.core.transformation.c.preprocessor.syntax.IPrintableCPPEntity;

/**
 * The base of all tree nodes. A subclass exposes its children as numbered fields in source order
 * (getNumASTFields, getASTField, setASTField); searching, editing, cloning and printing work on
 * those fields. Nodes are compared by identity.
 */
public abstract class ASTNode implements IASTNode {
    /**
     * Set when a parent's setASTField stores this node. A node that is replaced or removed keeps
     * it, so it can point to a node that no longer holds it.
     */
    private IASTNode parent;

    /**
     * Created on the first write, so nodes without attributes carry no map.
     */
    private Map<String, Object> attributes;

    /** read by ASTNodeUtil */
    List<IASTObserver> observers;

    /** read by ASTNodeUtil */
    int observerSuspensions;

    /**
     * Fields are numbered from 0 in source order; getASTField and setASTField take indices below
     * this count.
     */
    protected abstract int getNumASTFields();

    protected abstract IASTNode getASTField(int index);

    protected abstract void setASTField(int index, IASTNode value);

    @Override
    public abstract void accept(IASTVisitor visitor);

    @Override
    public IASTNode getParent() {
        return parent;
    }

    @Override
    public void setParent(IASTNode newParent) {
        IASTNode oldParent = parent;
        parent = newParent;
        // Observers of this node hear of the move, not those of the old or new parent. None hear
        // of it while this node's observers are suspended.
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onSetParent(this, oldParent, newParent);
        }
    }

    /**
     * The non-null fields, in source order.
     */
    @Override
    public Iterable<? extends IASTNode> getChildren() {
        // A fresh list, so callers may replace or remove children while they iterate over it.
        List<IASTNode> children = new ArrayList<IASTNode>();
        for (int i = 0; i < getNumASTFields(); i++) {
            IASTNode child = getASTField(i);
            if (child != null) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * Puts the new child (which may be null) into the field that holds the old one; the old child
     * keeps its parent, so callers can still walk up from inside it.
     */
    @Override
    public void replaceChild(IASTNode oldChild, IASTNode newChild) {
        // Children are matched by identity, and only the first field holding oldChild is replaced.
        // With a null oldChild the first empty field is filled.
        for (int i = 0; i < getNumASTFields(); i++) {
            if (getASTField(i) == oldChild) {
                setASTField(i, newChild);
                return;
            }
        }
        throw new IllegalArgumentException("Not a child of this node: " + oldChild);
    }

    @Override
    public void removeFromTree() {
        // A node without a parent is left as it is.
        if (parent != null) {
            parent.replaceChild(this, null);
        }
    }

    @Override
    public void replaceWith(IASTNode newNode) {
        if (parent != null) {
            parent.replaceChild(this, newNode);
        }
    }

    /**
     * Makes this node print as the given text: its first token takes the text, keeping the white
     * text before the node and taking the white text after it, and the other tokens print nothing.
     */
    @Override
    public void replaceWith(String newText) {
        Token first = findFirstToken();
        // A node without tokens prints nothing, so nothing changes and no observer is told.
        if (first == null) {
            return;
        }
        // Read before the loop, which blanks the last token's white text unless that token is also
        // the first.
        String whiteAfter = findLastToken().getWhiteAfter();
        for (Token token : findAllTokens()) {
            if (token != first) {
                token.setText("");
                token.setWhiteBefore("");
                token.setWhiteAfter("");
            }
        }
        first.setText(newText);
        first.setWhiteAfter(whiteAfter);
        // Only the parent's observers are told; the tokens stay in the tree.
        if (parent != null) {
            for (IASTObserver observer : ASTNodeUtil.getObservers(parent)) {
                observer.onReplace(this, newText, parent);
            }
        }
    }

    @Override
    public <T extends IASTNode> Iterable<T> findAll(Class<T> type) {
        List<T> result = new ArrayList<T>();
        collect(this, type, result);
        return result;
    }

    @Override
    public <T extends IASTNode> Set<T> collectAll(Class<T> type) {
        // The set keeps pre-order and drops repeats of the same node.
        List<T> result = new ArrayList<T>();
        collect(this, type, result);
        return new LinkedHashSet<T>(result);
    }

    @Override
    public <T extends IASTNode> T findNearestAncestor(Class<T> type) {
        // Starts at the parent, so this node itself never matches.
        for (IASTNode node = getParent(); node != null; node = node.getParent()) {
            if (type.isInstance(node)) {
                return type.cast(node);
            }
        }
        return null;
    }

    @Override
    public <T extends IASTNode> T findFirst(Class<T> type) {
        return type.cast(findFirst(this, type::isInstance));
    }

    @Override
    public <T extends IASTNode> T findLast(Class<T> type) {
        return type.cast(findLast(this, type::isInstance));
    }

    @Override
    public Iterable<Token> findAllTokens() {
        return findAll(Token.class);
    }

    @Override
    public Iterable<Token> findAllTokens(InternalCParser.Terminal type) {
        List<Token> result = new ArrayList<Token>();
        for (Token token : findAllTokens()) {
            if (token.getTerminal() == type) {
                result.add(token);
            }
        }
        return result;
    }

    @Override
    public Token findFirstToken() {
        return findFirst(Token.class);
    }

    @Override
    public Token findFirstToken(InternalCParser.Terminal type) {
        return (Token) findFirst(this, node -> node instanceof Token && ((Token) node).getTerminal() == type);
    }

    @Override
    public Token findLastToken() {
        return findLast(Token.class);
    }

    @Override
    public Token findLastToken(InternalCParser.Terminal type) {
        return (Token) findLast(this, node -> node instanceof Token && ((Token) node).getTerminal() == type);
    }

    /** nodes in pre-order: a node comes before its children */
    private static <T extends IASTNode> void collect(IASTNode node, Class<T> type, List<T> result) {
        if (type.isInstance(node)) {
            result.add(type.cast(node));
        }
        for (IASTNode child : node.getChildren()) {
            collect(child, type, result);
        }
    }

    private static IASTNode findFirst(IASTNode node, Predicate<IASTNode> matches) {
        if (matches.test(node)) {
            return node;
        }
        for (IASTNode child : node.getChildren()) {
            IASTNode found = findFirst(child, matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** the last match in pre-order: the last child's matches come before the node itself */
    private static IASTNode findLast(IASTNode node, Predicate<IASTNode> matches) {
        // Iterable has no reverse walk, so the children are copied first. For a(b, c) the
        // pre-order is a, b, c, so c is tried first and a last.
        List<IASTNode> children = new ArrayList<IASTNode>();
        for (IASTNode child : node.getChildren()) {
            children.add(child);
        }
        for (int i = children.size() - 1; i >= 0; i--) {
            IASTNode found = findLast(children.get(i), matches);
            if (found != null) {
                return found;
            }
        }
        return matches.test(node) ? node : null;
    }

    @Override
    public boolean isFirstChildInList() {
        // The emptiness check keeps get(0) from failing on an empty list; the match is by
        // identity.
        return parent instanceof IASTListNode && !((IASTListNode<?>) parent).isEmpty()
            && ((IASTListNode<?>) parent).get(0) == this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAttribute(String key) {
        return attributes == null ? null : (T) attributes.get(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAttribute(String key, T defaultValue) {
        // A key mapped to null also gives the default.
        return attributes == null || attributes.get(key) == null ? defaultValue : (T) attributes.get(key);
    }

    @Override
    public void setAttribute(String name, Object value) {
        getAllAttributes().put(name, value);
    }

    @Override
    public Map<String, Object> getAllAttributes() {
        if (attributes == null) {
            attributes = new HashMap<String, Object>();
        }
        return attributes;
    }

    /**
     * Offsets come from the tokens; a node without tokens has offset and length 0.
     */
    @Override
    public int getOffset() {
        Token first = findFirstToken();
        return first == null ? 0 : first.getOffset();
    }

    @Override
    public int getLength() {
        Token last = findLastToken();
        // Runs from the first token's start to the last token's end, so white text between tokens
        // counts. Example: first token at 10, last at 20 with length 3 gives 20 + 3 - 10 = 13.
        return last == null ? 0 : last.getOffset() + last.getLength() - getOffset();
    }

    @Override
    public int getOffsetIncludingWhitetext() {
        Token first = findFirstToken();
        return first == null ? 0 : first.getOffsetIncludingWhitetext();
    }

    @Override
    public int getLengthIncludingWhitetext() {
        Token last = findLastToken();
        // The end includes the last token's white text after; the start comes from
        // getOffsetIncludingWhitetext.
        return last == null ? 0
            : last.getOffset() + last.getLength() + last.getWhiteAfter().length() - getOffsetIncludingWhitetext();
    }

    @Override
    public void addObserver(IASTObserver observer) {
        // Duplicates are kept, so an observer added twice is notified twice; deleteObserver
        // removes one entry.
        if (observers == null) {
            observers = new ArrayList<IASTObserver>();
        }
        observers.add(observer);
    }

    @Override
    public void deleteObserver(IASTObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * Prints the children in order and hands each the context the one before returned.
     */
    @Override
    public IPrintableCPPEntity printOn(PrintStream out, IPrintableCPPEntity ctx) {
        // The context the last child returns is this node's result; toString starts with null.
        for (IASTNode child : getChildren()) {
            ctx = child.printOn(out, ctx);
        }
        return ctx;
    }

    /**
     * The source text of this node with all its white text, comments and preprocessor lines.
     */
    @Override
    public String toString() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // UTF-8 on both sides, so non-ASCII source text comes back unchanged.
        PrintStream out = new PrintStream(bytes, false, StandardCharsets.UTF_8);
        printOn(out, null);
        out.flush();
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * A deep copy without parent and observers; attributes are copied, their values shared.
     */
    @Override
    public Object clone() {
        ASTNode copy;
        try {
            copy = (ASTNode) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        // Object.clone copies references. Without these resets the copy would claim the original's
        // parent, share its observer list, and stay silenced if cloned during a suspension.
        copy.parent = null;
        copy.observers = null;
        copy.observerSuspensions = 0;
        // A new map, so setting an attribute on the copy leaves the original's attributes
        // unchanged.
        copy.attributes = attributes == null ? null : new HashMap<String, Object>(attributes);
        copy.cloneChildren();
        // The children are copied first, so observers of the original get a complete copy; the
        // copy itself has no observers yet.
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onClone(this, copy);
        }
        return copy;
    }

    /**
     * Called on a fresh shallow copy: replaces the children it shares with the original by copies.
     */
    void cloneChildren() {
        // setASTField on the copy makes it the parent of each child copy. The copy has no
        // observers, so nothing is notified.
        for (int i = 0; i < getNumASTFields(); i++) {
            IASTNode child = getASTField(i);
            if (child != null) {
                setASTField(i, (IASTNode) child.clone());
            }
        }
    }
}
