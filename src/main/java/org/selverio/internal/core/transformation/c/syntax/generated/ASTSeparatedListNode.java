package org.selverio.internal.core.transformation.c.syntax.generated;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose elements are separated by tokens, such as the commas of an argument list. As a
 * List it holds the elements only; as a node its children are the elements with the separators
 * between them (element, separator, element, ...), so the separators print and can be found.
 */
public class ASTSeparatedListNode<T> extends ASTListNode<T> {
    /** separators.get(i) comes before element i; separators.get(0) is null */
    private List<Token> separators = new ArrayList<Token>();

    /**
     * Adds an element at the end, after the separator, which is null for the first element.
     */
    public void add(Token separator, T element) {
        // add(int, T) appends a null separator, which this then fills.
        add(size(), element);
        setSeparator(size() - 1, separator);
    }

    /**
     * Inserts newElement before anchor; the separator goes between newElement and anchor.
     */
    public void insertBefore(T anchor, Token separator, T newElement) {
        int index = indexOf(anchor);
        add(index, newElement);
        // After the insert the anchor sits at index + 1 with its old separator. The new element
        // takes that separator, so inserting before the first element keeps the first separator
        // null.
        setSeparator(index, separators.get(index + 1));
        setSeparator(index + 1, separator);
        notifyChange(null, (IASTNode) newElement);
    }

    /**
     * Inserts newElement after anchor; the separator goes between anchor and newElement.
     */
    public void insertAfter(T anchor, Token separator, T newElement) {
        int index = indexOf(anchor) + 1;
        add(index, newElement);
        setSeparator(index, separator);
        notifyChange(null, (IASTNode) newElement);
    }

    private void setSeparator(int index, Token separator) {
        separators.set(index, separator);
        adopt(separator);
    }

    /**
     * The new element has no separator of its own yet.
     */
    @Override
    public void add(int index, T element) {
        super.add(index, element);
        separators.add(index, null);
    }

    /**
     * Removes the element with the separator before it, or for the first element the one after it.
     */
    @Override
    public T remove(int index) {
        T element = super.remove(index);
        // For the first element the separator after it goes, so the new first element keeps the
        // null separator. A list of one loses only its null.
        separators.remove(index == 0 && separators.size() > 1 ? 1 : index);
        return element;
    }

    @Override
    protected int getNumASTFields() {
        // Example: three elements give five fields: element 0, separator 1, element 1, separator
        // 2, element 2.
        return size() == 0 ? 0 : 2 * size() - 1;
    }

    @Override
    protected IASTNode getASTField(int index) {
        return index % 2 == 0 ? (IASTNode) get(index / 2) : separators.get((index + 1) / 2);
    }

    /**
     * Setting an element to null removes it with its separator; setting a separator to null
     * leaves the elements around it unseparated.
     */
    @Override
    protected void setASTField(int index, IASTNode value) {
        if (index % 2 == 0) {
            super.setASTField(index / 2, value);
            return;
        }
        IASTNode oldValue = getASTField(index);
        // The list's observers hear nothing until the separator is adopted, then hear of the
        // change once.
        ASTNodeUtil.suspendObservers(this);
        try {
            setSeparator((index + 1) / 2, (Token) value);
        } finally {
            ASTNodeUtil.resumeObservers(this);
        }
        notifyChange(oldValue, value);
    }

    @Override
    void cloneChildren() {
        super.cloneChildren();
        // The shallow copy shares the original's separator list, so the copy needs a list of its
        // own.
        List<Token> originals = separators;
        separators = new ArrayList<Token>();
        for (Token separator : originals) {
            Token copy = separator == null ? null : (Token) separator.clone();
            separators.add(copy);
            adopt(copy);
        }
    }
}
