/*
 * Keeps a node's children as an ordered list and implements List, so callers edit the tree with
 * ordinary list calls. Each element is one AST field, so the generic child accessors index
 * straight into the backing ArrayList. Every mutating path, including iterators, sublists and bulk
 * removals, ends in add(int, T), set or remove(int); add and set make this node the element's
 * parent. Observers hear of changes only through notifyChange, which setASTField, insertBefore and
 * insertAfter call after editing.
 */
package org.selverio.internal.core.transformation.c.syntax.generated;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A node that is a list of nodes: each element is one child. Adding or inserting an element makes
 * this list its parent. Like every node, a list equals only itself, whatever its elements.
 *
 * Every change goes through add(int, T), set and remove(int), so a subclass that keeps more per
 * element overrides only those.
 */
public class ASTListNode<T> extends ASTNode implements IASTListNode<T> {
    /**
     * Backing store; it may hold null entries, which getASTField returns as null children and
     * cloneChildren keeps in place.
     */
    List<T> elements = new ArrayList<T>();

    @Override
    public void accept(IASTVisitor visitor) {
        visitor.visitASTListNode(this);
        visitor.visitASTNode(this);
    }

    @Override
    protected int getNumASTFields() {
        return elements.size();
    }

    @Override
    protected IASTNode getASTField(int index) {
        return (IASTNode) elements.get(index);
    }

    /**
     * Takes the index of an element; setting an element to null removes it from the list.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void setASTField(int index, IASTNode value) {
        // The old element is read before anything changes so the notification can report what was
        // replaced or removed; a null value removes the element and shifts later indices down by
        // one.
        IASTNode oldValue = (IASTNode) get(index);
        ASTNodeUtil.suspendObservers(this);
        // The edit runs between suspendObservers and resumeObservers, and the finally resumes them
        // even if set or remove throws; observers are then told once, through notifyChange.
        try {
            if (value == null) {
                remove(index);
            } else {
                set(index, (T) value);
            }
        } finally {
            ASTNodeUtil.resumeObservers(this);
        }
        notifyChange(oldValue, value);
    }

    void notifyChange(IASTNode oldValue, IASTNode value) {
        for (IASTObserver observer : ASTNodeUtil.getObservers(this)) {
            // Maps the pair to one callback: null to non-null is an add, non-null to null a
            // delete, both non-null a replace, and both null reports nothing.
            if (oldValue == null && value != null) {
                observer.onAdd(value, this);
            } else if (oldValue != null && value == null) {
                observer.onDelete(oldValue, this);
            } else if (oldValue != null) {
                observer.onReplace(oldValue, value, this);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    void cloneChildren() {
        List<T> originals = elements;
        // Assigns a fresh ArrayList so this node no longer shares the list object it held before
        // cloning; null elements stay null so indices match the original.
        elements = new ArrayList<T>();
        for (T element : originals) {
            T copy = element == null ? null : (T) ((IASTNode) element).clone();
            elements.add(copy);
            adopt(copy);
        }
    }

    void adopt(Object element) {
        if (element instanceof IASTNode) {
            ((IASTNode) element).setParent(this);
        }
    }

    /**
     * Inserts newElement before anchor.
     */
    @Override
    public void insertBefore(T anchor, T newElement) {
        // If anchor is not in the list, indexOf gives -1 and ArrayList.add throws
        // IndexOutOfBoundsException before any observer is told.
        add(indexOf(anchor), newElement);
        notifyChange(null, (IASTNode) newElement);
    }

    /**
     * Inserts newElement after anchor.
     */
    @Override
    public void insertAfter(T anchor, T newElement) {
        // If anchor is absent, -1 + 1 gives index 0, so the element goes to the front.
        add(indexOf(anchor) + 1, newElement);
        notifyChange(null, (IASTNode) newElement);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override
    public T get(int index) {
        return elements.get(index);
    }

    @Override
    public T set(int index, T element) {
        adopt(element);
        return elements.set(index, element);
    }

    @Override
    public void add(int index, T element) {
        elements.add(index, element);
        adopt(element);
    }

    @Override
    public T remove(int index) {
        return elements.remove(index);
    }

    @Override
    public boolean add(T element) {
        add(size(), element);
        return true;
    }

    @Override
    public boolean remove(Object element) {
        int index = indexOf(element);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        return addAll(size(), collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        for (T element : collection) {
            // The index advances per element to keep the collection's order: addAll(1, [a, b]) on
            // [x, y] gives [x, a, b, y].
            add(index++, element);
        }
        return !collection.isEmpty();
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        // Runs through the view, whose iterator removes by calling this node's remove(int).
        return view().removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return view().retainAll(collection);
    }

    @Override
    public void clear() {
        // Removing from the last index down keeps each remaining index valid and avoids shifting
        // elements in the ArrayList.
        for (int i = size() - 1; i >= 0; i--) {
            remove(i);
        }
    }

    @Override
    public boolean contains(Object element) {
        return elements.contains(element);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return elements.containsAll(collection);
    }

    @Override
    public int indexOf(Object element) {
        return elements.indexOf(element);
    }

    @Override
    public int lastIndexOf(Object element) {
        return elements.lastIndexOf(element);
    }

    @Override
    public Object[] toArray() {
        return elements.toArray();
    }

    @Override
    public <E> E[] toArray(E[] array) {
        return elements.toArray(array);
    }

    @Override
    public Iterator<T> iterator() {
        // The view's iterators route remove, set and add through this node's methods, so elements
        // added by a ListIterator are adopted.
        return view().iterator();
    }

    @Override
    public ListIterator<T> listIterator() {
        return view().listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return view().listIterator(index);
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        return view().subList(fromIndex, toIndex);
    }

    /** a List over this node whose changes go through this node's own methods */
    private List<T> view() {
        return new AbstractList<T>() {
            @Override
            public T get(int index) {
                return ASTListNode.this.get(index);
            }

            @Override
            public int size() {
                return ASTListNode.this.size();
            }

            @Override
            public T set(int index, T element) {
                return ASTListNode.this.set(index, element);
            }

            @Override
            public void add(int index, T element) {
                ASTListNode.this.add(index, element);
            }

            @Override
            public T remove(int index) {
                return ASTListNode.this.remove(index);
            }
        };
    }
}
