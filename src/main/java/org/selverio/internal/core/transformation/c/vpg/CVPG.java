/*
 * A singleton VPG for C sources. It parses files held by the Model, optionally through a
 * single-configuration preprocessor, binds names, and keeps the index in step with the model's C
 * files. The first getInstance call fixes the directory that holds the database. When the
 * preprocessor is on, token offsets are recomputed from each token's text and whitespace, and the
 * cached CTokenList for that AST is rebuilt. ensureVPGIsUpToDate reindexes out-of-date files,
 * removes entries for files no longer in the model, and writes the database only when something
 * changed.
 */
package org.selverio.internal.core.transformation.c.vpg;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.rephraserengine.core.vpg.VPG;
import org.selverio.core.model.IModelFileElement;
import org.selverio.core.model.Model;
import org.selverio.core.transformation.IProgressReporter;
import org.selverio.core.transformation.NullProgressReporter;
import org.selverio.internal.core.transformation.c.preprocessor.DefaultIncludeLoader;
import org.selverio.internal.core.transformation.c.preprocessor.IIncludeLoader;
import org.selverio.internal.core.transformation.c.preprocessor.MacroEnvironment;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.SingleConfigCPreprocessor;
import org.selverio.internal.core.transformation.c.syntax.CParser;
import org.selverio.internal.core.transformation.c.syntax.CParserNameBindingActions;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.Lexer;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;

public final class CVPG extends VPG<CTranslationUnit, Token, CTokenRef> {
    /**
     * Shared by all callers and created lazily by whichever getInstance overload runs first.
     */
    private static CVPG instance= null;
    
    /**
     * The directory only matters on the first call; once an instance exists, the argument is
     * ignored.
     */
    public static CVPG getInstance(String directory) {
        if(instance == null)
            instance = new CVPG(directory);
        return instance;
    }
    
    /**
     * If no instance exists yet, creates one that stores its database in the
     * current directory.
     */
    public static CVPG getInstance() {
        if(instance == null) {
            System.err.println("WARNING: Using current directory to store CVPG database");
            instance = new CVPG(".");
        }
        return instance;
    }
    
    public enum AnnotationTypes {
    }

    public enum EdgeTypes {
        EXTERNAL_BINDING,
        CALL_GRAPH
    }

    /**
     * The include loader and the macro environment are each obtained once, when the instance is
     * built, and are reused for every preprocessed parse.
     */
    private final IIncludeLoader includeLoader= DefaultIncludeLoader.determineFromGCC();
    private final MacroEnvironment macroEnvironment= MacroEnvironment.determineFromGCC();
    /**
     * Read once from the environment when the instance is built. "true" in any case, or "1",
     * enables the preprocessor; for example "TRUE" enables it, while "yes", "0" or an unset
     * variable disable it.
     */
    public final boolean preprocessorEnabled = isTrue(System.getenv("ENABLE_PREPROCESSOR"));
     private static boolean isTrue(String s) {
    	return s != null && (s.equalsIgnoreCase("true") || s.equals("1"));
    }
     
    private CVPG(String directory) {
        super(new CVPGComponentFactory(directory));
    }
    
    @Override
    public String describeEdgeType(int edgeType) {
        // The edge type is an ordinal of EdgeTypes. For example, 1 maps to CALL_GRAPH and is shown
        // as "CALL GRAPH". An index outside the enum throws ArrayIndexOutOfBoundsException.
        return EdgeTypes.values()[edgeType].toString().replace('_', ' ');
    }

    @Override
    public String describeAnnotationType(int annotationType) {
        // Uses the same ordinal-to-text mapping as describeEdgeType, applied to AnnotationTypes.
        return AnnotationTypes.values()[annotationType].toString().replace('_', ' ');
    }

    /**
     * The reference uses the token's offset and length as they are now. If offsets are recomputed
     * later, this reference must be created again to match.
     */
    public CTokenRef getTokenRef(Token forToken) {
        // The file name is found through the token's enclosing translation unit. A token that is
        // detached from an AST therefore fails here, before any lookup.
        CTranslationUnit ast= forToken.findNearestAncestor(CTranslationUnit.class);
        if (ast == null)
            throw new IllegalStateException(String.format("Token not in AST - %s", forToken.getText()));
        int offset= forToken.getOffset();
        int length= forToken.getLength();
        String filename= getFilenameCorrespondingTo(ast);
        if (filename == null)
            throw new IllegalStateException("Cannot find AST for token");
        return new CTokenRef(filename, offset, length);
    }
    
    /**
     * Re-computes offsets to be used in VPG and recreates the CTokenList
     * corresponding to the AST. DO NOT CHANGE OFFSETS IN YOUR CODE WITHOUT CALLING
     * THIS METHOD!
     */
    public static void recomputeTokenOffsets(CTranslationUnit ast) {
        // Offsets count every character of each token's leading whitespace, text and trailing
        // whitespace, in order. For example, "int" with one trailing space gets offset 0, and a
        // following "x" with no leading whitespace gets offset 3 + 1 = 4.
        int offset= 0;
        for(Token token : ast.findAllTokens()) {
            offset+= token.getWhiteBefore().length();
            token.setOffset(offset);
            offset+= token.getLength();
            offset+= token.getWhiteAfter().length();
        }
        // The list is rebuilt after the offsets change, so lookups by offset see the new values.
        CTokenList.recreateTokenListFor(ast);
    }
    
    @Override
    public String getSourceCodeFromAST(CTranslationUnit ast) {
    	return ast.toString();
    }
    
    @Override
    protected CTranslationUnit parse(String filename) {
		IModelFileElement file= Model.getInstance().getFile(filename);
    	// remember the file name being parsed
    	CParserNameBindingActions.filename = filename;
		
		// The parser's static file name is already set at this point, even when the model has no
		// such file and no parse happens.
		if (file == null)
			return null;
		
		try {
			// Only the preprocessed AST has its offsets recomputed. The lexer path returns the
			// parser's tokens with the offsets they were given.
			if(preprocessorEnabled) {
				CTranslationUnit ast= new CParser().parse(new SingleConfigCPreprocessor(
						file.getFullPath(), file.getContents(), includeLoader, macroEnvironment));
				recomputeTokenOffsets(ast);
                return ast;
			} else {
				return new CParser().parse(new Lexer(file.getContents()));
			}
		} catch(Exception e) {
			getLog().logError("Error parsing " + file.getName() + ":");
			getLog().logError(e);
			return null;
		}
    }
    
    /**
     * Without the preprocessor this does nothing. With it, names are bound again into a new log
     * that is not kept, so errors found here are not reported.
     */
    @Override
    protected void attribute(String filename, CTranslationUnit ast) {
    	// The parser bound the names before parse renumbered a preprocessed AST's tokens.
    	if(preprocessorEnabled)
    		attribute(filename, ast, new ErrorWarningLog());
    }
    
    /**
     * Loads the file's transient AST, optionally renumbers its tokens, binds names again and
     * returns the collected errors. An unparseable file gives a log holding one error and no
     * binding.
     */
    public ErrorWarningLog attribute(String filename, boolean recomputeTokenOffsets) {
    	ErrorWarningLog log = new ErrorWarningLog();
    	CTranslationUnit ast = acquireTransientAST(filename);
    	if (ast == null) {
    		log.addError(null, "The file (" + filename + ") could not be parsed.");
    	} else {
    		if(recomputeTokenOffsets) {
    			recomputeTokenOffsets(ast);
    			CTokenList.recreateTokenListFor(ast);
    		}
    		attribute(filename, ast, log);
    	}
    	return log;
    }
    
	/**
	 * Binds the names again, at the offsets the tokens have now.
	 */
	protected void attribute(String filename, CTranslationUnit ast, ErrorWarningLog log) {
		// Passes null where CVPGWriter passes the database.
		CNameBindingAnalysis.analyze(filename, ast, null, log);
	}
	
    public void ensureVPGIsUpToDate() {
        ensureVPGIsUpToDate(new NullProgressReporter());
    }

    public void ensureVPGIsUpToDate(IProgressReporter progressReporter) {
    	// Set when any file is reindexed or any entries are deleted, so that the database is
    	// written to disk only in those cases.
    	boolean changed = false;
        // Non-virtual files currently in the model
        Set<String> filesInModel = new HashSet<String>();
        // Add/Update all the references.
        for (IModelFileElement file : Model.getInstance().getAllSourceFiles("C")) {
            String fullPath = file.getFullPath();
            if (isVirtualFile(fullPath)) {
                // Virtual files are not indexed here.
                continue;
            }
            // Collects only non-virtual paths. The deletion pass below uses this set to find files
            // that have left the model.
            filesInModel.add(fullPath);
            if (isOutOfDate(fullPath)) {
                progressReporter.showProgress(String.format("Indexing %s", file.getName()));
                forceRecomputationOfEdgesAndAnnotations(fullPath);
                changed = true;
            }
        }
        // Delete The references.
        progressReporter.showProgress("Creating file list...");
        // The names are copied into a separate sorted set first, so the deletions below run while
        // looping over the copy rather than over the database's own listing.
        Set<String> copyOfFilenameList= new TreeSet<String>();
        for (String filename : listAllFilenames())
            copyOfFilenameList.add(filename);
        progressReporter.showProgress("Searching for unreferenced files...");
        for (String filename : copyOfFilenameList) {
            // A virtual file's entries are deleted only when it has no edges, no annotations and
            // no dependencies in either direction. A non-virtual file's entries are deleted when
            // the file is no longer in the model.
            boolean canDelete= true;
            if (isVirtualFile(filename)) {
                canDelete = canDelete && !(getAllEdgesFor(filename).iterator().hasNext());
                canDelete = canDelete && !(getAllAnnotationsFor(filename).iterator().hasNext());
                canDelete = canDelete && !(getIncomingDependenciesTo(filename).iterator().hasNext());
                canDelete = canDelete && !(getOutgoingDependenciesFrom(filename).iterator().hasNext());
            } else {
                canDelete = !filesInModel.contains(filename);
            }
            if (canDelete) {
                progressReporter.showProgress(String.format("Deleting index entries for %s", filename));
                deleteAllEntriesFor(filename);
                changed = true;
            }
        }
        
        if(changed) {
            progressReporter.showProgress("Writing indexer database to disk...");
            flushDatabase();
        }
        
        progressReporter.showProgress("Indexing complete");
    }

    /**
     * Called by the VPG library to determine if the file name corresponds to a
     * transient file.
     * 
     * @param filename
     *            input file name
     * @return <code>true</code> if the file is a virtual file,
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean isVirtualFile(String filename) {
        // A name starting with ':' is virtual. An empty name throws
        // StringIndexOutOfBoundsException from charAt.
        return filename.charAt(0) == ':';
    }

}
