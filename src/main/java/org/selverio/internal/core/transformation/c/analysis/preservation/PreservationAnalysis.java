package org.selverio.internal.core.transformation.c.analysis.preservation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.selverio.core.model.IModelFileElement;
import org.selverio.core.transformation.IErrorLog;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.CPPASTUtil;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.IAttributable;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.ICPPEntity;
import org.selverio.internal.core.transformation.c.preprocessor.syntax.IPrintableCPPEntity;
import org.selverio.internal.core.transformation.c.syntax.generated.CTranslationUnit;
import org.selverio.internal.core.transformation.c.syntax.generated.IASTNode;
import org.selverio.internal.core.transformation.c.syntax.generated.Token;
import org.selverio.internal.core.transformation.c.vpg.CTokenRef;
import org.selverio.internal.core.transformation.c.vpg.ErrorWarningLog;

/**
 * Base of the analyses that check a transformation preserves some relation between program
 * entities (name bindings, definition-use chains, control dependences, preprocessor
 * dependences). A subclass records the relation as edges in {@link #initialModel} before the
 * transformation and in {@link #finalModel} after it; {@link EdgeSet#processDifferencesFrom}
 * then reports each edge that appeared, disappeared or moved to another target through a
 * {@link DifferenceProcessor}.
 * <p>
 * The AST is edited in place, so an entity is normally the same object before and after the
 * transformation and is matched by identity. A token that is not part of the translation unit
 * (such as a macro name in a #define, which is preprocessed afresh after the transformation) is
 * matched by its text instead, and by the order in which entities with that text were added.
 * <p>
 * {@link #prepareInitialTU} and {@link #prepareFinalTU} lay out the tokens of the translation unit
 * before and after the transformation, so that errors can quote the text and line of an entity
 * in either version.
 */
public abstract class PreservationAnalysis<T extends IAttributable> {
	protected String filename;

	protected EdgeSet initialModel;

	protected EdgeSet finalModel;

	private Layout initialLayout;

	private Layout finalLayout;

	public PreservationAnalysis(IModelFileElement file) {
		this(file.getFullPath());
	}

	public PreservationAnalysis(String filename) {
		this.filename = filename;
		this.initialModel = new EdgeSet(false);
		// The final set reuses keys from the initial set, so the initial model must be filled
		// before the final one.
		this.finalModel = new EdgeSet(true);
	}

	/**
	 * Records the text, offset and line of each token before the transformation.
	 */
	protected void prepareInitialTU(CTranslationUnit tu) {
		// Without a layout, tokens are keyed by text and errors are logged without a location.
		initialLayout = tu == null ? null : new Layout(tu);
	}

	/**
	 * Records the text, offset and line of each token after the transformation.
	 */
	protected void prepareFinalTU(CTranslationUnit tu) {
		finalLayout = tu == null ? null : new Layout(tu);
	}

	/**
	 * Copies the errors found while attributing the transformed file into the log, located in the
	 * transformed text when they name a token of this file.
	 */
	protected void addErrors(IErrorLog log, ErrorWarningLog errors) {
		for (final ErrorWarningLog.Entry error : errors.getErrors()) {
			final CTokenRef ref = error.getTokenRef();
			// An error on a token in another file, or logged before prepareFinalTU, is logged
			// without a location, using its toString.
			if (ref == null)
				log.addError(error.getMessage());
			else if (finalLayout != null && filename != null && filename.equals(ref.getFilename()))
				log.addError(error.getMessage(), ref.getOffset(), ref.getLength(), finalLayout.text, filename);
			else
				log.addError(error.toString());
		}
	}

	/**
	 * Where an entity is in one version of the file; offset and line are -1 when not known.
	 */
	private static final class Snapshot {
		private final String text;

		private final int offset;

		private final int line;

		private Snapshot(String text, int offset, int line) {
			this.text = text;
			this.offset = offset;
			this.line = line;
		}
	}

	/**
	 * The tokens of a translation unit laid end to end with their white text, as
	 * CVPG.recomputeTokenOffsets numbers them; lines count from 1. A preprocessed unit is laid out
	 * as it prints, each token where CPPASTUtil.findOffsetForToken puts it.
	 */
	private static final class Layout {
		private final String text;

		private final Map<Token, Snapshot> tokens = new IdentityHashMap<Token, Snapshot>();

		private final List<Integer> lineStarts = new ArrayList<Integer>();

		private Layout(CTranslationUnit tu) {
			final StringBuilder sb = new StringBuilder();
			lineStarts.add(0);
			final Map<Token, Integer> offsets = CPPASTUtil.findOffsetsForTokens(tu);
			// A nonempty map marks a preprocessed unit. Its text is the printed unit, and a token
			// absent from the map keeps its own offset.
			if (!offsets.isEmpty())
				append(sb, tu.toString());
			for (final Token token : tu.findAllTokens()) {
				if (!offsets.isEmpty()) {
					final int offset = offsets.getOrDefault(token, token.getOffset());
					tokens.put(token, new Snapshot(token.getText(), offset, lineOf(offset)));
					continue;
				}
				append(sb, token.getWhiteBefore());
				// Each newline appended so far has added one start, so the count is this token's
				// line. After two newlines the count is 3, so the line is 3.
				tokens.put(token, new Snapshot(token.getText(), sb.length(), lineStarts.size()));
				append(sb, token.getText());
				append(sb, token.getWhiteAfter());
			}
			text = sb.toString();
		}

		private void append(StringBuilder sb, String s) {
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == '\n')
					lineStarts.add(sb.length() + i + 1);
			}
			sb.append(s);
		}

		private int lineOf(int offset) {
			if (offset < 0)
				return -1;
			final int index = Collections.binarySearch(lineStarts, offset);
			return index >= 0 ? index + 1 : -index - 1;
		}
	}

	/**
	 * Describes an entity as it is in the given version of the file.
	 */
	private Snapshot describe(T entity, Layout layout) {
		if (entity == null)
			return new Snapshot("null", -1, -1);
		if (layout != null && entity instanceof Token && layout.tokens.containsKey(entity))
			return layout.tokens.get(entity);
		final String text = entity instanceof Token ? ((Token) entity).getText() : entity.toString().trim();
		Token first = null;
		if (entity instanceof IASTNode && !(entity instanceof Token))
			first = ((IASTNode) entity).findFirstToken();
		else if (entity instanceof IPrintableCPPEntity && !(entity instanceof Token))
			first = ((IPrintableCPPEntity) entity).getFirstTokenInExpansion();
		if (layout != null && first != null && layout.tokens.containsKey(first)) {
			final Snapshot start = layout.tokens.get(first);
			return new Snapshot(text, start.offset, start.line);
		}
		// A preprocessor entity with no laid-out first token keeps its own line but no offset.
		if (entity instanceof ICPPEntity)
			return new Snapshot(text, -1, ((ICPPEntity) entity).getLine());
		if (entity instanceof IASTNode && layout != null) {
			// A node without tokens of its own, such as a function's entry node, takes the offset
			// it reports.
			final int offset = ((IASTNode) entity).getOffset();
			return new Snapshot(text, offset, layout.lineOf(offset));
		}
		return new Snapshot(text, -1, -1);
	}

	/**
	 * Matches an entity by identity, whatever its equals method says.
	 */
	private static final class IdentityKey {
		/**
		 * Used as a map key, so entities whose equals method matches are still kept apart.
		 */
		private final Object entity;

		private IdentityKey(Object entity) {
			this.entity = entity;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof IdentityKey && ((IdentityKey) obj).entity == entity;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(entity);
		}
	}

	/**
	 * The edges of the relation in one version of the file.
	 */
	public class EdgeSet {
		private final boolean transformed;

		private final Map<T, Object> keys = new IdentityHashMap<T, Object>();

		/**
		 * Per text, the number of detached tokens keyed so far. Each set counts alone, so the n-th
		 * "x" added to the initial model matches the n-th "x" added to the final one.
		 */
		private final Map<String, Integer> detachedCount = new HashMap<String, Integer>();

		private final Map<Object, T> entities = new HashMap<Object, T>();

		private final Map<Object, Snapshot> snapshots = new HashMap<Object, Snapshot>();

		/**
		 * Insertion order keeps sources and targets, and so the reports, in the order edges were
		 * added.
		 */
		private final Map<Object, Set<Object>> edges = new LinkedHashMap<Object, Set<Object>>();

		private EdgeSet(boolean transformed) {
			this.transformed = transformed;
		}

		private Layout layout() {
			return transformed ? finalLayout : initialLayout;
		}

		public void add(T from, T to) {
			final Object fromKey = keyOf(from);
			final Object toKey = keyOf(to);
			Set<Object> targets = edges.get(fromKey);
			if (targets == null) {
				targets = new LinkedHashSet<Object>();
				edges.put(fromKey, targets);
			}
			targets.add(toKey);
		}

		private Object keyOf(T entity) {
			Object key = keys.get(entity);
			if (key == null) {
				final Layout layout = layout();
				// This only works if the initial model already holds every shared entity.
				if (transformed && initialModel.keys.containsKey(entity)) {
					// The same object keeps its key, wherever it is met first.
					key = initialModel.keys.get(entity);
				} else if (entity instanceof Token && (layout == null || !layout.tokens.containsKey(entity))) {
					final String text = ((Token) entity).getText();
					final Integer count = detachedCount.get(text);
					final int n = count == null ? 0 : count;
					detachedCount.put(text, n + 1);
					// A list key compares by contents, so ["x", 0] built in either set is equal.
					key = Arrays.<Object>asList(text, n);
				} else {
					key = new IdentityKey(entity);
				}
				keys.put(entity, key);
				entities.put(key, entity);
				// The text and line are taken now, while this version of the file is current.
				snapshots.put(key, describe(entity, layout));
			}
			return key;
		}

		/**
		 * Reports every difference between this set and the initial one that the filter does not
		 * ignore. For each source entity, targets it lost are paired in order with targets it
		 * gained and reported as tail changes; the rest are deletions and additions.
		 */
		public void processDifferencesFrom(EdgeSet initial, IEdgeFilter<T> filter, DifferenceProcessor processor) {
			// The sources of the initial set come first, then the sources found only in the final
			// set.
			final Set<Object> sources = new LinkedHashSet<Object>(initial.edges.keySet());
			sources.addAll(edges.keySet());
			for (final Object fromKey : sources) {
				final List<Object> deleted = difference(initial.edges.get(fromKey), edges.get(fromKey));
				final List<Object> added = difference(edges.get(fromKey), initial.edges.get(fromKey));
				// Lost and gained targets are paired by position. With deleted {a, b} and added
				// {c}, c replacing a is a tail change and b is a deletion.
				final int changes = Math.min(deleted.size(), added.size());
				for (int i = 0; i < changes; i++) {
					final T from = entities.get(fromKey);
					final T to = entities.get(added.get(i));
					final T origTo = initial.entities.get(deleted.get(i));
					if (!filter.shouldIgnoreTailChange(from, to, origTo))
						processor.processUnexpectedTailChange(from, to, origTo);
				}
				for (int i = changes; i < deleted.size(); i++) {
					// A deletion takes its entities from the initial set, which may be the only
					// one holding the source.
					final T from = initial.entities.get(fromKey);
					final T to = initial.entities.get(deleted.get(i));
					if (!filter.shouldIgnoreDeletion(from, to))
						processor.processUnexpectedDeletion(from, to);
				}
				for (int i = changes; i < added.size(); i++) {
					final T from = entities.get(fromKey);
					final T to = entities.get(added.get(i));
					if (!filter.shouldIgnoreAddition(from, to))
						processor.processUnexpectedAddition(from, to);
				}
			}
		}

		/**
		 * A null set gives an empty list, and a null minus keeps every element.
		 */
		private List<Object> difference(Set<Object> set, Set<Object> minus) {
			final List<Object> result = new ArrayList<Object>();
			if (set != null) {
				for (final Object element : set) {
					if (minus == null || !minus.contains(element))
						result.add(element);
				}
			}
			return result;
		}
	}

	/**
	 * Receives each difference between the initial and the final model, and turns it into errors
	 * in the refactoring's log.
	 */
	public abstract class DifferenceProcessor {
		protected final IErrorLog log;

		public DifferenceProcessor(IErrorLog log) {
			this.log = log;
		}

		public abstract void processUnexpectedAddition(T from, T to);

		public abstract void processUnexpectedDeletion(T from, T to);

		public abstract void processUnexpectedTailChange(T from, T to, T origTo);

		protected void addError(String message) {
			log.addError(message);
		}

		/**
		 * Logs the message located at the entity, in the transformed file or in the original one.
		 */
		protected void addError(String message, T entity, boolean inTransformedCode) {
			final Snapshot snapshot = snapshotOf(entity, inTransformedCode);
			final Layout layout = inTransformedCode ? finalLayout : initialLayout;
			// Without a layout or a known offset, the message carries no location. Otherwise it
			// spans the snapshot's text.
			if (layout == null || snapshot.offset < 0)
				log.addError(message);
			else
				log.addError(message, snapshot.offset, snapshot.text.length(), layout.text, filename);
		}

		protected String getTextInOriginalCode(T entity) {
			return snapshotOf(entity, false).text;
		}

		protected String getTextInTransformedCode(T entity) {
			return snapshotOf(entity, true).text;
		}

		protected int getLineNumInOriginalCode(T entity) {
			return snapshotOf(entity, false).line;
		}

		protected int getLineNumInTransformedCode(T entity) {
			return snapshotOf(entity, true).line;
		}

		/**
		 * The entity as it was when it was added to the model of that version; an entity the model
		 * does not hold is described as it is now.
		 */
		private Snapshot snapshotOf(T entity, boolean inTransformedCode) {
			final EdgeSet model = inTransformedCode ? finalModel : initialModel;
			// Keys are shared between the models, so either one finds the key. The snapshot still
			// comes from the requested version's model.
			Object key = initialModel.keys.get(entity);
			if (key == null)
				key = finalModel.keys.get(entity);
			final Snapshot snapshot = key == null ? null : model.snapshots.get(key);
			if (snapshot != null)
				return snapshot;
			return describe(entity, inTransformedCode ? finalLayout : initialLayout);
		}
	}
}
