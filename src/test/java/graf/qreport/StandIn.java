package graf.qreport;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the stand-in proxy of stubs/ on a copy of the built jar in a folder of its own, as
 * stubs/proxy does, types lines into it and reads what it prints.
 *
 */
public class StandIn
{
	public final Path dataFolder;
	private final Process process;
	private final Writer in;
	private final BufferedReader out;
	
	/**
	 * @param replacements pairs of a text of the default config.yml and the text that replaces it
	 */
	public StandIn(String... replacements) throws IOException
	{
		Path folder = Files.createTempDirectory(Paths.get("target"), "proxy");
		Files.copy(Paths.get("target/QuickReport.jar"), folder.resolve("QuickReport.jar"));
		dataFolder = folder.resolve("QuickReport");
		if(replacements.length > 0)
		{
			String config = new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), UTF_8);
			for(int i = 0; i < replacements.length; i += 2)
			{
				config = config.replace(replacements[i], replacements[i + 1]);
			}
			Files.createDirectories(dataFolder);
			Files.write(dataFolder.resolve("config.yml"), config.getBytes(UTF_8));
		}
		String classpath = new String(Files.readAllBytes(Paths.get("target/classpath.txt")), UTF_8).trim();
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		process = new ProcessBuilder(java, "-cp", classpath, "stubs/StandInProxy.java", folder.toString())
				.redirectError(folder.resolve("log.txt").toFile()).start();
		in = new OutputStreamWriter(process.getOutputStream(), UTF_8);
		out = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8));
	}
	
	public StandIn type(String... lines) throws IOException
	{
		for(String line : lines)
		{
			in.write(line + "\n");
		}
		in.flush();
		return this;
	}
	
	/**
	 * Reads the output up to the first line that contains the text, or to its end.
	 */
	public String await(String text) throws IOException
	{
		StringBuilder read = new StringBuilder();
		for(String line; (line = out.readLine()) != null;)
		{
			read.append(line).append('\n');
			if(line.contains(text))
				break;
		}
		return read.toString();
	}
	
	/**
	 * Ends the input and returns the rest of the output.
	 */
	public String end() throws IOException, InterruptedException
	{
		in.close();
		String rest = await("\0");
		process.waitFor();
		return rest;
	}
}
