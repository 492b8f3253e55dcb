/*
 * Registers default values for builder, server connection, security, runtime, parser, source
 * editor, profiler, decoration and map editor preferences in the store returned by
 * NaturalPreferenceContext. The Eclipse runtime calls initializeDefaultPreferences through the
 * AbstractPreferenceInitializer contract, and a static flag makes every call after the first
 * return at once. Each key is set with setDefault, which changes only the fallback value, so
 * values a user has already stored keep priority. Most defaults are literals of the three types
 * boolean, int and String, chosen per key. The build sequence comes from NaturalObjectTypes
 * through a private helper, a few parser settings are stored as enum constant names, and the map
 * editor background colours are derived at run time from Draw2d colour constants and written as
 * "R,G,B" text.
 */
package com.zallador.naturalone.natural.common.preferences;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;

/**
 * Initializes preference store with default values.
 */
public class NaturalPreferenceInitializer extends AbstractPreferenceInitializer {

    /**
     * Static, so it is shared by all instances: once any instance has run
     * initializeDefaultPreferences, a call on a new instance also returns early. Nothing in this
     * class sets it back to false.
     */
    private static boolean initialized = false;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        // Returning here skips every setDefault below, so a store handed out by
        // NaturalPreferenceContext after the first call gets no defaults from this method.
        if (initialized) {
            return;
        }
        // The flag is set before the store is fetched and before any default is written, so if a
        // later line throws, the next call still returns early and the keys after the failing line
        // are left without a default.
        initialized = true;
        // For a JFace IPreferenceStore, setDefault records only the default layer; a getter
        // returns this default just while no explicit value is stored for the key, and the default
        // is also what setToDefault and "Restore Defaults" fall back to.
        IPreferenceStore ps = NaturalPreferenceContext.getPreferenceStore();
        ps.setDefault("builder.build.projects.automatically", false); //$NON-NLS-1$
        ps.setDefault("builder.permanent.server.connection", false); //$NON-NLS-1$
        ps.setDefault("natural.console.output", false); //$NON-NLS-1$
        ps.setDefault("builder.console.output.summarized", false); //$NON-NLS-1$
        ps.setDefault("builder.console.output.limited", true); //$NON-NLS-1$
        // An int default among boolean flags; the type chosen here is the type the store holds for
        // the key, so code reading it should use getInt, which yields 800000 until a user changes
        // it.
        ps.setDefault("builder.console.output.buffer.size", 800000); //$NON-NLS-1$
        // Only the master scratch-on-clean switch starts false; the shared and private scopes and
        // the confirmation prompt after it all start true.
        ps.setDefault("builder.scratch.on.clean", false); //$NON-NLS-1$
        ps.setDefault("builder.scratch.on.clean.shared", true); //$NON-NLS-1$
        ps.setDefault("builder.scratch.on.clean.private", true); //$NON-NLS-1$
        ps.setDefault("builder.scratch.on.clean.confirm", true); //$NON-NLS-1$
        ps.setDefault("builder.delete.library.confirm", true); //$NON-NLS-1$
        ps.setDefault("builder.delete.private.library.confirm", true); //$NON-NLS-1$
        ps.setDefault("builder.reset.decorators.confirm", true); //$NON-NLS-1$
        ps.setDefault("builder.rebuild.dependent.objects", true); //$NON-NLS-1$
        ps.setDefault("builder.check.timestamp", false); //$NON-NLS-1$
        ps.setDefault("builder.reset.timestamp.confirm", true); //$NON-NLS-1$
        ps.setDefault("builder.reset.prompt.on.compile.errors", true); //$NON-NLS-1$
        ps.setDefault("builder.reset.confirm.cancel", true); //$NON-NLS-1$
        ps.setDefault("builder.server.process.selected.objects.confirm", true); //$NON-NLS-1$
        ps.setDefault("rtl.visual.mode", false); //$NON-NLS-1$
        ps.setDefault("rtl.convert.arabic.shapes", false); //$NON-NLS-1$
        ps.setDefault("rtl.arabic.visual.ltr", false); //$NON-NLS-1$
        ps.setDefault("natural.root.folder.support", true); //$NON-NLS-1$
        ps.setDefault("natural.group.by.object.type", false); //$NON-NLS-1$
        ps.setDefault("source.format.data.area.old", false); //$NON-NLS-1$
        ps.setDefault("builder.enable.syntax.parsing", false); //$NON-NLS-1$
        ps.setDefault("builder.parse.syntax.automatically", true); //$NON-NLS-1$
        ps.setDefault("builder.terminate.parse.after.first.error", true); //$NON-NLS-1$
        // Unlike its neighbours this default is not a literal but the String returned by
        // getDefaultBuildSequence, evaluated once, during the single run this method makes.
        ps.setDefault("builder.build.sequence", getDefaultBuildSequence()); //$NON-NLS-1$
        ps.setDefault("builder.server.iterations", 1); //$NON-NLS-1$
        ps.setDefault("project.properties.auto.update.on.natural.file.change", false); //$NON-NLS-1$
        // Given through the String overload, so the default is the text "10" rather than the int
        // 10; a caller using getString receives "10" and has to convert it itself.
        ps.setDefault("ndv.server.timeout1", "10"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("ndv.server.view.expand1", true); //$NON-NLS-1$
        ps.setDefault("ndv.server.display.replace.messages", true); //$NON-NLS-1$
        ps.setDefault("ndv.server.display.delete.messages", true); //$NON-NLS-1$
        ps.setDefault("ndv.server.refresh.automatically", true); //$NON-NLS-1$
        ps.setDefault("ndv.server.display.reconnect.problems", true); //$NON-NLS-1$
        ps.setDefault("ndv.server.display.available.ddms", true); //$NON-NLS-1$
        ps.setDefault("ndv.server.console.output", false); //$NON-NLS-1$
        ps.setDefault("natural.exec.lastmsg", false); //$NON-NLS-1$
        ps.setDefault("natural.ssl.expandend", true); //$NON-NLS-1$
        ps.setDefault("natural.ssl.truststore.mandatory", true); //$NON-NLS-1$
        ps.setDefault("natural.ssl.truststore", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("natural.ssl.truststore.pwd", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("natural.configserver.expandend", false); //$NON-NLS-1$
        ps.setDefault("natural.configserver.active", false); //$NON-NLS-1$
        ps.setDefault("natural.configserver.url", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("natural.configserver.user", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("natural.configserver.tlsVerify", true); //$NON-NLS-1$
        ps.setDefault("natural.oidc.expandend", false); //$NON-NLS-1$
        ps.setDefault("natural.oidc.active", false); //$NON-NLS-1$
        ps.setDefault("natural.oidc.issuerurl", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("natural.oidc.clientid", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("natural.oidc.userclaim", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("natural.oidc.userclaimregex", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // Port and timeout are stored as the text "3500" and "30", the same way as the server
        // timeout above, not as int defaults.
        ps.setDefault("natural.io.port", "3500"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("natural.io.timeout", "30"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("databrowser.fields.maxoccurrences", false); //$NON-NLS-1$
        ps.setDefault("ddm.editor.insert.before", false); //$NON-NLS-1$
        // Of the insert.before and insert.after pair only insert.after starts true.
        ps.setDefault("ddm.editor.insert.after", true); //$NON-NLS-1$
        ps.setDefault("ddm.editor.best.fit", false); //$NON-NLS-1$
        ps.setDefault("ddm.editor.auto.fit", false); //$NON-NLS-1$
        ps.setDefault("runtime.default.configuration", true); //$NON-NLS-1$
        // An int default of 0; the meaning of each number is decided by the code that reads this
        // key.
        ps.setDefault("runtime.application.server.type", 0); //$NON-NLS-1$
        ps.setDefault("natural.io.appserver.host", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("natural.io.appserver.port", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("runtime.applicationname", "cisnatural"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("natural.io.input.autoskip", false); //$NON-NLS-1$
        ps.setDefault("runtime.ssl", false); //$NON-NLS-1$
        ps.setDefault("natural.debug.chunksize", 10); //$NON-NLS-1$
        ps.setDefault("natural.das.host", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("natural.das.port", 0); //$NON-NLS-1$
        ps.setDefault("runtime.das.active", false); //$NON-NLS-1$
        ps.setDefault("natural.das.ssl", false); //$NON-NLS-1$
        ps.setDefault("line.number.labels.replace", false); //$NON-NLS-1$
        ps.setDefault("line.number.labels.create.in.new.line", false); //$NON-NLS-1$
        // The braces in "LABEL{count}" are kept verbatim in the default; this method performs no
        // substitution on the format.
        ps.setDefault("line.number.labels.label.name.format", "LABEL{count}"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("error.message.delete.on.server", false); //$NON-NLS-1$
        ps.setDefault("private.mode.prefix.type", 1); //$NON-NLS-1$
        ps.setDefault("use.customized.user.name", false); //$NON-NLS-1$
        ps.setDefault("customized.user.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("sec.pwds.del.shutdown", false); //$NON-NLS-1$
        ps.setDefault("installation.licensefile", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // Decoration formats use brace placeholders such as {name} and {scratch_flag}; the flag
        // placeholder names match the single-character flag keys set just below, each of which
        // defaults to one character.
        ps.setDefault("decorations.fileformat", //$NON-NLS-1$
                "{name} {(object_name)}{(long_name)} {scratch_flag}{upload_flag}{catalog_flag}{stow_flag}");//$NON-NLS-1$
        ps.setDefault("decorations.folderformat", "{name} {(library_name)} {update_flag}"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("decorations.projectformat", "{name}->{target_name} ({files_num}) {update_flag}");//$NON-NLS-1$ //$NON-NLS-2$
        // Written as a Unicode escape so the source stays ASCII; the stored default is the single
        // character the escape denotes.
        ps.setDefault("decorations.catalogflag", "\u00b0"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("decorations.uploadflag", "^"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("decorations.stowflag", "%"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("decorations.updateflag", "*"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("decorations.scratchflag", "~"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("decorations.excludeflag", "X"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("decorations.privatemodeflag", "+"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("decorations.consolidateflag", "-"); //$NON-NLS-1$ //$NON-NLS-2$
        // All parser console trace switches in this run of keys start false, so none of them is
        // enabled on a fresh workspace.
        ps.setDefault("parser.error.tolerance", false); //$NON-NLS-1$
        ps.setDefault("parser.console.static.initializations", false); //$NON-NLS-1$
        ps.setDefault("parser.console.content.assist.trace", false); //$NON-NLS-1$
        ps.setDefault("parser.console.symbol.table", false); //$NON-NLS-1$
        ps.setDefault("parser.console.tokenizer.trace", false); //$NON-NLS-1$
        ps.setDefault("parser.console.exceptions.assertions", false); //$NON-NLS-1$
        ps.setDefault("parser.console.message.list", false); //$NON-NLS-1$
        ps.setDefault("parser.console.token.list", false); //$NON-NLS-1$
        ps.setDefault("parser.console.content.assist.list", false); //$NON-NLS-1$
        ps.setDefault("parser.console.operand.stack.trace", false); //$NON-NLS-1$
        ps.setDefault("parser.console.token.hierarchy.trace", false); //$NON-NLS-1$
        ps.setDefault("parser.console.time.measurements", false); //$NON-NLS-1$
        ps.setDefault("parser.console.token.analysis.trace", false); //$NON-NLS-1$
        ps.setDefault("parser.console.skip.token.analysis.trace", false); //$NON-NLS-1$
        ps.setDefault("parser.console.ast", false); //$NON-NLS-1$
        ps.setDefault("parser.console.block.statement.trace", false); //$NON-NLS-1$
        ps.setDefault("parser.settings.cp.blank", true); // compiler profile //$NON-NLS-1$
        ps.setDefault("parser.settings.set.cf", true); // compiler profile //$NON-NLS-1$
        ps.setDefault("parser.settings.cf", "%"); // compiler profile //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("parser.settings.dc", "."); // compiler profile //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("parser.settings.ia", "="); // compiler profile //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("parser.settings.id", ","); // compiler profile //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("parser.settings.thsep", true); // compiler profile //$NON-NLS-1$
        ps.setDefault("parser.settings.thsepch", ","); // compiler profile//$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("parser.settings.ls", "0"); // compiler profile//$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("parser.settings.ps", "0"); // compiler profile//$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("parser.settings.sf", "1"); // compiler profile//$NON-NLS-1$ //$NON-NLS-2$
        // Stored as the enum constant's name via name(), so whoever reads it must map it back with
        // the same enum; renaming ENaturalMaxYear.DEFAULT would change this default and leave
        // values saved under the old name unmatched.
        ps.setDefault("parser.settings.maxyear", ENaturalMaxYear.DEFAULT.name()); //$NON-NLS-1$
        ps.setDefault("parser.settings.maxprec", "7"); // compiler profile//$NON-NLS-1$ //$NON-NLS-2$
        // Same storage rule as the max-year setting: the name of ENaturalDateFormat.INTERNATIONAL,
        // not an ordinal or display text.
        ps.setDefault("parser.settings.dtform", ENaturalDateFormat.INTERNATIONAL.name()); //$NON-NLS-1$
        // Unlike the enum settings around it, the language is stored as String.valueOf of the code
        // returned by getCode, not as the constant's name.
        ps.setDefault("parser.settings.ulang", //$NON-NLS-1$
                String.valueOf(ENaturalLanguage.ENGLISH.getCode())); // compiler profile
        // The parser mode default is likewise the constant name of EParserMode.MAINFRAME_MODE.
        ps.setDefault("parser.settings.parser.mode", EParserMode.MAINFRAME_MODE.name()); //$NON-NLS-1$
        ps.setDefault("parser.settings.dbshort", false); // compiler profile //$NON-NLS-1$
        ps.setDefault("parser.settings.fs", false); // compiler profile //$NON-NLS-1$
        ps.setDefault("parser.settings.kcheck", true); // compiler profile //$NON-NLS-1$
        ps.setDefault("parser.settings.pcheck", false); // compiler profile //$NON-NLS-1$
        ps.setDefault("parser.settings.echeck", false); // compiler profile //$NON-NLS-1$
        ps.setDefault("parser.settings.sm", true); // compiler profile //$NON-NLS-1$
        ps.setDefault("parser.settings.tqmark", true); // compiler profile //$NON-NLS-1$
        ps.setDefault("parser.syntax.highlighting", true); //$NON-NLS-1$
        ps.setDefault("parser.show.error.list", true); //$NON-NLS-1$
        ps.setDefault("parser.show.error.list.remote", false); //$NON-NLS-1$
        ps.setDefault("parser.content.assist", true); //$NON-NLS-1$
        ps.setDefault("parser.handle.missing.objects", 0); //$NON-NLS-1$
        // Style checking on save starts off while the confirm-save prompt starts on, so the prompt
        // only matters once a user enables the check.
        ps.setDefault("natstyle.check.source.on.save", false); // natural style check on source editor save //$NON-NLS-1$
        ps.setDefault("natstyle.confirm.save.before.check", true); // natural style Confirm Save Before Check //$NON-NLS-1$
        ps.setDefault("comments.comment.symbol", 0); //$NON-NLS-1$
        ps.setDefault("natural.filetransfer.translation", 0); //$NON-NLS-1$
        ps.setDefault("natural.profiler.hotspots.statements.enable", true); //$NON-NLS-1$
        // An int interval of 100, stored while the sampling switch on the next line starts false.
        ps.setDefault("natural.profiler.hotspots.statements.samplingIntervall", 100); //$NON-NLS-1$
        ps.setDefault("natural.profiler.hotspots.statements.samplingEnable", false); //$NON-NLS-1$
        ps.setDefault("natural.profiler.hotspots.fnat.enable", false); //$NON-NLS-1$
        ps.setDefault("natural.profiler.hotspots.rdc.flags", 0); //$NON-NLS-1$
        // Each profiler event key ends with an upper-case event name and every one of the twenty
        // event keys from here on starts true, so all of these event kinds are selected by
        // default.
        ps.setDefault("natural.profiler.SESSION_INITIALIZATION", //$NON-NLS-1$
                true);
        ps.setDefault(
                "natural.profiler.SESSION_TERMINATION", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.BEFORE_DATABASE_CALL", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.AFTER_DATABASE_CALL", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.PROGRAM_LOAD", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.PROGRAM_START", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.PROGRAM_TERMINATION", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.BEFORE_TERMINAL_IO", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.AFTER_TERMINAL_IO", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.RUNTIME_ERROR", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.BEFORE_EXTERNAL_PROGRAM_CALL", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.AFTER_EXTERNAL_PROGRAM_CALL", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.INTERNAL_TRACE_CALL", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.NATURAL_STATEMENT", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.USER_DEFINED", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.START_RPC_REQUEST", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.INBOUND_RPC_MESSAGE", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.OUTBOUND_RPC_MESSAGE", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.PROGRAM_RESUME", true); //$NON-NLS-1$
        ps.setDefault(
                "natural.profiler.MONITOR_PAUSE", true); //$NON-NLS-1$
        // An int default of 0 for the object limit and an empty string for the layout, set through
        // different overloads.
        ps.setDefault("natural.profiler.hotspots.displaylimits.maxobjects", 0); //$NON-NLS-1$
        ps.setDefault("natural.profiler.hotspots.displaylimits.deflayout", ""); //$NON-NLS-1$ //$NON-NLS-2$
        // Syntax highlighting
        String s = "source.editor.syntax.coloring.comment.color"; //$NON-NLS-1$
        ps.setDefault(s, "205,51,51"); //$NON-NLS-1$
        s = "source.editor.syntax.coloring.comment.bold"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.comment.italic"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.comment.enable"; //$NON-NLS-1$
        ps.setDefault(s, true);
        s = "source.editor.syntax.coloring.tasktag.color"; //$NON-NLS-1$
        ps.setDefault(s, "0,128,192"); //$NON-NLS-1$
        s = "source.editor.syntax.coloring.tasktag.bold"; //$NON-NLS-1$
        // Task tags are the only category in this block whose bold flag starts true; every italic
        // flag here starts false and every enable flag true.
        ps.setDefault(s, true);
        s = "source.editor.syntax.coloring.tasktag.italic"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.tasktag.enable"; //$NON-NLS-1$
        ps.setDefault(s, true);
        s = "source.editor.syntax.coloring.constant.color"; //$NON-NLS-1$
        ps.setDefault(s, "0,0,0"); //$NON-NLS-1$
        s = "source.editor.syntax.coloring.constant.bold"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.constant.italic"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.constant.enable"; //$NON-NLS-1$
        ps.setDefault(s, true);
        s = "source.editor.syntax.coloring.keyword.color"; //$NON-NLS-1$
        ps.setDefault(s, "0,0,255"); //$NON-NLS-1$
        s = "source.editor.syntax.coloring.keyword.bold"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.keyword.italic"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.keyword.enable"; //$NON-NLS-1$
        ps.setDefault(s, true);
        s = "source.editor.syntax.coloring.statement.color"; //$NON-NLS-1$
        ps.setDefault(s, "153,0,255"); //$NON-NLS-1$
        s = "source.editor.syntax.coloring.statement.bold"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.statement.italic"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.statement.enable"; //$NON-NLS-1$
        ps.setDefault(s, true);
        s = "source.editor.syntax.coloring.string.color"; //$NON-NLS-1$
        ps.setDefault(s, "34,139,34"); //$NON-NLS-1$
        s = "source.editor.syntax.coloring.string.bold"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.string.italic"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.string.enable"; //$NON-NLS-1$
        ps.setDefault(s, true);
        s = "source.editor.syntax.coloring.system.color"; //$NON-NLS-1$
        ps.setDefault(s, "138,43,226"); //$NON-NLS-1$
        s = "source.editor.syntax.coloring.system.bold"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.system.italic"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.system.enable"; //$NON-NLS-1$
        ps.setDefault(s, true);
        s = "source.editor.syntax.coloring.protected.color"; //$NON-NLS-1$
        // This value is written with a space after the first comma, "245, 245,245"; whatever
        // parses these colour strings receives that exact text and has to cope with the space for
        // this default.
        ps.setDefault(s, "245, 245,245"); //$NON-NLS-1$
        s = "source.editor.syntax.coloring.protected.bold"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.protected.italic"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.protected.enable"; //$NON-NLS-1$
        ps.setDefault(s, true);
        s = "source.editor.syntax.coloring.variable.color"; //$NON-NLS-1$
        // Written as "0, 0, 0" with spaces after both commas, whereas the constant colour above
        // uses "0,0,0"; both denote the same colour only if the parser ignores the spaces.
        ps.setDefault(s, "0, 0, 0"); //$NON-NLS-1$
        s = "source.editor.syntax.coloring.variable.bold"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.variable.italic"; //$NON-NLS-1$
        ps.setDefault(s, false);
        s = "source.editor.syntax.coloring.variable.enable"; //$NON-NLS-1$
        ps.setDefault(s, true);
        // Folding
        ps.setDefault("source.editor.syntax.folding.enable", true); //$NON-NLS-1$
        ps.setDefault("source.editor.syntax.folding.comments", true); //$NON-NLS-1$
        ps.setDefault("source.editor.syntax.folding.statements", true); //$NON-NLS-1$
        ps.setDefault("source.editor.syntax.folding.statements.define.data", true); //$NON-NLS-1$
        ps.setDefault("source.editor.syntax.folding.statements.define.data.areas", true); //$NON-NLS-1$
        ps.setDefault("source.editor.syntax.folding.statements.define.data.areas.groups", //$NON-NLS-1$
                true);
        ps.setDefault("source.editor.syntax.folding.statements.blocks", true); //$NON-NLS-1$
        ps.setDefault("source.editor.syntax.folding.statements.loops", true); //$NON-NLS-1$
        // Source Protection
        ps.setDefault("source.editor.syntax.protection.construct.enable", true); //$NON-NLS-1$
        // Case Translation
        ps.setDefault("source.editor.syntax.case.translation.enable", false); //$NON-NLS-1$
        ps.setDefault("source.editor.syntax.case.translation.options.comments", false); //$NON-NLS-1$
        ps.setDefault("source.editor.syntax.case.translation.options.single.quote.strings", //$NON-NLS-1$
                false);
        ps.setDefault("source.editor.syntax.case.translation.options.double.quote.strings", //$NON-NLS-1$
                true);
        ps.setDefault("source.editor.syntax.case.translation.options.uppercase.save.stow", //$NON-NLS-1$
                true);
        // Structured Mode
        ps.setDefault("natural.editor.struct.indentation", "2");//$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("source.editor.struct.indentation.comments", 0); //$NON-NLS-1$
        ps.setDefault("natural.editor.struct.line.maxlength", "72");//$NON-NLS-1$ //$NON-NLS-2$
        // Location Indicators
        ps.setDefault("source.editor.syntax.variables.occurrences.enable", true); //$NON-NLS-1$
        ps.setDefault("source.editor.syntax.callee.occurrences.enable", true); //$NON-NLS-1$
        // Others
        ps.setDefault("natural.navigator.print.linenumbers", 0); //$NON-NLS-1$
        // The only console output switch in this method that starts true; the builder, server and
        // Natural console output keys above start false.
        ps.setDefault("tomcat.console.output", true); //$NON-NLS-1$
        // Map Editor
        ps.setDefault("map.editor.orientation", 0); //$NON-NLS-1$
        // The label filler and the placeholder character later on are single-character strings,
        // "_" and "X".
        ps.setDefault("map.editor.label.filler", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.setDefault("map.editor.warn.dc.change", true); //$NON-NLS-1$
        ps.setDefault("map.editor.warn.validation.ok", true); //$NON-NLS-1$
        ps.setDefault("map.editor.save.errors", true); //$NON-NLS-1$
        ps.setDefault("map.editor.warn.clipboard.array", true); //$NON-NLS-1$
        ps.setDefault("map.editor.warn.import.adapt.field", true); //$NON-NLS-1$
        ps.setDefault("map.editor.source.generate.all.field.attributes", false); //$NON-NLS-1$
        ps.setDefault("map.editor.mainframe.show.attribute.field.placeholder", false); //$NON-NLS-1$
        ps.setDefault("map.editor.mainframe.attribute.field.placeholder.char", "X"); //$NON-NLS-1$ //$NON-NLS-2$
        /* mainframe coloring for map editor */
        Color clrDefault = ColorConstants.button;
        // Joins the red, green and blue components with commas, the same "R,G,B" form as the
        // syntax colours; the empty string in the chain adds no characters, so red 240, green 240,
        // blue 240 gives "240,240,240".
        String defRgb = Integer.toString(clrDefault.getRed()) + ","
                + Integer.toString(clrDefault.getGreen()) + "" + ","
                + Integer.toString(clrDefault.getBlue());
        // The darker button colour is used only for the attribute placeholder background set at
        // the end.
        Color clrPlaceholder = ColorConstants.buttonDarker;
        String placeHolderRgb = Integer.toString(clrPlaceholder.getRed()) + ","
                + Integer.toString(clrPlaceholder.getGreen()) + ","
                + Integer.toString(clrPlaceholder.getBlue());
        // The lightest button colour is used only for the data field background.
        Color clrInput = ColorConstants.buttonLightest;
        String inputRgb = Integer.toString(clrInput.getRed()) + ","
                + Integer.toString(clrInput.getGreen()) + "" + ","
                + Integer.toString(clrInput.getBlue());
        // defRgb is reused for the map layout, read-only data field and text constant backgrounds,
        // so all three start with the same colour.
        ps.setDefault("map.editor.coloring.maplayout.bg", defRgb); //$NON-NLS-1$
        ps.setDefault("map.editor.coloring.datafield.bg", inputRgb); //$NON-NLS-1$
        ps.setDefault("map.editor.coloring.datafield.readonly.bg", defRgb); //$NON-NLS-1$
        ps.setDefault("map.editor.coloring.textconstant.bg", defRgb); //$NON-NLS-1$
        // Set last, after all three RGB strings have been built from the Draw2d colours.
        ps.setDefault("map.editor.coloring.attributePlaceholder.bg", placeHolderRgb); //$NON-NLS-1$

    }

    /**
     * Called only by initializeDefaultPreferences; it passes on the String from
     * NaturalObjectTypes.getDefaultCATALLSequence without changing it.
     */
    private String getDefaultBuildSequence() {
        return NaturalObjectTypes.getDefaultCATALLSequence();
    }

}
