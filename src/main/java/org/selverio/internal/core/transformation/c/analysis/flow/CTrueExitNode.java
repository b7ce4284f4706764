/*
 * Serves as a stateless placeholder flow node with no place in any syntax tree. Every query
 * returns null, false or zero, and every mutator and observer method does nothing. Printing writes
 * nothing and hands back the current preprocessor guard unchanged. The decorators test for it with
 * instanceof and either swap it for real neighbours, such as the right operand of a comma or the
 * controlling expression of a switch, or pass it outward. Because it holds no fields, any two
 * instances behave alike, so new ones can be created freely.
 */
package org.selverio.internal.core.transformation.c.analysis.flow;

import java.io.PrintStream;
import java.util.Map;
import java.util.Set;

import org.selverio.internal.core.transformation.c.preprocessor.syntax.IPrintableCPPEntity;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTObserver;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTVisitor;
import org.selverio.internal.core.transformation.c.syntax.generated.InternalCParser;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

/**
 * This is used to terminate predecessor and successor chain of true expressions, such as true branch.
 */
public class CTrueExitNode implements ICFlowNode {

    @Override
    public IASTNode getParent() {
        return null;
    }

    /**
     * Returns null rather than a copy of this node.
     */
    @Override
    public Object clone() {
        return null;
    }

    @Override
    public void setParent(IASTNode parent) {

    }

    /**
     * Returns null, not an empty iterable, so callers must check before iterating; the find and
     * collect methods below behave the same way.
     */
    @Override
    public Iterable<? extends IASTNode> getChildren() {
        return null;
    }

    @Override
    public void accept(IASTVisitor visitor) {

    }

    @Override
    public void replaceChild(IASTNode node, IASTNode with) {

    }

    @Override
    public void removeFromTree() {

    }

    @Override
    public void replaceWith(IASTNode newNode) {

    }

    @Override
    public void replaceWith(String literal) {

    }

    @Override
    public <T extends IASTNode> Iterable<T> findAll(Class<T> clazz) {
        return null;
    }

    @Override
    public <T extends IASTNode> Set<T> collectAll(Class<T> clazz) {
        return null;
    }

    @Override
    public <T extends IASTNode> T findNearestAncestor(Class<T> clazz) {
        return null;
    }

    @Override
    public <T extends IASTNode> T findFirst(Class<T> clazz) {
        return null;
    }

    @Override
    public <T extends IASTNode> T findLast(Class<T> clazz) {
        return null;
    }

    @Override
    public Iterable<Token> findAllTokens() {
        return null;
    }

    @Override
    public Iterable<Token> findAllTokens(InternalCParser.Terminal t) {
        return null;
    }

    @Override
    public Token findFirstToken() {
        return null;
    }

    @Override
    public Token findFirstToken(InternalCParser.Terminal t) {
        return null;
    }

    @Override
    public Token findLastToken() {
        return null;
    }

    @Override
    public Token findLastToken(InternalCParser.Terminal t) {
        return null;
    }

    @Override
    public boolean isFirstChildInList() {
        return false;
    }

    @Override
    public <T> T getAttribute(String key) {
        return null;
    }

    /**
     * Returns null even when a default value is supplied.
     */
    @Override
    public <T> T getAttribute(String key, T defaultValue) {
        return null;
    }

    @Override
    public void setAttribute(String key, Object value) {

    }

    @Override
    public Map<String, Object> getAllAttributes() {
        return null;
    }

    /**
     * Returns null without calling the processor, so no processor overload ever receives this
     * node.
     */
    @Override
    public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor) throws X {
        return null;
    }

    /**
     * A zero offset and length give the node no real source extent.
     */
    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public int getLength() {
        return 0;
    }

    @Override
    public int getOffsetIncludingWhitetext() {
        return 0;
    }

    @Override
    public int getLengthIncludingWhitetext() {
        return 0;
    }

    @Override
    public void addObserver(IASTObserver observer) {

    }

    @Override
    public void deleteObserver(IASTObserver observer) {

    }

    /**
     * Emits no text, and returning the guard it received leaves the caller's preprocessor state as
     * it was.
     */
    @Override
    public IPrintableCPPEntity printOn(PrintStream out, IPrintableCPPEntity currentPreprocessorGuard) {
        return currentPreprocessorGuard;
    }

}
