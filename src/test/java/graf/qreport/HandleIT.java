/*
 * Runs /handle and /close end to end through a StandIn process and matches what it prints. Every
 * test joins PLAYERS and then replays REPORTS, which leaves bob with two reports and carol with
 * one. Each expected text spans several consecutive lines, so a match also proves that nothing was
 * printed between them.
 */
package graf.qreport;

import static graf.qreport.ReportIT.PLAYERS;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import org.junit.Test;

public class HandleIT
{
	/**
	 * rick can handle and close but lacks report.notify, so he is never a listener.
	 */
	static final String[] REPORTS = {"join rick lobby report.report report.handle report.close", "alice /report bob 1", "carol /report bob 2",
			"dave /report carol 1"};
	
	@Test
	public void handleSendsHandlerToSuspectAndSilencesNewReports() throws Exception
	{
		String out = new StandIn().type(PLAYERS).type(REPORTS).type("mod /handle bob", "mod /reports info", "rick /report bob 1").end();
		
		assertThat(out, containsString("mod -> pvp\nmod@pvp: /gamemode spectator mod\nmod@pvp: /tp mod bob\n"
				+ "[mod] [Report] You are now handling this player.\n"));
		assertThat(out, containsString("[mod] Players under supervision: 1\n"));
		// The listeners are mod and staff. rick's thanks follows directly, so no report line for
		// bob was printed before it.
		assertThat(out, containsString("[mod] Staff listening to report messages: 2\n[rick] [Report] Thank you!"));
	}
	
	@Test
	public void handlingSecondSuspectReleasesFirst() throws Exception
	{
		String out = new StandIn().type(PLAYERS).type(REPORTS).type("mod /handle bob", "mod /handle carol", "mod /reports info",
				"mod /reports top 5").end();
		
		// mod now handles carol instead, so bob shows again in the top list while the handled
		// carol stays hidden.
		assertThat(out, containsString("[mod] Players under supervision: 1\n"));
		assertThat(out, containsString("[mod] [Report] Most reported players:\n[mod]   bob [2] on server pvp (click: /handle bob)\n"));
		assertThat(out, not(containsString("carol [1]")));
		
		String shared = new StandIn().type(PLAYERS).type(REPORTS).type("join sam lobby report.handle report.close", "sam /handle bob",
				"rick /handle bob", "rick /close warn", "sam /close warn", "rick /close warn", "sam /handle carol", "rick /handle carol").end();
		
		String none = "[Report] You are not handling any player.\n";
		// After rick closes bob's reports, neither sam, who was bob's first handler, nor rick
		// handles anyone.
		assertThat(shared, containsString("[sam] " + none + "[rick] " + none));
		assertThat(shared, containsString("sam@pvp: /tp sam carol\n[sam] [Report] You are now handling this player.\n"));
		assertThat(shared, containsString("rick@pvp: /tp rick carol\n[rick] [Report] You are now handling this player.\n"));
	}
	
	@Test
	public void closeRunsClosingCommandsAndDropsReports() throws Exception
	{
		String out = new StandIn().type(PLAYERS).type(REPORTS).type("rick /handle bob", "rick /close ban", "rick /close ban",
				"mod /reports info", "mod /reports top 5").end();
		
		// The ban closing chats its commands as rick and messages each reporter. The repeated
		// /close then finds no handled suspect.
		assertThat(out, containsString("rick@pvp: /ban bob Cheating\n"
				+ "rick@pvp: /msg alice Thank you, the player you reported was banned.\n"
				+ "rick@pvp: /msg carol Thank you, the player you reported was banned.\n"
				+ "[rick] [Report] The reports have been closed.\n[rick] [Report] You are not handling any player.\n"));
		assertThat(out, containsString("[mod] Currently reported players: 1\n"));
		assertThat(out, not(containsString("bob [2]")));
	}
	
	@Test
	public void handleAndCloseRefuseWrongInput() throws Exception
	{
		String out = new StandIn().type(PLAYERS).type(REPORTS).type("rick /handle alice", "rick /handle nobody", "rick /handle", "rick /close",
				"rick /close ban", "rick /handle bob", "rick /close nope", "rick /close ban now", "alice /handle bob", "mod /close ban").end();
		
		String invalid = "[rick] [Report] This player is not online or has no open report.\n";
		String usage = "[rick] [Report] Usage: /close <closing> (warn, ban )\n";
		// alice has no open report and nobody is offline. An empty /handle or /close gets its
		// usage, and /close ban fails because rick handles nobody yet.
		assertThat(out, containsString(invalid + invalid + "[rick] [Report] Usage: /handle <name>\n" + usage
				+ "[rick] [Report] You are not handling any player.\n"));
		// A closing name that is not in the config lists the valid ones. A second argument falls
		// back to the usage.
		assertThat(out, containsString("[rick] [Report] Valid closings: warn, ban \n" + usage));
		// alice lacks report.handle and mod lacks report.close.
		assertThat(out, containsString("[alice] You do not have permission to do that.\n[mod] You do not have permission to do that.\n"));
	}
	
	@Test
	public void topShowsHandledPlayersOnlyWhenConfigured() throws Exception
	{
		String[] lines = {"mod /handle bob", "mod /reports top 5"};
		String hidden = new StandIn().type(PLAYERS).type(REPORTS).type(lines).end();
		// Turning show-handled-top-reports on lets the handled bob appear.
		String shown = new StandIn("show-handled-top-reports: false", "show-handled-top-reports: true").type(PLAYERS).type(REPORTS).type(lines).end();
		
		assertThat(hidden, not(containsString("bob [2]")));
		assertThat(shown, containsString("[mod]   bob [2] on server pvp (click: /handle bob)\n"));
	}
}
