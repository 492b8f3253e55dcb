/*
 * Interprets one line typed into the command console and either handles it locally or sends it to
 * the server of the active environment. process brackets the work with RESUME and SUSPEND events
 * on the permanent connection, activates the given connection and library except for MAP, and
 * hands off to doProcess. doProcess rejects commands flagged as not applicable to the active
 * server's platform, then routes by the command's state set to executeOnClient, which acts only on
 * MAP and UNMAP, or to executeOnServer. MAP text is parsed by parseMap into a new connection that
 * is mapped only when parsing succeeds and the pool holds no equal connection.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.common.server.internal.NdvConnectionPool;
import com.zallador.naturalone.natural.ide.execution.external.NaturalExecuteException;
import com.zallador.naturalone.natural.ide.permanentconnection.external.ActiveEnvironmenException;
import com.zallador.naturalone.natural.ide.permanentconnection.external.EServerState;
import com.zallador.naturalone.natural.ide.permanentconnection.external.IPermanentConnection;
import com.zallador.naturalone.natural.ide.permanentconnection.external.IPermanentEnvironment;
import com.zallador.naturalone.natural.ide.permanentconnection.external.PermanentConnection;
import com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external.ESystemCommand;
import com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external.ESystemCommandResult;
import com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external.ESystemCommandState;
import com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external.ISystemCommand;
import com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external.ISystemCommandParseResult;
import com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external.ISystemCommandResult;

import java.util.Set;

public class SystemCommand implements ISystemCommand {
	/**
	 * Never assigned in this class, so getPermanentConnection falls back to the shared
	 * PermanentConnection.INSTANCE.
	 */
	private IPermanentConnection permanentConnection;

	/**
	 * Pairs a message with its severity; getText trims the stored message on every read.
	 */
	private static class CommandResult implements ISystemCommandResult {
		private String text = "";
		private ESystemCommandResult result;

		/**
		 * Instantiates a new command result.
		 *
		 * @param text the text
		 * @param result the result
		 */
		private CommandResult(String text, ESystemCommandResult result) {
			this.text = text;
			this.result = result;
		}

		@Override
		public String getText() {
			return text.trim();
		}

		@Override
		public ESystemCommandResult getResult() {
			return result;
		}
	}

	/**
	 * Result of parseMap: the message and severity plus, on success, the parsed INdvConnection as
	 * parseResult; every error is built with the two-argument constructor, which leaves
	 * parseResult null.
	 */
	private static class CommandParseResult implements ISystemCommandParseResult {
		private String text = "";
		private ESystemCommandResult result;
		private Object parseResult;

		/**
		 * Instantiates a new command parse result.
		 *
		 * @param text the text
		 * @param result the result
		 */
		private CommandParseResult(String text, ESystemCommandResult result) {
			this(text, result, null);
		}

		/**
		 * Instantiates a new command parse result.
		 *
		 * @param text the text
		 * @param result the result
		 * @param parseResult the parse result
		 */
		private CommandParseResult(String text, ESystemCommandResult result, Object parseResult) {
			this.text = text;
			this.result = result;
			this.parseResult = parseResult;
		}

		@Override
		public String getText() {
			return text.trim();
		}

		@Override
		public ESystemCommandResult getResult() {
			return result;
		}

		@Override
		public Object getParseResult() {
			return parseResult;
		}
	}

	/**
	 * Returns null when the command's state holds neither CLIENT nor SERVER; exceptions from
	 * activation or execution propagate after the SUSPEND event.
	 */
	@Override
	public ISystemCommandResult process(String command, INdvConnection ndvConnection, String library) throws ActiveEnvironmenException {
		ISystemCommandResult result = null;
		try {
			// RESUME is fired before any check so the SUSPEND in the finally block always pairs
			// with it, even when the command is null or activation fails.
			getPermanentConnection().getObservable().fireEvent(new PermanentConnection.ChangedEvent(EServerState.RESUME));
			if (command == null) throw new IllegalArgumentException("command must not be zero");			
			command = command.trim();
			ESystemCommand systemCommand = ESystemCommand.getCommand(command);
			// LOGON activates the connection with an empty library instead of the caller's.
			if (systemCommand == ESystemCommand.LOGON) { // reset library for logon!
				library = "";
			}
			
			// MAP skips activation so a new environment can be mapped while none is active; UNMAP
			// still activates and so needs an environment to become active.
			if (systemCommand != ESystemCommand.MAP) { // do not activate an enviroment or library for map!
				IPermanentEnvironment activeEnvironment = getPermanentConnection().activate(ndvConnection, library);
				// A null activation aborts here, before doProcess, which calls getActive() for its
				// platform checks.
				if (activeEnvironment == null) throw new ActiveEnvironmenException("There is currently no environment active");
			}
			result = doProcess(systemCommand, command);
		} finally {
			getPermanentConnection().getObservable().fireEvent(new PermanentConnection.ChangedEvent(EServerState.SUSPEND));
		}
		return result;
	}

	/**
	 * Do process.
	 *
	 * @param systemCommand the system command
	 * @param command the command
	 * @return the i system command result
	 * @throws ActiveEnvironmenException the active environmen exception
	 */
	private ISystemCommandResult doProcess(ESystemCommand systemCommand, String command) throws ActiveEnvironmenException {
		ISystemCommandResult result = null;
		Set<ESystemCommandState> state = systemCommand.getState();
		// MAP and UNMAP bypass the platform checks; for MAP no environment was activated.
		if (systemCommand != ESystemCommand.MAP && systemCommand != ESystemCommand.UNMAP) {
			int iType = getPermanentConnection().getActive().getServer().getPalProperties().getNdvType();
			String env = getPermanentConnection().getActive().getServer().getNdvConnection().getEnvironment();
			// The ndv type values 1, 2 and 3 are paired with the mainframe, Unix and Windows
			// reject flags; any other type passes all three checks.
			if (state.contains(ESystemCommandState.REJECT_NDV_MAINFRAME) && iType == 1) {
				throw new ActiveEnvironmenException("command " + systemCommand + " not applicable in Mainframe environment " + env, null);
			}
			if (state.contains(ESystemCommandState.REJECT_NDV_UNIX) && iType == 2) {
				throw new ActiveEnvironmenException("command " + systemCommand + " not applicable in Unix environment " + env);
			}
			if (state.contains(ESystemCommandState.REJECT_NDV_WINDOWS) && iType == 3) {
				throw new ActiveEnvironmenException("command " + systemCommand + " not applicable in Windows environment " + env);
			}
		}
		if (result == null) {
			// CLIENT is tested first, so a state holding both runs locally; only server commands
			// are upper-cased, so MAP keeps the case of host, user, password and session
			// parameters.
			if (state.contains(ESystemCommandState.CLIENT)) {
				result = executeOnClient(systemCommand, command);
			} else if (state.contains(ESystemCommandState.SERVER)) {
				result = executeOnServer(systemCommand, command.toUpperCase());
			}
		}
		return result;
	}

	/**
	 * Execute on client.
	 *
	 * @param systemCommand the system command
	 * @param command the command
	 * @return the i system command result
	 * @throws ActiveEnvironmenException the active environmen exception
	 */
	private ISystemCommandResult executeOnClient(ESystemCommand systemCommand, String command) throws ActiveEnvironmenException {
		ISystemCommandParseResult parseResult = null;
		ISystemCommandResult commandResult = null;
		// This success message is what any command other than a failed MAP returns, including
		// commands the switch below does not handle.
		commandResult = new CommandResult("command " + systemCommand + " executed successfully", ESystemCommandResult.INFORMATION);
		switch (systemCommand) {
		case MAP:
			parseResult = parseMap(command);
			if (parseResult.getResult() != ESystemCommandResult.ERROR) {
				getPermanentConnection().map((INdvConnection) parseResult.getParseResult());
			} else {
				// The parse error replaces the success message and nothing is mapped.
				commandResult = parseResult;
			}
			break;
		case UNMAP:
			// The environment is the second space-separated token; UNMAP alone passes an empty
			// name to unmap.
			String[] unmapParameters = command.split("[ ]+");
			String env = unmapParameters.length > 1 ? unmapParameters[1] : "";
			getPermanentConnection().unmap(env);
			break;
		default:
			break;
		}
		return commandResult;
	}

	/**
	 * Execute on server.
	 *
	 * @param systemCommand the system command
	 * @param command the command
	 * @return the i system command result
	 * @throws ActiveEnvironmenException the active environmen exception
	 */
	private ISystemCommandResult executeOnServer(ESystemCommand systemCommand, String command) throws ActiveEnvironmenException {
		ESystemCommandResult result = ESystemCommandResult.INFORMATION;
		String text = "";
		if (systemCommand == ESystemCommand._UNKNOWN) {
			text = "Program executed successfully";
		} else {
			text = "command " + systemCommand + " executed successfully";
		}
		// Only NaturalExecuteException becomes an ERROR result carrying its message; any other
		// exception from execute propagates to process.
		try {
			getPermanentConnection().execute(command);
		} catch (NaturalExecuteException e) {
			text = e.getMessage();
			result = ESystemCommandResult.ERROR;
		}
		return new CommandResult(text, result);
	}

	/**
	 * Gets the permanent connection.
	 *
	 * @return the permanent connection
	 */
	private IPermanentConnection getPermanentConnection() {
		return permanentConnection == null ? PermanentConnection.INSTANCE : permanentConnection;
	}

	/**
	 * Gets the parameters.
	 *
	 * @param mapParameters the map parameters
	 * @param current the current
	 * @return the parameters
	 */
	private String getParameters(String[] mapParameters, int current) {
		// Joins the tokens from index current to the end with single spaces, e.g. tokens x, y from
		// 0 give "x y"; runs of spaces were already collapsed by the split.
		String parameters = "";
		for (int i = current; i < mapParameters.length; i++) {
			parameters += mapParameters[i];
			parameters += " ";
		}
		return parameters.trim();
	}

	/**
	 * Parses the map.
	 *
	 * @param command the command
	 * @return the i system command parse result
	 */
	private ISystemCommandParseResult parseMap(String command) {
		// The syntax after MAP is positional: an optional env= or environment= token (key matched
		// case-insensitively), host, port, an optional ssl token, user id, password and a quoted
		// session parameter, where * for user or password means empty. Example: MAP env=DEV h1
		// 2700 ssl u1 * 'a b' gives environment DEV, host h1, port 2700, SSL on, user u1, empty
		// password and session parameter a b.
		String host = "";
		String uid = "";
		String pwd = "";
		String environment = "";
		String sessionParameter = "";
		int port = 0;
		boolean useSsl = false;
		String[] mapParameters = command.split("[ ]+");
		// start is the index of the host token, moved to 2 when an environment token is present.
		int start = 1;
		if (mapParameters.length > 1) {
			String tmp = mapParameters[1].toLowerCase();
			if (tmp.startsWith("env=") || tmp.startsWith("environment=")) {
				int index = mapParameters[1].indexOf("=");
				environment = mapParameters[1].substring(index + 1);
				start = 2;
			}
		} else {
			// MAP with no further token is rejected before any connection is built.
			return new CommandParseResult("MAP: Parameters are missing", ESystemCommandResult.ERROR);
		}
		for (int i = start; i < mapParameters.length; i++) {
			// The position relative to start picks the field; an ssl token at position 2 shifts
			// user, password and session parameter one place to the right.
			switch (i - start) {
			case 0:
				host = mapParameters[i];
				break;
			case 1:
				// Only digits are accepted, so a sign or letters in the port make the whole MAP
				// fail.
				if (mapParameters[i].matches("[0-9]+")) {
					port = Integer.parseInt(mapParameters[i]);
				} else {
					return new CommandParseResult("MAP: The port number " + mapParameters[i] + " is invalid", ESystemCommandResult.ERROR);
				}
				break;
			case 2:
				useSsl = mapParameters[i].equalsIgnoreCase("ssl");
				if (!useSsl) {
					if (mapParameters[i].equals("*")) {
						uid = "";
					} else {
						uid = mapParameters[i];
					}
				}
				break;
			case 3:
				if (useSsl) {
					if (mapParameters[i].equals("*")) {
						uid = "";
					} else {
						uid = mapParameters[i];
					}
				} else {
					if (mapParameters[i].equals("*")) {
						pwd = "";
					} else {
						pwd = mapParameters[i];
					}
				}
				break;
			case 4:
				if (useSsl) {
					if (mapParameters[i].equals("*")) {
						pwd = "";
					} else {
						pwd = mapParameters[i];
					}
				} else {
					// The session parameter takes every remaining token, so later positions fall
					// to the default case; without a leading quote the whole MAP fails.
					if (mapParameters[i].startsWith("'")) {
						sessionParameter = getParameters(mapParameters, i);
						if (!sessionParameter.endsWith("'")) {
							return new CommandParseResult("MAP: The parameter definition must end with '", ESystemCommandResult.ERROR);
						}
						// Strips the enclosing quotes; Math.max keeps the end index at least 1, so
						// a lone ' token (length 1, starting and ending with a quote) yields an
						// empty string instead of an exception.
						sessionParameter = sessionParameter.substring(1, Math.max(1, sessionParameter.length() - 1));
					} else {
						return new CommandParseResult("MAP: The parameter definition must start with '", ESystemCommandResult.ERROR);
					}
				}
				break;
			case 5:
				// Without ssl, position 5 was already consumed by the session parameter taken at
				// position 4, so nothing is done.
				if (useSsl) {
					if (mapParameters[i].startsWith("'")) {
						sessionParameter = getParameters(mapParameters, i);
						if (!sessionParameter.endsWith("'")) {
							return new CommandParseResult("MAP: The parameter definition must end with '", ESystemCommandResult.ERROR);
						}
						sessionParameter = sessionParameter.substring(1, Math.max(1, sessionParameter.length() - 1));
					} else {
						return new CommandParseResult("MAP: The parameter definition must start with '", ESystemCommandResult.ERROR);
					}
				}
				break;
			default:
				break;
			}
		}
		// Without env=, a name is generated from host and port, e.g. host h1 and port 2700 pass
		// h1-2700 to generateEnvironment; MAP env=X alone leaves host empty and port 0.
		if (environment.length() == 0) {
			environment = NdvConnectionPool.getInstance().generateEnvironment("" + host + "-" + port);
		}
		INdvConnection connection = NdvConnectionFactory.newInstance(host, port, environment, uid, pwd, sessionParameter, false, useSsl, false);
		// A connection the pool already reports as contained makes MAP fail instead of adding a
		// duplicate.
		if (NdvConnectionPool.getInstance().contains(connection)) {
			return new CommandParseResult("MAP: The environment " + environment + " is already existing", ESystemCommandResult.ERROR);
		}
		return new CommandParseResult("The MAP command has been parsed successfully", ESystemCommandResult.INFORMATION, connection);
	}
}
