/*
 * Checks start-up and reload through a StandIn process.
 */
package graf.qreport;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class StartIT
{
	@Test
	public void startWritesDefaultConfigAndHelpNamesPlugin() throws Exception
	{
		StandIn proxy = new StandIn();
		String out = proxy.type("join alice lobby report.utility", "alice /reports").end();
		
		// No replacements were given, so config.yml in the data folder was written by the plugin
		// on start.
		assertThat(new String(Files.readAllBytes(proxy.dataFolder.resolve("config.yml")), UTF_8), containsString("handle-commands:"));
		assertThat(out, containsString("[alice] === QuickReport [Version 1.0] coded by graf ==="));
		assertThat(out, containsString("[alice] /close <closing> Close off a report and execute commands"));
	}
	
	@Test
	public void reloadReadsChangedConfig() throws Exception
	{
		StandIn proxy = new StandIn();
		proxy.type("join alice lobby report.utility report.reload", "join bob lobby report.utility", "join carol lobby",
				"alice /reports").await("coded by graf");
		Path config = proxy.dataFolder.resolve("config.yml");
		Files.write(config, new String(Files.readAllBytes(config), UTF_8).replace("You do not have permission to do that.", "Nope!").getBytes(UTF_8));
		String out = proxy.type("bob /reports reload", "alice /reports reload", "bob /reports reload", "carol /reports").end();
		
		// bob lacks report.reload, so he still sees the old text. After alice reloads, both bob
		// and carol see the edited text, carol without the prefix.
		assertThat(out, containsString("[bob] [Report] You do not have permission to do that.\n[alice] Configuration has been reloaded!\n[bob] [Report] Nope!\n[carol] Nope!\n"));
	}
}
