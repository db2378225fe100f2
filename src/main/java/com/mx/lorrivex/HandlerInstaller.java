/*
 * When run, makes the process-wide default uncaught-exception handler an ExceptionHandler that
 * wraps the previous handler, which may be null, and leaves an existing ExceptionHandler in place
 * so repeated runs don't stack wrappers.
 */
package com.mx.lorrivex;

final class HandlerInstaller extends Thread {
		public final void run() {
			Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			if(null != defaultHandler) {
				String message = "current handler class=" + defaultHandler.getClass().getName();
			}
			if (!(defaultHandler instanceof ExceptionHandler)) {
				ExceptionHandler exceptionHandler = new ExceptionHandler(defaultHandler);
				Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
			}
		}
	}
