/*
 * Records one report of a suspect by a reporter. The reason stays null when the two-argument
 * constructor is used, and the handler stays null until setHandler is called. The timestamp is
 * fixed in epoch milliseconds when the object is built, so it gives the report's age and not the
 * time of any later handling.
 */
package graf.qreport.data;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * A report of one player by another, with its optional reason and the staff member handling it.
 *
 */
public class Report
{
	private ProxiedPlayer suspect;
	private ProxiedPlayer reporter;
	private String reason;
	private ProxiedPlayer handler;
	private long timestamp;
	
	public Report(ProxiedPlayer suspect, ProxiedPlayer reporter)
	{
		this(suspect, reporter, null);
	}
	
	public Report(ProxiedPlayer suspect, ProxiedPlayer reporter, String reason)
	{
		this.suspect = suspect;
		this.reporter = reporter;
		this.reason = reason;
		this.timestamp = System.currentTimeMillis();
	}

	public ProxiedPlayer getSuspect() {
		return suspect;
	}

	public ProxiedPlayer getReporter() {
		return reporter;
	}

	public String getReason() {
		return reason;
	}

	public ProxiedPlayer getHandler() {
		return handler;
	}

	public void setHandler(ProxiedPlayer handler) {
		this.handler = handler;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
