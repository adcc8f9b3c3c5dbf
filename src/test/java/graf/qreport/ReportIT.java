/*
 * Runs /report and /reports end to end through a StandIn process. In PLAYERS, mod and staff hold
 * report.notify, while alice, carol and dave may report and bob holds nothing. Tests change the
 * reasons, the buffer or the timeout by passing config replacements.
 */
package graf.qreport;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class ReportIT
{
	static final String[] PLAYERS = {"join mod lobby report.notify report.utility report.handle", "join staff survival report.notify",
			"join alice pvp report.report report.utility", "join carol pvp report.report", "join dave lobby report.report", "join bob pvp"};
	
	@Test
	public void reportWithOneReasonTakesNoNumber() throws Exception
	{
		String out = new StandIn("  - Hacking\n  - Insulting\n", "  - Hacking\n").type(PLAYERS)
				.type("carol /report bob 1", "alice /report bob").end();
		
		// With a single configured reason the number is refused, and the usage asks for a name
		// only.
		assertThat(out, containsString("[carol] [Report] Usage: /report <name>\n"));
		assertThat(out, containsString("[mod] [Report] alice reported bob on pvp (click: /handle bob)\n"));
		assertThat(out, containsString("[staff] [Report] alice reported bob on pvp (click: /handle bob)\n"));
		assertThat(out, containsString("[alice] [Report] Thank you! Your report was sent to the staff.\n"));
	}
	
	@Test
	public void reportWithReasonNumberIsAnnounced() throws Exception
	{
		String out = new StandIn().type(PLAYERS).type("alice /report bob 2", "dave /report carol 1").end();
		
		// Reason numbers count from 1 in the configured list, so 2 gives Insulting and 1 gives
		// Hacking.
		assertThat(out, containsString("[mod] [Report] alice reported bob for Insulting on pvp (click: /handle bob)\n"));
		assertThat(out, containsString("[staff] [Report] alice reported bob for Insulting on pvp (click: /handle bob)\n"));
		assertThat(out, containsString("[staff] [Report] dave reported carol for Hacking on pvp (click: /handle carol)\n"));
	}
	
	@Test
	public void reportRefusesArgumentsPermissionAndHaste() throws Exception
	{
		String out = new StandIn().type(PLAYERS).type("alice /report bob", "bob /report alice 1", "alice /report bob 1", "alice /report carol 1",
				"alice /report nobody 1").end();
		
		assertThat(out, containsString("[alice] [Report] Usage: /report <name> <reason number>\n[bob] You do not have permission to do that.\n"));
		// After a successful report, both later reports get the wait message, even the one naming
		// an offline player. So the wait is checked before the target.
		assertThat(out, containsString("[alice] [Report] Please wait a moment before you report again.\n"
				+ "[alice] [Report] Please wait a moment before you report again.\n"));
	}
	
	@Test
	public void reportRefusesTargetsAndReasons() throws Exception
	{
		String out = new StandIn("buffer: 30", "buffer: -1").type(PLAYERS).type("join admin pvp report.bypass", "alice /report nobody 1",
				"alice /report alice 1", "alice /report admin 1", "alice /report bob 1", "alice /report bob 1", "alice /report carol x",
				"alice /report carol 3").end();
		
		String invalid = "[alice] [Report] This player cannot be reported.\n";
		String reasons = "[alice] [Report] Valid reasons:\n[alice] 1 - Hacking\n[alice] 2 - Insulting\n";
		// nobody is offline, alice would report herself, and admin holds report.bypass. With the
		// buffer at -1, none of these gets the wait message.
		assertThat(out, containsString(invalid + invalid + invalid));
		// A repeat report on bob is refused. x is not a number and 3 is past the two reasons, so
		// both list the reasons.
		assertThat(out, containsString("[alice] [Report] You have already reported this player.\n" + reasons + reasons));
	}
	
	@Test
	public void toggleStopsAndRestartsAnnouncements() throws Exception
	{
		String out = new StandIn().type(PLAYERS).type("mod /reports toggle", "alice /report bob 1", "mod /reports toggle",
				"carol /report bob 1", "alice /reports toggle").end();
		
		assertThat(out, containsString("[mod] [Report] You no longer receive report messages.\n"));
		// While toggled off, mod gets no line for alice's report. Toggling again brings back the
		// line for carol's report.
		assertThat(out, not(containsString("[mod] [Report] alice reported")));
		assertThat(out, containsString("[mod] [Report] You now receive report messages.\n"));
		assertThat(out, containsString("[mod] [Report] carol reported bob"));
		assertThat(out, containsString("[alice] [Report] You do not have permission to do that.\n"));
	}
	
	@Test
	public void infoCountsReportedSupervisedAndListening() throws Exception
	{
		String out = new StandIn().type(PLAYERS).type("quit staff", "alice /report bob 1", "carol /report bob 1", "dave /report carol 1",
				"mod /reports info").end();
		
		// staff quit, leaving mod as the only listener. bob and carol count once each, however
		// many reports they have.
		assertThat(out, containsString("[mod] Currently reported players: 2\n[mod] Players under supervision: 0\n"
				+ "[mod] Staff listening to report messages: 1\n"));
	}
	
	@Test
	public void topListsMostReportedFirst() throws Exception
	{
		String out = new StandIn().type(PLAYERS).type("dave /report carol 1", "alice /report bob 1", "carol /report bob 1", "mod /reports top 1",
				"mod /reports top 5", "mod /reports top", "mod /reports top x").end();
		
		String bob = "[mod]   bob [2] on server pvp (click: /handle bob)\n";
		String header = "[mod] [Report] Most reported players:\n";
		// bob, reported twice, comes before carol, although she was reported first. top 1 stops
		// after bob, a missing max prints the usage, and a non-number prints the error.
		assertThat(out, containsString(header + bob + header + bob + "[mod]   carol [1] on server pvp (click: /handle carol)\n"
				+ "[mod] /reports top <max>\n[mod] Max results argument must be a number!\n"));
	}
	
	@Test
	public void tickDropsExpiredUnhandledReports() throws Exception
	{
		StandIn proxy = new StandIn("timeout: 10", "timeout: 0", "show-handled-top-reports: false", "show-handled-top-reports: true").type(PLAYERS);
		proxy.type("alice /report bob 1", "dave /report carol 1", "mod /handle carol", "join erin pvp report.report", "erin /report carol 1")
				.await("[erin]");
		Thread.sleep(50);
		String out = proxy.type("tick", "mod /reports info", "mod /reports top 5").end();
		
		// tick runs the scheduled tasks at once. bob's unhandled report is dropped, while carol,
		// handled by mod, keeps both reports, including erin's, which was made after handling
		// began.
		assertThat(out, containsString("[mod] Currently reported players: 1\n[mod] Players under supervision: 1\n"));
		assertThat(out, containsString("[mod]   carol [2] on server pvp"));
	}
}
