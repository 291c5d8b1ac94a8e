package com.obtano.gazelle.server.util;

import au.com.bytecode.opencsv.CSVReader;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.xBaseJ.DBF;
import org.xBaseJ.fields.CharField;

/**
 * Class for most operations involving file and directories on the operating system, including archiving, reading and conversions.
 */
public class FileUtil
{
	// buffer size for zip and unzip
	static final int BUFFER = 2048;
	
	// parameters for unique filename generation
	static final int PREFIX_LENGTH = 7;
	
	// parameters for CSV format conversions
	static final String CSV_COMMA = "&comma;";
	static final String CSV_NEWLINE = "&newline;";

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(FileUtil.class);

	/**
	 * Day of month, hour, minute, second and millisecond, 11 digits. Names are unique only if
	 * calls with the same prefix fall in different milliseconds within a month.
	 */
	static DateFormat df = new SimpleDateFormat("ddHHmmssSSS");

	/**
	 * This method will create file if not existed, and append string to it
	 * 
	 * @param file file to be appended, will be created if not existed
	 * @param toAppend String to append
	 * @throws IOException caused by failed appending or failed read of file
	 */
	public static void appendStringToFile(File file, String toAppend) throws IOException
	{
		String methodName = "appendStringToFile";
		logger.enterMethod(methodName, file, toAppend);

		PrintWriter out = null;
		try
		{
			// The append flag creates the file if needed and keeps existing content. println adds
			// the platform line separator after the string.
			out = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
			out.println(toAppend);
			out.close();
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (Exception e)
			{
				logger.exception(methodName, e);
			}
		}
		logger.exitMethod(methodName);
	}

	/**
	 * Recursively deletes all files in the supplied directory with all subdirectories and deletes the directory itself on the way up. In the end the directory (and all subdirectories and contents)
	 * should be completely removed.
	 * 
	 * @param directoryToBeDeleted directory that needs to be recursively removed
	 */
	public static void deleteDir(File directoryToBeDeleted)
	{
		String methodName = "deleteDir";
		logger.enterMethod(methodName, directoryToBeDeleted);

		// Children are removed first because File.delete only removes empty directories. A plain
		// file is simply deleted.
		if (directoryToBeDeleted.isDirectory())
		{
			File[] fileList = directoryToBeDeleted.listFiles();
			for (int index = 0; index < fileList.length; index++)
			{
				File file = fileList[index];
				deleteDir(file);
			}
		}
		directoryToBeDeleted.delete();
		logger.exitMethod(methodName);
	}

	/**
	 * Generates unique filename, depending on the prefix and uniqueness of the system time.
	 * 
	 * @param namePrefix if exists, prepended to filename, if not, system time and a random number used as filename
	 * @param extensionName extension appended to filename
	 * @return unique filename, can be stored to DB or used for file download
	 */
	public static String generateUniqueFileName(String namePrefix, String extensionName)
	{
		String methodName = "generateTempFilePath";
		logger.enterMethod(methodName, extensionName);

		String toBeReturned = "";

		if (namePrefix == null || namePrefix.isEmpty())
		{
			// Without a prefix, the name is epoch milliseconds followed by a random 0 to 1000,
			// giving digits only, e.g. "<millis>42.csv".
			toBeReturned = toBeReturned + new Date().getTime() + Math.round(Math.random() * 1000) + "." + extensionName;
		}
		else
		{
			// The prefix is lowercased, trimmed and cut to 7 characters, e.g. " Invoices" becomes
			// "invoice", giving "invoice05143012123.pdf".
			namePrefix = shortenPrefix(namePrefix);
			Date date = new Date();
			synchronized (df)
			{
				toBeReturned += namePrefix + df.format(date) + "." + extensionName;
			}
		}

		logger.exitMethod(methodName, toBeReturned);

		return toBeReturned;

	}

	/**
	 * Zips files in specified directory and stores zip file to specified file.
	 * 
	 * @param toBeZipped directory containing files to be zipped
	 * @param destination zip file to be created
	 * @throws Exception caused by IO operations involved
	 */
	public static void zipDirectory(File toBeZipped, File destination) throws Exception
	{
		String methodName = "zipDirectory";
		logger.enterMethod(methodName, toBeZipped, destination);

		FileInputStream fi = null;
		FileOutputStream dest = null;
		try
		{

			BufferedInputStream origin = null;
			dest = new FileOutputStream(destination);

			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[FileUtil.BUFFER];

			File dir = toBeZipped;
			String files[] = dir.list();
			for (int i = 0; i < files.length; i++)
			{
				if (new File(dir, files[i]).isDirectory())
				{
					continue;
				}
				fi = new FileInputStream(new File(dir, files[i]));
				origin = new BufferedInputStream(fi, FileUtil.BUFFER);
				// Entries use bare file names, so the archive is flat and holds only the
				// directory's direct files; subdirectories are skipped.
				ZipEntry entry = new ZipEntry(files[i]);
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, FileUtil.BUFFER)) != -1)
				{
					out.write(data, 0, count);
				}

				origin.close();

			}
			// Closing the zip stream writes the archive's central directory and closes dest as
			// well. The later close of dest in the finally block is then a no-op.
			out.close();
		}
		finally
		{
			try
			{
				if (dest != null)
				{
					dest.close();
				}
			}
			catch (Exception e)
			{
				logger.exception(methodName, e);
			}

			try
			{
				if (fi != null)
				{
					fi.close();
				}
			}
			catch (Exception e)
			{
				logger.exception(methodName, e);
			}
		}
		logger.exitMethod(methodName);
	}

	/**
	 * Returns the last lines of a file.
	 * 
	 * @param fileName File that has contents for the end
	 * @param lines number of lines to be read from the end
	 * 
	 * @return the lines read, each terminated by a new line character
	 * @throws Exception caused by file read operations
	 */
	public static String tailFile(File fileName, int lines) throws Exception
	{
		String methodName = "tailFile";
		logger.enterMethod(methodName, fileName, lines);

		ReverseFileReader reader = null;
		StringWriter sw = new StringWriter();

		try
		{
			reader = new ReverseFileReader(fileName);
			// Stops early when the file has fewer lines. A count of zero or less returns an empty
			// string.
			for (int i = 0; i < lines; i++)
			{
				String line = reader.readLine();
				if (line == null)
				{
					break;
				}
				else
				{
					sw.append(line + "\n");
				}
			}
		}
		finally
		{
			try
			{
				if (reader != null)
				{
					reader.close();
				}
			}
			catch (Exception e)
			{
				logger.exception(methodName, e);
			}
		}

		String ret = sw.toString();
		logger.exitMethod(methodName, ret);
		return ret;
	}

	/**
	 * Zips files in specified filename and stores zip file to specified file.
	 * 
	 * @param toBeZipped file to be zipped
	 * @param destination zip file to be created
	 * @throws Exception caused by IO operations involved
	 */
	public static void zipFile(File toBeZipped, File destination) throws Exception
	{
		String methodName = "zipFile";
		logger.enterMethod(methodName, toBeZipped, destination);

		FileOutputStream dest = null;
		FileInputStream fi = null;
		try
		{
			BufferedInputStream origin = null;
			dest = new FileOutputStream(destination);

			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[FileUtil.BUFFER];

			fi = new FileInputStream(toBeZipped);
			origin = new BufferedInputStream(fi, FileUtil.BUFFER);
			ZipEntry entry = new ZipEntry(toBeZipped.getName());
			out.putNextEntry(entry);

			int count;
			while ((count = origin.read(data, 0, FileUtil.BUFFER)) != -1)
			{
				out.write(data, 0, count);
			}

			origin.close();

			out.close();
		}
		finally
		{
			try
			{
				if (dest != null)
				{
					dest.close();
				}
			}
			catch (Exception e)
			{
				logger.exception(methodName, e);
			}

			try
			{
				if (fi != null)
				{
					fi.close();
				}
			}
			catch (Exception e)
			{
				logger.exception(methodName, e);
			}
		}
		logger.exitMethod(methodName);
	}

	/**
	 * Opens supplied zip file, and extracts its first entry to the specified destination file
	 * 
	 * @param toBeUnzipped zip file that needs to be unzipped
	 * @param destination file that the first zip entry is extracted to
	 * @throws Exception caused by IO operations involved
	 */
	public static void unzipFile(File toBeUnzipped, File destination) throws Exception
	{
		String methodName = "unzipFile";
		logger.enterMethod(methodName, toBeUnzipped, destination);

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{

			BufferedOutputStream dest = null;
			fis = new FileInputStream(toBeUnzipped);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;
			// Only the first entry is extracted, and its stored name is ignored in favour of
			// destination. An archive with no entries creates no file.
			if ((entry = zis.getNextEntry()) != null)
			{
				int count;
				byte data[] = new byte[FileUtil.BUFFER];
				// write the entry to the disk
				fos = new FileOutputStream(destination);
				dest = new BufferedOutputStream(fos, FileUtil.BUFFER);
				while ((count = zis.read(data, 0, FileUtil.BUFFER)) != -1)
				{
					dest.write(data, 0, count);
				}
				dest.flush();
				dest.close();
			}
			zis.close();
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (Exception e)
			{
				logger.exception(methodName, e);
			}

			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (Exception e)
			{
				logger.exception(methodName, e);
			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Deletes files older then n hours. Helper method for cleanup of temporary folders that might have entries left on shutdown.
	 * 
	 * @param folder folder in interest for changes
	 * @param hours number of hours by which it will check for updates
	 */
	public static void deleteFilesOlderThanNHours(File folder, int hours)
	{
		String methodName = "deleteFilesOlderThanNHours";
		logger.enterMethod(methodName, folder, hours);
		if (folder.exists())
		{
			File[] listFiles = folder.listFiles();
			// The 60L forces long arithmetic, so large hour counts cannot overflow int, e.g. 24
			// hours gives 86,400,000 ms. Zero hours purges everything modified before now.
			long purgeTime = System.currentTimeMillis() - (hours * 60L * 60 * 1000);
			// Only direct children are checked. A subdirectory is removed only if it is already
			// empty, and failures are logged, not thrown.
			for (File listFile : listFiles)
			{
				if (listFile.lastModified() < purgeTime)
				{
					if (!listFile.delete())
					{
						logger.warn(methodName, "Unable to delete file: " + listFile);
					}
				}
			}
		}
		else
		{
			logger.warn(methodName, "Directory doesn't exists");
		}
		logger.exitMethod(methodName);
	}

	// private method first converts string to lowercase, then trims it to size
	private static String shortenPrefix(String namePrefix)
	{
		String methodName = "shortenPrefix";
		logger.enterMethod(methodName, namePrefix);

		namePrefix = namePrefix.toLowerCase().trim();
		if (namePrefix.length() >= FileUtil.PREFIX_LENGTH)
		{
			namePrefix = namePrefix.substring(0, FileUtil.PREFIX_LENGTH);
		}

		logger.exitMethod(methodName, namePrefix);

		return namePrefix;
	}

	/**
	 * Converts supplied csv file to xls file
	 * 
	 * @param filePath absolute path of file to be converted
	 * @return converted file path
	 */
	public static String convertCsvToXls(String filePath)
	{
		String methodName = "convertCsvToXls";
		logger.enterMethod(methodName, filePath);
		// Every ".csv" in the path is replaced, directory names included. The path is returned
		// even when conversion fails, because exceptions are only logged.
		String xlsFilePath = filePath.replace(".csv", ".xls");
		FileOutputStream fos = null;
		CSVReader csvReader = null;
		try
		{
			fos = new FileOutputStream(xlsFilePath);

			csvReader = new CSVReader(new FileReader(filePath));

			HSSFWorkbook aWorkBook = new HSSFWorkbook();
			HSSFSheet sheet1 = aWorkBook.createSheet("sheet1");

			String[] nextLine;
			int aRowNo = 0;
			while ((nextLine = csvReader.readNext()) != null)
			{
				HSSFRow aRow = sheet1.createRow(aRowNo);

				// create the row
				for (int k = 0; k < nextLine.length; k++)
				{
					String value = nextLine[k];

					// Transforming number data
					if (FileUtil.isNumeric(value))
					{
						// Numeric text becomes a double cell, so formatting is lost, e.g. "007" is
						// stored as 7 and "1.50" as 1.5.
						HSSFCell aCell = aRow.createCell(k, HSSFCell.CELL_TYPE_NUMERIC);
						aCell.setCellValue(Double.parseDouble(value));
						aCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
					}
					else
					{
						HSSFCell aCell;
						aCell = aRow.createCell(k);
						aCell.setCellValue(value);
					}
				}
				aRowNo++;
			}

			aWorkBook.write(fos);
			fos.close();

			csvReader.close();

		}
		catch (Exception e)
		{
			logger.exception(methodName, e);
		}
		finally
		{
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(csvReader);
		}
		logger.exitMethod(methodName, xlsFilePath);
		return xlsFilePath;
	}

	protected static boolean isNumeric(String str)
	{
		// Accepts "7", "-12.5"; rejects "+3", ".5", "1e5" and "1,000", which stay text cells.
		return str.matches("-?\\d+(\\.\\d+)?"); // match a number with optional '-' and decimal.
	}

	/**
	 * Converts supplied csv file to DBF file
	 * 
	 * @param filePath absolute path of the csv file
	 * @return path of dbf file
	 */
	public static String convertCsvToDbf(String filePath)
	{
		String methodName = "convertCsvToDbf";
		logger.enterMethod(methodName, filePath);
		// As with the xls conversion, every ".csv" is replaced and failures are only logged, with
		// the path still returned.
		String dbfFilePath = filePath.replace(".csv", ".dbf");
		CSVReader csvReader = null;
		DBF aDB = null;
		try
		{
			csvReader = new CSVReader(new FileReader(filePath));
			String[] nextLine;
			int aRowNo = 0;
			aDB = new DBF(dbfFilePath, true);
			if ((nextLine = csvReader.readNext()) != null)
			{
				// create the table structure based on the first row
				for (String aField : nextLine)
				{
					// The header row defines the table. Braces are stripped, names are shortened
					// with a limit of 8, and every column becomes a 50-character text field.
					CharField cf = new CharField(StringUtil.shortenString(aField.replace("{", "").replace("}", ""), 8), 50);
					aDB.addField(cf);
				}

				// create the data-records
				while ((nextLine = csvReader.readNext()) != null)
				{
					for (int k = 0; k < nextLine.length; k++)
					{
						String value = nextLine[k];
						// Values are shortened to the same 50 used as the field length, so each
						// fits its column.
						value = StringUtil.shortenString(value.toString(), 50);
						aDB.getField(k + 1).put(value); // csv indexed from 0 and dbf indexed from 1
					}
					aDB.write();
					aRowNo++;
				}
			}

			aDB.close();
			aDB = null;
			csvReader.close();
		}
		catch (Exception e)
		{
			logger.exception(methodName, e);
		}
		finally
		{
			try
			{
				if (aDB != null)
				{
					aDB.close();
				}
			}
			catch (Exception e)
			{
				logger.exception(methodName, e);
			}

			IOUtils.closeQuietly(csvReader);
		}
		logger.exitMethod(methodName, dbfFilePath);
		return dbfFilePath;
	}
}
