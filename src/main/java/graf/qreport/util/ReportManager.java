package graf.qreport.util;

import graf.qreport.core.QuickReport;
import graf.qreport.data.Report;
import graf.qreport.interfaces.ConfigReloadable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;

/**
 * Tracks open reports per suspect, which suspect each handler works on, and each reporter's last
 * report time; the config-derived values are rebuilt by reloadConfigValues.
 */
public class ReportManager implements ConfigReloadable{

	private QuickReport plugin;

	private Map<ProxiedPlayer, List<Report>> reports;
	private Map<ProxiedPlayer, ProxiedPlayer> handlers;
	private Map<Integer, String> reasons;
	private Map<String, List<String>> closings;
	private List<String> handleCommands;
	private Map<String, Long> bufferTimes;

	private long bufferInMillis;

	public ReportManager(QuickReport plugin){
		this.plugin = plugin;
		reports = new HashMap<>();
		handlers = new HashMap<>();
		bufferTimes = new HashMap<>();
		
		// Reasons, closings, handle commands and the buffer stay null until reloadConfigValues
		// runs, so it must run before any other method is used.
		plugin.registerReloadable(this);
		reloadConfigValues();
	}

	/**
	 * Adds a new report to the list.
	 * @param report The report
	 */
	public void addReport(Report report) {
		ProxiedPlayer suspect = report.getSuspect();

		if(reports.containsKey(suspect)){
			report.setHandler(getHandler(suspect));
			reports.get(suspect).add(report);
		}else{
			if(isBeingHandled(report.getSuspect())){
				report.setHandler(getHandler(suspect));
				handlers.put(report.getHandler(), report.getSuspect());
			}

			reports.put(suspect, new ArrayList<>());
			reports.get(suspect).add(report);
		}

		// Reports for a suspect who already has a handler are added without a broadcast.
		if(!isBeingHandled(report.getSuspect())){
			plugin.getConnectListener().broadcastReportMessage(report);
		}
		
		// The stamp is keyed by name and rewritten on every report, so the cooldown counts from
		// the reporter's latest report.
		bufferTimes.put(report.getReporter().getName(), System.currentTimeMillis());
	}
	
	/**
	 * Checks if the specified player can report.
	 * @param reporter The reporter
	 * @return True, if the player can report
	 */
	public boolean canReport(ProxiedPlayer reporter){
		if(!bufferTimes.containsKey(reporter.getName())){
			return true;
		}
		long time = bufferTimes.get(reporter.getName());
		
		// The expired stamp is dropped, so the map only holds reporters still inside their
		// cooldown.
		if(time + bufferInMillis < System.currentTimeMillis()){
			bufferTimes.remove(reporter.getName());
			return true;
		}
		
		return false;
	}

	/**
	 * Gets a value if a player is already being handled.
	 * @param suspect The suspect
	 * @return True, if the suspect is being handled and othwise false.
	 */
	public boolean isBeingHandled(ProxiedPlayer suspect) {
		for (Report report : getReportsOf(suspect)) {
			if (report.getHandler() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the handler of a suspect.
	 * @param suspect The suspect
	 * @return The handler or NULL, if the suspect isn't being handled
	 */
	public ProxiedPlayer getHandler(ProxiedPlayer suspect) {
		List<Report> reps = getReportsOf(suspect);
		// Only the first report is read, relying on it carrying the handler for the whole list.
		return (reps.size()==0) ? null : reps.get(0).getHandler();
	}
	
	public ProxiedPlayer getSuspect(ProxiedPlayer handler){
		return this.handlers.get(handler);
	}
	
	
	/**
	 * Sets a handler of a suspect. Also connects the handler to the suspect's server and executes the handle-commands.
	 * @param suspect The suspect
	 * @param handler The handler
	 */
	public void setHandler(ProxiedPlayer suspect, ProxiedPlayer handler) {
		List<Report> list = getReportsOf(suspect);

		// A handler works on one suspect at a time: the previous suspect's reports lose this
		// handler before the map entry is overwritten.
		if(handlerHasReportAlready(handler)){
			removeHandlerFromAllReports(handler);
		}
		
		this.handlers.put(handler, suspect);

		for (Report rep : list) {
			rep.setHandler(handler);
		}

		// The suspect must be connected to a server here.
		handler.connect(suspect.getServer().getInfo());
		executeHandleCommands(handler, suspect);
	}

	/**
	 * Executes the handle-commands.
	 * @param handler The handler
	 * @param suspect The suspect
	 */
	private void executeHandleCommands(ProxiedPlayer handler, ProxiedPlayer suspect) {
		for (String cmd : this.handleCommands) {
			// replaceAll takes a regex, and neither placeholder contains metacharacters.
			cmd = cmd.replaceAll("%HANDLER%", handler.getName());
			cmd = cmd.replaceAll("%SUSPECT%", suspect.getName());
			// Each command is sent as the handler's own chat, so it runs with the handler's
			// rights.
			handler.chat(cmd);
		}
	}

	/**
	 * Removes a handler from all reports of his suspect.
	 * @param handler The handler.
	 */
	private void removeHandlerFromAllReports(ProxiedPlayer handler) {
		ProxiedPlayer suspect = this.handlers.get(handler);
		if(suspect!=null){
			for(Report rep : getReportsOf(suspect)){
				rep.setHandler(null);
			}
		}else{
			return;
		}
	}

	/**
	 * Checks if a handler is already handling a suspect.
	 * @param handler The handler
	 * @return True, if the handler is already handling a suspect
	 */
	private boolean handlerHasReportAlready(ProxiedPlayer handler) {
		return (this.handlers.containsKey(handler));
	}

	/**
	 * Closes a report and executes the closing commands.
	 * @param suspect The reported player
	 * @param closing The closing
	 */
	public void closeReports(ProxiedPlayer suspect, String closing) {
		List<Report> reportsOfPlayer = reports.get(suspect);

		// Closing commands run before removal because they read the report list; the suspect needs
		// at least one report, and the first one needs a handler.
		this.executeClosingCommands(reportsOfPlayer, closing);
		this.closeReports(suspect);
	}

	/**
	 * Closes a report
	 * @param suspect The reported player
	 */
	public void closeReports(ProxiedPlayer suspect){
		this.reports.remove(suspect);
		ProxiedPlayer handlerToRemove = null;
		// Handlers are compared by identity; if several map to the suspect, only the last one
		// found is removed.
		for(Map.Entry<ProxiedPlayer, ProxiedPlayer> ent : this.handlers.entrySet()){
			if(ent.getValue()==suspect){
				handlerToRemove = ent.getKey();
			}
		}
		if(handlerToRemove!=null)
			this.handlers.remove(handlerToRemove);
	}

	/**
	 * Gets the amount of active reports.
	 * @return The amount of pending reports
	 */
	public int getReportCount() {
		// This counts suspects, not individual reports.
		return this.reports.size();
	}

	public int getSupervisionCount() {
		int i = 0;
		for (Map.Entry<ProxiedPlayer, List<Report>> entry : this.reports.entrySet()) {
			if (entry.getValue() == null && entry.getValue().size() == 0) {
				continue;
			} else if (entry.getValue().get(0).getHandler() != null) {
				i++;
			}
		}
		return i;
	}

	/**
	 * Checks if a suspect has open reports
	 * @param sus The possible suspect
	 * @return True, if the player has pending reports
	 */
	public boolean hasSuspect(ProxiedPlayer sus) {
		return this.reports.containsKey(sus);
	}

	/**
	 * Gets all the reports of a specific player.
	 * @param player The player to check all reports for
	 * @return All the pending reports of the given player
	 */
	public List<Report> getReportsOf(ProxiedPlayer player) {
		// An unknown player gets a new empty list, so adding to it registers nothing.
		return this.reports.containsKey(player) ? reports.get(player) : new ArrayList<Report>();
	}

	/**
	 * Gets all reports.
	 * @return A map with the reported players as key and a list of all reports as values.
	 */
	public Map<ProxiedPlayer, List<Report>> getReports() {
		// This returns the live map, and changes to it alter the manager's state.
		return this.reports;
	}

	/**
	 * Removes the given report R from the reports of the suspect.
	 * @param suspect The reported player
	 * @param r The given report.
	 */
	public void removeReport(ProxiedPlayer suspect, Report r) {
		List<Report> reps = reports.get(suspect);
		if(reps != null) {
			reps.remove(r);
			// Empty lists are removed so that hasSuspect and getReportCount only see suspects with
			// open reports.
			if(reps.size() == 0) {
				reports.remove(suspect);
			}
		}
	}

	/**
	 * Gets the reason accrording to its id from the config.
	 * @param reasonInt The id of the reason.
	 * @return The reason string
	 */
	public String getReasonString(int reasonInt) {
		return this.reasons.get(reasonInt);
	}

	/**
	 * Gets the amount of reasons that there are.
	 * @return The reason count
	 */
	public int getReasonCount() {
		return this.reasons.size();
	}
	
	/**
	 * Formats the reasons.
	 * @return A list with the formatted reasons
	 */
	public List<String> getFormattedReasons(){
		List<String> prettyReasons = new ArrayList<>();
		
		for(Map.Entry<Integer, String> entry : reasons.entrySet()){
			prettyReasons.add(entry.getKey() + " - " + entry.getValue());
		}
		
		return prettyReasons;
	}
	
	public String getFormattedClosings() {
		StringBuffer sb = new StringBuffer();
		for(String closing : closings.keySet()) {
			sb.append(closing);
			sb.append(", ");
		}
		// This deletes the final comma but keeps the trailing space: "a, b, " becomes "a, b ".
		if(sb.length() > 0)
			sb.deleteCharAt(sb.length() - 2);
		return sb.toString();
	}
	
	public boolean isValidClosing(String closing) {
		return this.closings.containsKey(closing);
	}
	
	/**
	 * Gets a value if a report exists for a player.
	 * @param suspect The suspect
	 * @param reporter The reporter
	 * @return True, if there is a report from the reporter for the suspect
	 */
	public boolean hasReport(ProxiedPlayer suspect, ProxiedPlayer reporter){
		if(!reports.containsKey(suspect)){
			return false;
		}
		
		for(Report r : reports.get(suspect)){
			if(r.getReporter().getName().equals(reporter.getName())){
				return true;
			}
		}
		
		return false;
	}
	
	private void executeClosingCommands(List<Report> reportsOfPlayer, String closing){
		Report r = reportsOfPlayer.get(0);
		ProxiedPlayer handler = r.getHandler();
		for(String command : this.closings.get(closing)) {
			// A "foreach " command runs once per report with %PLAYER% set to that reporter; other
			// commands run once with %PLAYER% set to the suspect.
			if(command.startsWith("foreach")){
				String realCommand = command.substring("foreach ".length(),command.length());
				for(Report report : reportsOfPlayer){
					String reporterCommand = realCommand.replace("%PLAYER%", report.getReporter().getName());
					handler.chat(reporterCommand);
				}
			}else{
				command = command.replace("%PLAYER%", r.getSuspect().getName());
				handler.chat(command);
			}
		}
		
	}
	
	@Override
	public void reloadConfigValues() {
		Configuration conf = this.plugin.getConfigManager().getConfig();
		
		this.reasons = new HashMap<>();
		List<String> reportReasons = conf.getStringList("report.reasons");
		for (int i = 0; i < reportReasons.size(); i++) {
			// Reasons are numbered from 1 in config order, so [a, b] maps to 1 and 2.
			this.reasons.put(i + 1, reportReasons.get(i));
		}
		this.closings = new HashMap<>();
		Configuration section = conf.getSection("report.closings");
		Collection<String> keys = section.getKeys();
		for (String key : keys) {
			this.closings.put(key, section.getStringList(key));
		}
		this.handleCommands = conf.getStringList("report.handle-commands");
		
		// The buffer is configured in seconds; 30 gives 30000 ms.
		this.bufferInMillis = conf.getLong("report.buffer") * 1000;
	}

}
