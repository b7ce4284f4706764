package org.selverio.internal.core.protocol;

/**
 * Constants of the daemon's JSON protocol.
 */
public interface ProtocolConstants {

	/** The protocol versions the daemon speaks; "open" replies with them to a version it lacks. */
	double[] PROTOCOL_VERSIONS_SUPPORTED = { 1.0 };
}
