/*
 * Supplies the VPG's log, in-memory database, writer and token references, and places the log file
 * and the database file in one directory.
 */
package org.selverio.internal.core.transformation.c.vpg;

import java.io.File;

import org.eclipse.rephraserengine.core.vpg.IVPGComponentFactory;
import org.eclipse.rephraserengine.core.vpg.VPGDB;
import org.eclipse.rephraserengine.core.vpg.VPGLog;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

final class CVPGComponentFactory implements IVPGComponentFactory<CTranslationUnit, Token, CTokenRef> {
    private final String directory;

    CVPGComponentFactory(String directory) {
        // Appends the platform separator only if it is missing, so "db" and "db/" both become
        // "db/" where the separator is "/".
        this.directory= directory + (directory.endsWith(File.separator) ? "" : File.separator);
    }
    
    private File createFile(String filename) {
        // File names are resolved relative to the directory prepared by the constructor.
        return new File(directory + filename);
    }

    @Override
    public VPGLog<Token, CTokenRef> createLog() {
        return new VPGLog<Token, CTokenRef>(createFile("orcvpg.log"), this);
    }

    @Override
    public VPGDB<CTranslationUnit, Token, CTokenRef> createDatabase(VPGLog<Token, CTokenRef> log) {
        // The database file lives in the same directory as the log file.
        return new CVPGDB(createFile("orcvpg.dat"), this);
    }

    @Override
    public CVPGWriter createVPGWriter(VPGDB<CTranslationUnit, Token, CTokenRef> db, VPGLog<Token, CTokenRef> log) {
        return new CVPGWriter(db, log);
    }

    @Override
    public CTokenRef getVPGNode(String filename, int offset, int length) {
        // Builds references the same way CVPG.getTokenRef does: file name, offset and length.
        return new CTokenRef(filename, offset, length);
    }
}
