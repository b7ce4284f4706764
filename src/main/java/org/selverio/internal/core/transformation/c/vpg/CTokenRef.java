/*
 * Names one C token by file name, offset and length, so that it can be stored in the VPG database
 * and resolved back to a Token later. Resolution asks the CVPG singleton for the file's transient
 * AST and searches that AST's cached CTokenList. A lookup therefore finds the token only while the
 * stored offset and length match the token's current values. The edge-following methods return the
 * base class's iterables unchanged. getIncoming and getOutgoing collect them into sorted sets.
 */
package org.selverio.internal.core.transformation.c.vpg;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.rephraserengine.core.util.OffsetLength;
import org.eclipse.rephraserengine.core.vpg.NodeRef;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public final class CTokenRef extends NodeRef<Token> {
    private static final long serialVersionUID = 1L;

    public CTokenRef(String filename, int offset, int length) {
        super(filename, offset, length);
    }
    
    public CTokenRef(String filename, OffsetLength ol) {
        super(filename, ol.getOffset(), ol.getLength());
    }
    
    @Override
    public Token getASTNode() {
        return findToken();
    }
    
    /**
     * Looks up the token at this reference's offset and length in the
     * transient AST of its file.
     */
    public Token findToken() {
        CTranslationUnit ast= getVPG().acquireTransientAST(getFilename());
        // getTokenListFor builds a fresh list when the AST object has no live cached list, for
        // example after the file is parsed again.
        return CTokenList.getTokenListFor(ast).findStreamOffsetLength(getOffset(), getLength());
    }

    @Override
    protected CVPG getVPG() {
        return CVPG.getInstance();
    }
    @Override
    /**
     * WARNING: The returned array may contain duplicates.
     */
    public Iterable<CTokenRef> followIncoming(int edgeType) {
        return super.followIncoming(edgeType);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    /**
     * WARNING: The returned array may contain duplicates.
     */
    public Iterable<CTokenRef> followOutgoing(int edgeType) {
        return super.followOutgoing(edgeType);
    }

    public Set<CTokenRef> getIncoming(int edgeType) {
        // The TreeSet drops repeated references, using the natural ordering of the references, and
        // returns them sorted.
        Set<CTokenRef> result = new TreeSet<CTokenRef>();
        for (CTokenRef tr : followIncoming(edgeType)) {
            result.add(tr);
        }
        return result;
    }
    
    public Set<CTokenRef> getOutgoing(int edgeType) {
        // The same duplicate removal as getIncoming, applied to outgoing edges.
        Set<CTokenRef> result= new TreeSet<CTokenRef>();
        for (CTokenRef tr : followOutgoing(edgeType)) {
            result.add(tr);
        }
        return result;
    }
}
