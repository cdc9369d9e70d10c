/*
 * Writes statement text to a file. The constructor opens the file, writeCopyright writes a header,
 * each writeString appends one statement, and close releases the file.
 */
package com.syrerio.das.ordb;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

class RdbFileWriter implements IRdbConstants {

	private static final String CLASS_NAME = "RdbFileWriter";

	private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs\n"
			+ "(C)Copyright by Northwind Labs, a Contoso Company 1999.\n"
			+ "All Rights Reserved.\n"
			+ "US Government Users Restricted Rights - Use, duplication \n"
			+ "or disclosure restricted by GSA ADP Schedule Contract with Contoso.";

	private String fileName_ = null;
	private FileOutputStream fileOutputStream_ = null;
	private PrintStream printStream_ = null;

	/**
	 * Opening truncates any existing file. If the file cannot be opened, RDB161 is thrown.
	 */
	RdbFileWriter(String aFileName) throws RdbErrorException {
		fileName_ = aFileName;
		try {
			fileOutputStream_ = new FileOutputStream(fileName_);
			// Autoflush is on, so each println reaches the file at once.
			printStream_ = new PrintStream(fileOutputStream_, true);
		} catch (FileNotFoundException e) {
			throw new RdbErrorException(RdbErrorException.MSG_FILE_IO_ERROR + "File error on " + fileName_, "RdbFileWriter.RdbFileWriter",
					RdbErrorException.RDBEXCEPTION_UNMAPPED_ERROR);
		}
	}

	/**
	 * Never throws: a close failure becomes RDB161 and is then discarded.
	 */
	void close() {
		try {
			try {
				printStream_.close();
				fileOutputStream_.close();
			} catch (IOException e) {
				throw new RdbErrorException(RdbErrorException.MSG_FILE_IO_ERROR + "File error on " + fileName_, "RdbFileWriter.close",
						2);
			}
		} catch (RdbErrorException e) {
			// the error is ignored
		}
	}

	void writeCopyright(String aCopyright) {
		if (aCopyright == null) {
			printStream_.println("-- Copyright (c) Contoso 2000.  All Rights Reserved.");
			printStream_.println("");
		} else {
			printStream_.println(aCopyright);
			printStream_.println("");
		}
	}

	/**
	 * Null is skipped; for example "DROP TABLE T" is written as "DROP TABLE T;" followed by an
	 * empty line.
	 */
	void writeString(String aString) {
		if (aString != null) {
			String newString = aString + ";";
			printStream_.println(newString);
			printStream_.println("");
		}
	}

}
