/*
 * Rebuilds a symbol table from a serialized one. Starting at the root's current entry, it follows
 * parent links and copies each entry onto a stack, stopping before the entry that has no parent.
 * It then pops the stack, so the entries are replayed starting from the one nearest the top of the
 * chain. Token entries are entered directly. Named-scope entries open a scope under their own name
 * and receive only the nested table's current entry. The stack and the target table are fields, so
 * a second call on the same object adds to the earlier result.
 */
package org.selverio.internal.core.transformation.c.vpg;

import java.util.Stack;

import org.eclipse.rephraserengine.core.analysis.symtab.SerializeAndDeserialize;
import org.eclipse.rephraserengine.core.analysis.symtab.SerializeSymTab;
import org.eclipse.rephraserengine.core.analysis.symtab.SerializeSymTabEntry;
import org.eclipse.rephraserengine.core.analysis.symtab.SerializeSymTabEntry.TableEntryType;
import org.selverio.internal.core.transformation.c.analysis.type.Type;

public class RestoreSymTab <N, S> extends SerializeAndDeserialize<N,S> {
	
	String name;
	int totalNodes = 0;
	N nameSpace;
	S content;
	CTokenRef tokenRef;
	Type type;
	String nameScope;
	TableEntryType checkType;
	SerializeSymTab<N,S> nameScopePush;
	SerializeSymTabEntry<N,S> symTabEntryPop;
	
	SerializeAndDeserialize<N,S> serial= new SerializeAndDeserialize<N,S>();
	/**
	 * The target table. It is created once per object and returned by every restore call.
	 */
	SerializeSymTab<N,S> symTab = new SerializeSymTab<N,S>();
	Stack<SerializeSymTabEntry<N,S>> stack  = new Stack<SerializeSymTabEntry<N,S>>();
	
	/**
	 * Restores a particular symbol table outside of the VPG's own deserialization.
	 */
	public SerializeSymTab<N,S> getRestoredSymTab(SerializeSymTab<N,S> symTable) {

		// The first result is discarded; the second call yields the root.
		serial.acceptAndReturn(symTable);
		SerializeSymTab<N,S> root= serial.acceptAndReturn(symTable);
		if (root == null)
			return root;
		SerializeSymTabEntry<N,S> entry = root.getCurrentPointer();
		// A current entry with no parent has nothing above it to copy, so null is returned.
		if (entry.getParent() == null)
			return null;
	return	restore(entry);

	}

	public SerializeSymTab<N,S> restore(SerializeSymTabEntry<N,S> entry) {

		String nameOfNScope = null;
		while (entry.getParent() != null) {
			checkType = entry.getTableEntryType();
			
			// The new entry's constructor receives the values left in the fields by an earlier
			// token entry, or null before any; the setters below then overwrite them.
			if (checkType == TableEntryType.NAMED_SCOPE) {
				nameOfNScope = entry.getName();
				SerializeSymTab<N,S> nestedNameScope = entry.getNamedScope();
				
				SerializeSymTabEntry<N,S> symTabEntry = new SerializeSymTabEntry<N,S>(nameSpace,
						name, content, null);
				symTabEntry.setTableEntryType(checkType);
				symTabEntry.setContent(entry.getContent());
				symTabEntry.setName(entry.getName());
				symTabEntry.setNamespace(entry.getNamespace());
				
							
				symTabEntry.setNamedScope(nestedNameScope);
				stack.push(symTabEntry);
				entry = entry.getParent();
			} else {

				// These fields keep their values after this iteration and feed the constructor of
				// any later named-scope copy.
				nameSpace = entry.getNamespace();
				name = entry.getName();
				content = entry.getContent();
				nameScopePush = entry.getNamedScope();
				
				SerializeSymTabEntry<N,S> symTabEntry = new SerializeSymTabEntry<N,S>(nameSpace,
						name, content, null);
				symTabEntry.setTableEntryType(checkType);
				symTabEntry.setContent(content);
				symTabEntry.setName(name);
				symTabEntry.setNamespace(nameSpace);
				symTabEntry.setNamedScope(nameScopePush);
				
				
				
				stack.push(symTabEntry);
				entry = entry.getParent();

			}
    	   	
		}

		// Popping is last-in, first-out. For a chain where C's parent is B and B's parent is A,
		// with A having no parent, C and B are pushed, and then B is entered before C.
		while (!stack.isEmpty()) {
			
			symTabEntryPop = stack.pop();
			// An entry that is neither TOKEN nor NAMED_SCOPE is popped and dropped.
			if (symTabEntryPop.getTableEntryType() == TableEntryType.TOKEN) {
				symTab.enter(symTabEntryPop.getNamespace(), symTabEntryPop.getName(),
									symTabEntryPop.getContent());
			} if ( symTabEntryPop.getTableEntryType() == TableEntryType.NAMED_SCOPE) {
					// Each named scope is entered under its own name.
					SerializeSymTab<N,S> nameScopeNew = symTab.enterNamedScope(symTabEntryPop.getName());
					// Only the nested table's current entry is entered into the new scope, not the
					// rest of that table.
					nameScopeNew.enter(symTabEntryPop.getNamedScope().getCurrentPointer().getNamespace(), 
							symTabEntryPop.getNamedScope().getCurrentPointer().getName(), symTabEntryPop.getNamedScope().getCurrentPointer().getContent());

					
				}
			
		}
		
		return symTab;
	}
	
	
}
