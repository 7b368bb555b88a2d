/*
 * Checked Exception subtype with no members; the annotation silences the missing serialVersionUID
 * warning.
 */
package at.syritec.nntool.util.net.rtp;

@SuppressWarnings("serial")
public class RealtimeTransportProtocol$RtpException extends Exception
{
}
