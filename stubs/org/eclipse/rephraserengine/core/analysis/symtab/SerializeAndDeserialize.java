/*
 * Stand-in for the outside program-graph library's package org.eclipse.rephraserengine.core.analysis.symtab,
 * written from the project's callers: copies a symbol table through Java serialization.
 */
package org.eclipse.rephraserengine.core.analysis.symtab;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializes a {@link SerializeSymTab} and reads it back, giving a deep copy.
 */
public class SerializeAndDeserialize<N, S> {
	/**
	 * @return a copy of the table made by serializing and deserializing it, or null if the table
	 *         (its contents, for instance) cannot be serialized
	 */
	@SuppressWarnings("unchecked")
	public SerializeSymTab<N, S> acceptAndReturn(SerializeSymTab<N, S> table) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(table);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return (SerializeSymTab<N, S>) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}
}
