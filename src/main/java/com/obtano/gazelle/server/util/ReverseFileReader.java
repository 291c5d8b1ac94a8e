package com.obtano.gazelle.server.util;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

/**
 * A class to read a file backwards line by line.
 * 
 * To read starting from the last line, then up one at a time, call the file
 * constructor, then call readline till you get null.
 */
class ReverseFileReader {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(ReverseFileReader.class);
	private RandomAccessFile randomFile;
	private long position;

	/**
	 * Constructs a ReverseFileReader from a file. Throws an exception if the
	 * file is not found.
	 * 
	 * @param file
	 *            the file to read
	 */
	public ReverseFileReader(File file) throws Exception {
		// open file for random reading
		randomFile = new RandomAccessFile(file, "r");

		try {
			position = randomFile.length(); // the end of the file

			randomFile.seek(position); // go to the end of the file

			String thisLine = randomFile.readLine();

			while (thisLine == null && position > 0) // step back until a line can be read
			{
				position--; // Go back one character

				randomFile.seek(position); // Read starting from there

				thisLine = randomFile.readLine();

				randomFile.seek(position); // setup in case we need to go back
			}

			if (thisLine == null) {
				position = -1; // the file is empty
			} else if (thisLine.length() == 0) {
				readLine(); // skip the line end at the end of the file
			}
		} catch (Exception e) {
			randomFile.close();
			throw e;
		}
	}

	/**
	 * closes the file
	 */
	public void close() throws Exception {
		randomFile.close();
	}

	/**
	 * If we have not reached the top of the file, then read the previous line.
	 * Otherwise return null
	 */
	public String readLine() throws Exception {
		int thisCode;
		String finalLine = "";
		ByteArrayOutputStream lineBytes = new ByteArrayOutputStream(); // the line's bytes, last first

		int nextCode;

		if (position < 0) { // if it is past the top of the file
			return null;
		}

		while (position >= 0) {
			randomFile.seek(position); // read at the pointer

			thisCode = randomFile.readByte(); // cast the read byte to an
																// integer

			if (thisCode == 13 || thisCode == 10) { // if the byte is a line
													// end character

				if (position > 0) {
					randomFile.seek(position - 1);
					nextCode = randomFile.readByte();
				} else {
					nextCode = 0; // no byte before the top of the file
				}

				if (thisCode == 10 && nextCode == 13 || thisCode == 13 && nextCode == 10) {
					position--; // if they are back to back, skip one
				}

				position--; // to advance to next byte

				break;
			}

			lineBytes.write(thisCode);

			position--; // move the pointer back
		}

		byte[] bytes = lineBytes.toByteArray();
		for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
			byte b = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = b;
		}
		finalLine = new String(bytes, "UTF-8"); // decoded whole, so characters of several bytes stay intact
		return finalLine;
	}
}
