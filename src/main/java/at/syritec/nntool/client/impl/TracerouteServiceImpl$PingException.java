/*
 * IOException subtype with only the default constructor, adding no fields or messages.
 */
package at.syritec.nntool.client.impl;

import java.io.IOException;

public final class TracerouteServiceImpl$PingException extends IOException
{
	
}
