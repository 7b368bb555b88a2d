/*
 * IOException subtype declaring no members of its own, so only its type sets it apart.
 */
package at.syritec.nntool.util.tools;

import java.io.IOException;

public final class TracerouteService$PingException extends IOException
{
}
