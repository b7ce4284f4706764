package org.selverio.internal.core.transformation.c.preprocessor.syntax;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * A list of preprocessor entities whose {@link Iterator} can splice replacements into the list while
 * it walks it, as macro expansion does.
 */
public class CPPList<T> extends AbstractList<T>
{
    /**
     * Only get, size and add are overridden, so set and remove through the List interface throw
     * UnsupportedOperationException.
     */
    private final ArrayList<T> elements;

    public CPPList()
    {
        this.elements = new ArrayList<T>();
    }

    public CPPList(final T single)
    {
        this();
        elements.add(single);
    }

    public CPPList(final List<? extends T> list)
    {
        // The elements are copied; later changes to list do not show here.
        this.elements = new ArrayList<T>(list);
    }

    @Override
    public T get(final int index)
    {
        return elements.get(index);
    }

    @Override
    public int size()
    {
        return elements.size();
    }

    @Override
    public void add(final int index, final T element)
    {
        elements.add(index, element);
    }

    /**
     * @return a new list of the elements that are instances of <code>type</code>; others (entities
     *         hidden from the parser) are left out
     */
    public <U> CPPList<U> castAsListOf(final Class<U> type)
    {
        final CPPList<U> result = new CPPList<U>();
        for (final T element : elements)
            if (type.isInstance(element))
                result.elements.add(type.cast(element));
        return result;
    }

    @Override
    public Iterator iterator()
    {
        return new Iterator();
    }

    /**
     * An iterator that can mark positions (marks nest: each copy or replace from a mark pops the
     * latest) and replace what it has returned.  After a replacement the cursor stands before the
     * replacement, so the next call to {@link #next()} returns it (or its first element).
     */
    public class Iterator implements java.util.Iterator<T>
    {
        /** Index of the element the next call to next() returns. */
        private int cursor = 0;
        /**
         * Marks nest: each copyFromMark or replaceFromMark pops the latest mark.
         */
        private final Stack<Integer> marks = new Stack<Integer>();

        @Override
        public boolean hasNext()
        {
            return cursor < elements.size();
        }

        /** @return the next element, or <code>null</code> past the end */
        @Override
        public T next()
        {
            // Past the end this gives null, not NoSuchElementException, so a null element looks
            // like the end.
            return cursor < elements.size() ? elements.get(cursor++) : null;
        }

        public T peekAtNextElement()
        {
            return cursor < elements.size() ? elements.get(cursor) : null;
        }

        /** Pushes the position of the element last returned by next(). */
        public void mark()
        {
            // Call only after next(): cursor is then one past the returned element.
            marks.push(cursor - 1);
        }

        /** Copies from the marked element to the current one (included if <code>inclusive</code>) and pops the mark. */
        public CPPList<T> copyFromMark(final boolean inclusive)
        {
            final int start = marks.pop();
            // Example: in a b c, mark after next() gives a, then next() twice, so cursor is 3.
            // Inclusive copies a b c; exclusive copies a b.
            return new CPPList<T>(elements.subList(start, end(inclusive)));
        }

        /** Replaces the elements from the marked one to the current one with <code>element</code> and pops the mark. */
        public void replaceFromMark(final T element, final boolean inclusive)
        {
            final int start = marks.pop();
            elements.subList(start, end(inclusive)).clear();
            elements.add(start, element);
            // The cursor is set before the replacement, so the next call to next() returns it.
            cursor = start;
        }

        private int end(final boolean inclusive)
        {
            return inclusive ? cursor : cursor - 1;
        }

        /** Replaces the element last returned by next(). */
        public void replaceWith(final T element)
        {
            // The cursor steps back, so next() returns the new element.
            elements.set(--cursor, element);
        }

        /** Replaces the element last returned by next() with the elements of <code>list</code> (possibly none). */
        public void replaceWith(final CPPList<T> list)
        {
            // With an empty list the element is removed and next() returns whatever followed it.
            elements.remove(--cursor);
            elements.addAll(cursor, list.elements);
        }
    }
}
