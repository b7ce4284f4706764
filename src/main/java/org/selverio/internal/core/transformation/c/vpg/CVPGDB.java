/*
 * An in-memory VPG database stored in a file. It judges whether a file is up to date from the
 * modification time the Model reports.
 */
package org.selverio.internal.core.transformation.c.vpg;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.eclipse.rephraserengine.core.vpg.db.ram.RAMDB;
import org.selverio.core.model.IModelFileElement;
import org.selverio.core.model.Model;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

final class CVPGDB extends RAMDB<CTranslationUnit, Token, CTokenRef> {
    /*
     * For a description of this class, see super-classes.
     */
    public CVPGDB(File file, CVPGComponentFactory factory) {
        super(factory, file);
    }

    @Override
    public long getModificationStamp(String filename) {
        // Virtual files, and files the model does not know, get Long.MIN_VALUE, the smallest
        // possible stamp.
        if(CVPG.getInstance().isVirtualFile(filename))
            return Long.MIN_VALUE;
        IModelFileElement file= Model.getInstance().getFile(filename);
        return file == null ? Long.MIN_VALUE : file.getModificationTime();
    }
    
    @Override
	protected Object readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Stored objects are read back exactly as they come from the stream, with no conversion.
		return in.readObject();
	}
}
