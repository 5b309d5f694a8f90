/*
 * Adapts the SLF4J logger interface to Android's Log class, leaving level checks, line-length
 * limits and file output to a shared AndroidLoggerFactory. Each public logging method first asks
 * the factory whether its level is enabled. It then either passes the text straight to log or
 * fills placeholders through MessageFormatter and hands the resulting FormattingTuple to a logX
 * helper. log appends any stack trace, can split long text into chunks, and sends each chunk to
 * logcat and to the factory's logToFile.
 */
package com.ralrevik.android.wink.api.util.logging;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

public class AndroidLogger
extends MarkerIgnoringBase {

	private static final long serialVersionUID = -1227274521521287937L;

	/**
	 * Consulted on every call for level thresholds, wrapping settings and the file sink, so it
	 * must not be null when any logging method runs.
	 */
	private AndroidLoggerFactory androidLoggerFactory = null;

	public AndroidLogger(String name, AndroidLoggerFactory alf) {
		// name is inherited from the SLF4J base class and serves as the logcat tag and the tag
		// passed to logToFile.
		this.name = name;
		androidLoggerFactory = alf;
	}

	/**
	 * Changes the tag for every later message from this instance.
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void debug(String msg) {
		// Every public entry point checks its level first, so a disabled level costs no formatting
		// or string building.
		if (!isDebugEnabled())
			return;
		log(Log.DEBUG, msg, null);
	}

	@Override
	public void error(String msg) {
		if (!isErrorEnabled())
			return;

		log(Log.ERROR, msg, null);
	}

	@Override
	public void info(String msg) {
		if (!isInfoEnabled())
			return;

		log(Log.INFO, msg, null);
	}

	@Override
	public boolean isDebugEnabled() {
		return androidLoggerFactory.isEnabled(Log.DEBUG);
	}

	@Override
	public boolean isErrorEnabled() {
		return androidLoggerFactory.isEnabled(Log.ERROR);
	}

	@Override
	public boolean isInfoEnabled() {
		return androidLoggerFactory.isEnabled(Log.INFO);
	}

	@Override
	public boolean isTraceEnabled() {
		return androidLoggerFactory.isEnabled(Log.VERBOSE);
	}

	@Override
	public boolean isWarnEnabled() {
		return androidLoggerFactory.isEnabled(Log.WARN);
	}

	@Override
	public void trace(String msg) {
		if (!isTraceEnabled())
			return;

		log(Log.VERBOSE, msg, null);
	}

	@Override
	public void warn(String msg) {
		if (!isWarnEnabled())
			return;

		log(Log.WARN, msg, null);
	}

	/**
	 * wrapCount starts at 1 because the first chunk counts against the factory's maximum wrap
	 * lines.
	 */
	public final void log(int level, String message, Throwable throwable) {
		log(level, message, throwable, 1);
	}

	public final void log(int level, String message, Throwable throwable, int wrapCount) {
		// The stack trace is appended before chunking, so a long trace is split like the rest of
		// the text.
		if(throwable != null){
			message = message + "\n" + Log.getStackTraceString(throwable);
		}
		// Long messages are split into chunks and logged recursively
		String remainingMessage = null;
		if (androidLoggerFactory.isLongLoggingEnabled() && message.length() > (androidLoggerFactory.getMaxCharactersPerLine()) &&
				(androidLoggerFactory.getMaxWrapLines() <= 0 || wrapCount < androidLoggerFactory.getMaxWrapLines())) {
			remainingMessage = message;
			message = message.substring(0, androidLoggerFactory.getMaxCharactersPerLine());
		}
		// A level outside these five writes nothing to logcat but still reaches logToFile below.
		switch (level) {
		case Log.DEBUG:
			Log.d(name, message);
			break;
		case Log.ERROR:
			Log.e(name, message);
			break;
		case Log.INFO:
			Log.i(name, message);
			break;
		case Log.VERBOSE:
			Log.v(name, message);
			break;
		case Log.WARN:
			Log.w(name, message);
			break;
		}
		androidLoggerFactory.logToFile(level, name, message);
		if(remainingMessage != null){
			// The remainder starts after the chunk just logged; throwable is null because its
			// trace is already in the text.
			log(level, remainingMessage.substring(androidLoggerFactory.getMaxCharactersPerLine()), null, wrapCount + 1);
		}
	}

	/**
	 * These helpers unpack a formatted tuple; a throwable carried in the tuple has its trace
	 * appended by log.
	 */
	public final void logDebug(FormattingTuple ft) {
		log(Log.DEBUG, ft.getMessage(), ft.getThrowable());
	}

	public final void logError(FormattingTuple ft) {
		log(Log.ERROR, ft.getMessage(), ft.getThrowable());
	}

	public final void logInfo(FormattingTuple ft) {
		log(Log.INFO, ft.getMessage(), ft.getThrowable());
	}

	public final void logVerbose(FormattingTuple ft) {
		log(Log.VERBOSE, ft.getMessage(), ft.getThrowable());
	}

	public final void logWarning(FormattingTuple ft) {
		log(Log.WARN, ft.getMessage(), ft.getThrowable());
	}

	@Override
	public void debug(String msg, Object arg) {
		if (!isDebugEnabled())
			return;

		logDebug(MessageFormatter.format(msg, arg));
	}

	@Override
	public void error(String msg, Object arg) {
		if (!isErrorEnabled())
			return;

		logError(MessageFormatter.format(msg, arg));
	}

	@Override
	public void info(String msg, Object arg) {
		if (!isInfoEnabled())
			return;

		logInfo(MessageFormatter.format(msg, arg));
	}

	@Override
	public void trace(String msg, Object arg) {
		if (!isTraceEnabled())
			return;

		logVerbose(MessageFormatter.format(msg, arg));
	}

	@Override
	public void warn(String msg, Object arg) {
		if (!isWarnEnabled())
			return;

		logWarning(MessageFormatter.format(msg, arg));
	}

	@Override
	public void debug(String msg, Object arg1, Object arg2) {
		if (!isDebugEnabled())
			return;

		logDebug(MessageFormatter.format(msg, arg1, arg2));
	}

	@Override
	public void error(String msg, Object arg1, Object arg2) {
		if (!isErrorEnabled())
			return;

		logError(MessageFormatter.format(msg, arg1, arg2));
	}

	@Override
	public void info(String msg, Object arg1, Object arg2) {
		if (!isInfoEnabled())
			return;

		logInfo(MessageFormatter.format(msg, arg1, arg2));
	}

	@Override
	public void trace(String msg, Object arg1, Object arg2) {
		if (!isTraceEnabled())
			return;

		logVerbose(MessageFormatter.format(msg, arg1, arg2));
	}

	@Override
	public void warn(String msg, Object arg1, Object arg2) {
		if (!isWarnEnabled())
			return;

		logWarning(MessageFormatter.format(msg, arg1, arg2));
	}

	@Override
	public void debug(String msg, Object... args) {
		if (!isDebugEnabled())
			return;

		// arrayFormat treats a trailing Throwable argument that no placeholder consumes as the
		// tuple's throwable, so its trace gets logged.
		logDebug(MessageFormatter.arrayFormat(msg, args));
	}

	@Override
	public void error(String msg, Object... args) {
		if (!isErrorEnabled())
			return;

		logError(MessageFormatter.arrayFormat(msg, args));
	}

	@Override
	public void info(String msg, Object... args) {
		if (!isInfoEnabled())
			return;

		logInfo(MessageFormatter.arrayFormat(msg, args));
	}

	@Override
	public void trace(String msg, Object... args) {
		if (!isTraceEnabled())
			return;

		logVerbose(MessageFormatter.arrayFormat(msg, args));
	}

	@Override
	public void warn(String msg, Object... args) {
		if (!isWarnEnabled())
			return;

		logWarning(MessageFormatter.arrayFormat(msg, args));
	}

	/**
	 * Throwable overloads skip formatting; msg is logged as given, with the trace appended.
	 */
	@Override
	public void debug(String msg, Throwable t) {
		if (!isDebugEnabled())
			return;

		log(Log.DEBUG, msg, t);
	}

	@Override
	public void error(String msg, Throwable t) {
		if (!isErrorEnabled())
			return;

		log(Log.ERROR, msg, t);
	}

	@Override
	public void info(String msg, Throwable t) {
		if (!isInfoEnabled())
			return;

		log(Log.INFO, msg, t);
	}

	@Override
	public void trace(String msg, Throwable t) {
		if (!isTraceEnabled())
			return;

		log(Log.VERBOSE, msg, t);
	}

	@Override
	public void warn(String msg, Throwable t) {
		if (!isWarnEnabled())
			return;

		log(Log.WARN, msg, t);
	}


}
