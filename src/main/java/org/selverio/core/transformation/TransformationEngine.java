package org.selverio.core.transformation;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.selverio.core.model.Model;
import org.selverio.core.model.VirtualFileModel;
import org.selverio.internal.core.model.file.FileModel;

/**
 * Keeps the transformations that language engines register and chooses the model they work on.
 */
public final class TransformationEngine {

	/**
	 * Created eagerly, so a single registry exists for the whole process.
	 */
	private static final TransformationEngine instance = new TransformationEngine();

	/** Registered classes, in registration order; each class is kept once. */
	private final Set<Class<? extends ITransformation>> transformations = new LinkedHashSet<>();

	private TransformationEngine() {
	}

	public static TransformationEngine getInstance() {
		return instance;
	}

	/** Registers a transformation class; a class registered before is ignored. */
	public void add(Class<? extends ITransformation> transformation) {
		// Registration order is the order getTransformations returns.
		transformations.add(transformation);
	}

	/** Returns a new instance of every registered transformation. */
	public Iterable<ITransformation> getTransformations() {
		// Each call makes new instances, so no state carries from one run to another. Every class
		// needs an accessible no-argument constructor.
		List<ITransformation> result = new ArrayList<>();
		for (Class<? extends ITransformation> transformation : transformations)
			result.add(instantiate(transformation));
		return result;
	}

	/** Returns a new instance of every registered transformation of at least the given quality. */
	public Iterable<ITransformation> getTransformations(Quality quality) {
		List<ITransformation> result = new ArrayList<>();
		for (ITransformation transformation : getTransformations())
			if (transformation.getQuality().compareTo(quality) >= 0)
				result.add(transformation);
		return result;
	}

	private static ITransformation instantiate(Class<? extends ITransformation> transformation) {
		try {
			return transformation.getDeclaredConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	/** Makes the files under the given directory the model. */
	public static void useFileSystemFileModel(String directory) throws IOException {
		// Checked first, so a missing folder fails before the current model is replaced.
		if (!new File(directory).isDirectory())
			throw new IOException(directory + " is not a folder");
		Model.setInstance(new FileModel(new File(directory)));
	}

	/** Makes an empty in-memory model the model; files are added to it with "put". */
	public static void useVirtualFileModel() {
		// Each call starts a new, empty model; files put into the previous model are no longer
		// current.
		Model.setInstance(new VirtualFileModel());
	}
}
