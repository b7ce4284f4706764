package org.selverio.internal.core.transformation.c.syntax.generated;

import java.io.PrintStream;

import org.selverio.internal.core.transformation.c.preprocessor.syntax.IPrintableCPPEntity;

/**
 * A leaf of the tree: one terminal with its exact spelling and the white space around it. White
 * space, comments and preprocessor lines in front of the token are its white text before; the
 * white text after is empty except on the last token of a file and on tokens made by hand. Printed
 * in order, whiteBefore + text + whiteAfter of all tokens give back the source.
 *
 * Tokens are compared by identity, so they can serve as map keys while their text changes.
 */
public class Token extends ASTNode {
    private InternalCParser.Terminal terminal;

    private String whiteBefore;

    private String text;

    private String whiteAfter;

    /** offset of the text (not of the white text before it) in the source, in characters */
    private int offset;

    /**
     * Makes a token with no white text; its offset stays 0 until setOffset is called.
     */
    public Token(InternalCParser.Terminal terminal, String text) {
        this(terminal, "", text, "");
    }

    public Token(InternalCParser.Terminal terminal, String whiteBefore, String text, String whiteAfter) {
        this.terminal = terminal;
        // Null parts are stored as "", so the lengths and toString below never have to check for
        // null.
        this.whiteBefore = whiteBefore == null ? "" : whiteBefore;
        this.text = text == null ? "" : text;
        this.whiteAfter = whiteAfter == null ? "" : whiteAfter;
    }

    public InternalCParser.Terminal getTerminal() {
        return terminal;
    }

    public void setTerminal(InternalCParser.Terminal terminal) {
        this.terminal = terminal;
    }

    public String getText() {
        return text;
    }

    public void setText(String newText) {
        String oldText = text;
        text = newText == null ? "" : newText;
        // Observers run after the field is set and get both the old and the new text.
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onTokenSetText(this, oldText, text);
        }
    }

    public String getWhiteBefore() {
        return whiteBefore;
    }

    public void setWhiteBefore(String newWhiteBefore) {
        String oldWhiteBefore = whiteBefore;
        whiteBefore = newWhiteBefore == null ? "" : newWhiteBefore;
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            // whiteAfter is passed as both its old and new value, so an observer always gets both
            // sides of the white text and can tell that only the front one changed.
            observer.onTokenSetWhitetext(this, oldWhiteBefore, whiteBefore, whiteAfter, whiteAfter);
        }
    }

    public String getWhiteAfter() {
        return whiteAfter;
    }

    public void setWhiteAfter(String newWhiteAfter) {
        String oldWhiteAfter = whiteAfter;
        whiteAfter = newWhiteAfter == null ? "" : newWhiteAfter;
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            observer.onTokenSetWhitetext(this, whiteBefore, whiteBefore, oldWhiteAfter, whiteAfter);
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getLength() {
        return text.length();
    }

    @Override
    public int getOffsetIncludingWhitetext() {
        // The text's offset minus the white text before it. For example, offset 10 with
        // whiteBefore "  " gives 8.
        return offset - whiteBefore.length();
    }

    @Override
    public int getLengthIncludingWhitetext() {
        // whiteAfter is included here, though getOffset excludes whiteBefore; with whiteBefore "
        // ", text "x" and whiteAfter "\n", this gives 4.
        return whiteBefore.length() + text.length() + whiteAfter.length();
    }

    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitToken(this);
        visitor.visitASTNode(this);
    }

    @Override
    protected int getNumASTFields() {
        return 0;
    }

    @Override
    protected IASTNode getASTField(int index) {
        // A token has no AST fields, so every index is rejected.
        throw new IllegalArgumentException("Invalid index");
    }

    @Override
    protected void setASTField(int index, IASTNode value) {
        throw new IllegalArgumentException("Invalid index");
    }

    /**
     * A token has no children to print in its place, so its own text becomes the new text.
     */
    @Override
    public void replaceWith(String newText) {
        setText(newText);
    }

    @Override
    public IPrintableCPPEntity printOn(PrintStream out, IPrintableCPPEntity ctx) {
        out.print(toString());
        return ctx;
    }

    @Override
    public String toString() {
        return whiteBefore + text + whiteAfter;
    }
}
