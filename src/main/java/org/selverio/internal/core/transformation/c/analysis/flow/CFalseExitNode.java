/*
 * An ICFlowNode with no tree, position or behaviour of its own. Every query returns null, false or
 * 0, every mutator does nothing, and printOn prints nothing. processUsing also returns null
 * without calling the processor. So a value of this type can be used as a node in flow sets, but
 * it never dispatches into a processor, has no parent and has no children.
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

public class CFalseExitNode implements ICFlowNode {

  @Override
  public IASTNode getParent() {
    // With no parent, an ancestor search from here cannot climb the tree; findNearestAncestor
    // likewise returns null.
    return null;
  }

  @Override
  public Object clone() {
    return null;
  }

  @Override
  public void setParent(IASTNode parent) {
  }

  @Override
  public Iterable<? extends IASTNode> getChildren() {
    // Gives null rather than an empty iterable, so a caller must check the result before
    // iterating.
    return null;
  }

  @Override
  public void accept(IASTVisitor visitor) {
  }

  @Override
  public void replaceChild(IASTNode node, IASTNode withNode) {
  }

  @Override
  public void removeFromTree() {
  }

  @Override
  public void replaceWith(IASTNode newNode) {
  }

  @Override
  public void replaceWith(String literalString) {
  }

  @Override
  public <T extends IASTNode> Iterable<T> findAll(Class<T> targetClass) {
    return null;
  }

  @Override
  public <T extends IASTNode> Set<T> collectAll(Class<T> targetClass) {
    return null;
  }

  @Override
  public <T extends IASTNode> T findNearestAncestor(Class<T> targetClass) {
    return null;
  }

  @Override
  public <T extends IASTNode> T findFirst(Class<T> targetClass) {
    return null;
  }

  @Override
  public <T extends IASTNode> T findLast(Class<T> targetClass) {
    return null;
  }

  @Override
  public Iterable<Token> findAllTokens() {
    return null;
  }

  @Override
  public Iterable<Token> findAllTokens(InternalCParser.Terminal terminal) {
    return null;
  }

  @Override
  public Token findFirstToken() {
    return null;
  }

  @Override
  public Token findFirstToken(InternalCParser.Terminal terminal) {
    return null;
  }

  @Override
  public Token findLastToken() {
    return null;
  }

  @Override
  public Token findLastToken(InternalCParser.Terminal terminal) {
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

  @Override
  public <T> T getAttribute(String key, T defaultValue) {
    // The default value is ignored here, so the result is null even when a default is passed.
    return null;
  }

  @Override
  public void setAttribute(String key, Object value) {
  }

  @Override
  public Map<String, Object> getAllAttributes() {
    return null;
  }

  @Override
  public int getOffset() {
    // All four offset and length getters report 0, so this node spans no source text.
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

  @Override
  public IPrintableCPPEntity printOn(PrintStream out, IPrintableCPPEntity currentPreprocessorGuard) {
    // Prints nothing and hands back the guard it was given, leaving the caller's preprocessor
    // guard state unchanged.
    return currentPreprocessorGuard;
  }

  @Override
  public <T, X extends Throwable> T processUsing(ICFlowNodeProcessor<T, X> processor)
                                         throws X {
    // The processor is never called, so no processor handler runs for this node and the caller
    // receives null.
    return null;
  }
}
