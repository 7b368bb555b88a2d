/*
 * IOException subtype whose single constructor passes its message to IOException; it adds no
 * state.
 */
package at.syritec.nntool.client.v2.task.service;

import java.io.IOException;

public final class MkitService$UnsupportedMkitTestException extends IOException
{
	public MkitService$UnsupportedMkitTestException(final String message) {
		super(message);
	}
}
