/*
 * Handles an export request by turning a read query's results into a downloadable file in the
 * tenant's temporary directory and returning that file's URL. It refuses lite entitlements and
 * non-HQ contexts, then asks for access to the query and forces an ID tie-break into the sort. It
 * clamps the requested row range and pages through ReadHandler in batches on one Hibernate
 * session, writing a header and one CSV row per entity. The CSV may then be converted to XLS or
 * DBF and may be zipped, and an event is posted only once the file is ready.
 */
package com.obtano.gazelle.server.actionhandler;

import au.com.bytecode.opencsv.CSVWriter;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.shared.util.StringUtil;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.server.util.FileUtil;
import com.obtano.gazelle.shared.action.Export;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.IndividualSortCriteria;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.entity.base.GazelleEntity;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ExportResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class ExportHandler extends GazelleActionHandler<Export, ExportResponse> {

	/**
	 * Rows fetched per ReadHandler call; the first batch and every later batch are sized from
	 * this.
	 */
	private static final int MAX_BATCH_SIZE = 500;
	private static final int MAX_EXPORT_SIZE_NONRECURSE = 10000;
	private static final int MAX_EXPORT_SIZE_RECURSE = 10000;
	/**
	 * Ceiling for the requested recursion depth; deeper requests are lowered to it rather than
	 * rejected.
	 */
	private static final int MAX_RECURSE_SIZE = 3;
	/**
	 * Column keys (matched ignoring case) whose cell text getCSVLine passes through ItemUtil to
	 * simplify it.
	 */
	public static final String ITEMATTRIBUTES_COLUMN = "itemAttributes";
	public static final String VARIATIONATTRIBUTES_COLUMN = "variationAttributes";
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(ExportHandler.class);

	@Override
	public ExportResponse execute(Export action, GazelleContext gazelleContext)
			throws GazelleException {
		String methodName = "execute";
		logger.enterMethod(methodName, action, gazelleContext);
		// Lite entitlements are refused outright, with the partner "visit website" text appended
		// to the message.
		if (EntitlementManager.getInstance(gazelleContext.getTenant())
				.getGazelleEntitlement().isLite()) {
			throw new GazelleException(GazelleMessages.getInstance()
					.getActionHandlerMessage(gazelleContext,
							"entitlementDoesNotEntitleToDisplay")
					+ "<br />"
					+ StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(
							gazelleContext,
							"pleaseVisitWebsite"), gazelleContext));
		}
		if (!gazelleContext.isHQ()) {
			throw new GazelleException(
					GazelleMessages
							.getInstance()
							.getActionHandlerMessage(
									gazelleContext,
									"functionOnlyAccessibleThroughHq"));
		}
		String returnedUrl = "";
		try {
			Read read = action.getRead();

			String query = read.getQuery().name();
			// check that the user may export this query
			AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(
					gazelleContext, 19,
					query, null);

			// Appending ID ascending as the last sort key gives a total order, so offset-based
			// batches neither repeat nor skip rows that tie on the caller's sort keys.
			if (read.getSortCriteria() == null) {
				read.setSortCriteria(new SortCriteria(Read.Field.ID,
						SortCriteria.Direction.ASCENDING));
			} else {
				read.getSortCriteria().getCriteria()
						.add(
								new IndividualSortCriteria(Read.Field.ID,
										SortCriteria.Direction.ASCENDING));
			}
			int recurseDepth = action.getRecurseDepth();
			int start = action.getStart();
			int end = action.getEnd();
			boolean zip = action.isZip();
			if (recurseDepth < 0) {
				throw new GazelleException(
						GazelleMessages
								.getInstance()
								.getActionHandlerMessage(gazelleContext,
										"invalidRecurseDepth"));
			}
			// Only a negative end is rejected; start is not checked here.
			if (end < 0) {
				throw new GazelleException(GazelleMessages.getInstance()
						.getActionHandlerMessage(gazelleContext,
								"invalidRange"));
			}
			logger.debug(methodName, "(" + gazelleContext.getUserName() + ") "
					+ query);

			// Example: a requested depth of 5 becomes 3.
			if (recurseDepth > MAX_RECURSE_SIZE) {
				recurseDepth = MAX_RECURSE_SIZE;
			}
			int maxExportSize = MAX_EXPORT_SIZE_NONRECURSE;
			if (recurseDepth > 1) {
				maxExportSize = MAX_EXPORT_SIZE_RECURSE;
			}
			// Example: start 100, end 20000 gives end 10100. An end of 0 skips this cap, and the
			// row total later bounds the export instead.
			if (end - start > maxExportSize) {
				end = start + maxExportSize;
			}
			// All three outputs are first written as CSV; XLS and DBF are derived from that file
			// afterwards.
			switch (action.getExportOutput()) {
			case csv:
			case xls:
			case dbf:
				String fileName = FileUtil.generateUniqueFileName(query, "csv");
				String filePath = SettingsManager.getInstance(
						gazelleContext.getTenant()).getTemporaryDirectory()
						+ "/" + fileName;
				File outputFile = new File(filePath);
				returnedUrl = SettingsManager.getInstance(
						gazelleContext.getTenant())
						.getTemporaryDirectoryURL()
						+ "/" + fileName;
				Session dbSession = null;
				Transaction tx = null;
				CSVWriter csvWriter = null;
				try {
					dbSession = HibernateContext.getSessionFactory(
							gazelleContext.getTenant()).openSession();
					tx = dbSession.beginTransaction();
					csvWriter = new CSVWriter(new FileWriter(outputFile));
					read.setFirstResult(start);
					// Example: start 0, end 120 reads 120 rows; end 0 or a span of 500 or more
					// reads a full batch of 500.
					if (end > 0 && end - start < MAX_BATCH_SIZE) {
						read.setMaxResults(end - start);
					} else {
						read.setMaxResults(MAX_BATCH_SIZE);
					}
					ReadHandler handler = new ReadHandler();
					ReadResponse response = handler.execute(read,
							gazelleContext, dbSession);
					ArrayList<GazelleEntity> entities = (ArrayList<GazelleEntity>) response
							.getData();
					// An empty first batch aborts the export; the failure goes through the
					// rollback path below.
					if (entities.isEmpty()) {
						throw new GazelleException(
								GazelleMessages
										.getInstance()
										.getActionHandlerMessage(
												gazelleContext,
												"noEntriesToBeExported"));
					}
					// get header
					ArrayList<String> keys = null;
					if (action.getAttributes() != null
							&& !action.getAttributes().isEmpty()) {
						// The type of the first attribute decides how every attribute is read, and
						// all of them are cast to Read.Field on this path.
						if (action.getAttributes().get(0) instanceof Read.Field) {
							keys = new ArrayList<String>();
							String mainEntity = null;
							for (Object attribute : action.getAttributes()) {
								Read.Field field = (Read.Field) attribute;
								// Mapped names look like "entity.property". The first mapped name
								// sets the main entity, and its fields keep only the property.
								// Other entities become "tbl" plus the capitalised entity name.
								// Example: with main entity item, "item.name" gives "name" and
								// "vendor.code" gives "tblVendor.code". Fields with no mapping are
								// dropped.
								String realAttribute = ReadHandler.FieldNameMapping
										.getInstance().getFieldName(field);
								if (realAttribute != null) {
									String[] splitted = realAttribute
											.split("\\.");
									if (mainEntity == null) {
										mainEntity = splitted[0];
										if (splitted.length > 1) {
											keys.add(splitted[1]);
										}
									} else {
										if (mainEntity
												.equalsIgnoreCase(splitted[0])) {
											if (splitted.length > 1) {
												keys.add(splitted[1]);
											}
										} else {
											splitted[0] = "tbl"
													+ Character
															.toUpperCase(splitted[0]
																	.charAt(0))
													+ splitted[0].substring(1);
											String concatenated = "";
											for (int i = 0; i < splitted.length; i++) {
												String part = splitted[i];
												concatenated += part;
												if (i < splitted.length - 1) {
													concatenated += ".";
												}
											}
											keys.add(concatenated);
										}
									}
								}
							}
						} else {
							// Any other attribute list is used as the column keys as given.
							keys = action.getAttributes();
						}
						if (keys == null) {
							keys = getCSVHeader(entities.get(0), recurseDepth);
						}
						String[] headerArray = new String[keys.size()];
						keys.toArray(headerArray);
						// headerArray is a separate copy, so processHeader only changes the
						// displayed header while keys keeps the raw names used for lookup in
						// getCSVLine.
						processHeader(headerArray);
						csvWriter.writeNext(headerArray);
					} else {
						if (!entities.isEmpty()) {
							keys = getCSVHeader(entities.get(0), recurseDepth);
							String[] headerArray = new String[keys.size()];
							keys.toArray(headerArray);
							processHeader(headerArray);
							csvWriter.writeNext(headerArray);
						}
					}
					// A list parameter picks rows by equals(); rows of the first batch are written
					// in the list's order, and later batches keep only listed rows in query order.
					if (action.getParameter() != null
							&& action.getParameter() instanceof ArrayList) {
						for (GazelleEntity ge : (ArrayList<GazelleEntity>) action
								.getParameter()) {
							// Each list entry is looked up separately, so a duplicate entry writes
							// the same row twice, and listed entities outside this first batch
							// write nothing here.
							int index = entities.indexOf(ge);
							if (index >= 0) {
								ArrayList<String> line = getCSVLine(entities
										.get(index), recurseDepth, keys);
								String[] lineArray = new String[line.size()];
								line.toArray(lineArray);
								csvWriter.writeNext(lineArray);
							}
						}
					} else {
						for (GazelleEntity entity : entities) {
							ArrayList<String> line = getCSVLine(entity,
									recurseDepth, keys);
							String[] lineArray = new String[line.size()];
							line.toArray(lineArray);
							csvWriter.writeNext(lineArray);
						}
					}
					// totalRows becomes the exclusive upper row bound: the query's full count, or
					// end when end is positive and smaller.
					int totalRows = response.getTotalRow();
					if (end > 0 && end < totalRows) {
						totalRows = end;
					}
					// startRow advances inside the body. Example: start 0, end 0, total 1200 reads
					// rows 500–999, then a final 200 rows from 1000, then stops at 1200.
					for (int startRow = start + MAX_BATCH_SIZE; startRow < totalRows;) {

						read.setFirstResult(startRow);
						int remaining = totalRows - startRow;
						if (remaining < MAX_BATCH_SIZE) {
							read.setMaxResults(remaining);
							startRow += remaining;
						} else {
							read.setMaxResults(MAX_BATCH_SIZE);
							startRow += MAX_BATCH_SIZE;
						}
						response = handler.execute(read, gazelleContext,
								dbSession);
						entities = (ArrayList<GazelleEntity>) response
								.getData();
						for (GazelleEntity entity : entities) {
							// The filter uses equals() through contains(), scanning the whole list
							// once for each row.
							if (action.getParameter() instanceof ArrayList
									&& !((ArrayList<GazelleEntity>) action
											.getParameter()).contains(entity)) {
								continue;
							}
							ArrayList<String> line = getCSVLine(entity,
									recurseDepth, keys);
							String[] lineArray = new String[line.size()];
							line.toArray(lineArray);
							csvWriter.writeNext(lineArray);
						}

					}
					// Closing flushes the CSV before any conversion reads it. Nulling the writer
					// stops the finally block from closing it a second time.
					csvWriter.close();
					csvWriter = null;
					// Only ".csv" in the name is swapped, and the path, File and URL are rebuilt
					// from the new name, so the zip step and the response refer to the converted
					// file.
					if (action.getExportOutput() == Export.ExportOutput.xls) {
						FileUtil.convertCsvToXls(filePath);
						fileName = fileName.replace(".csv", ".xls");
						filePath = SettingsManager.getInstance(
								gazelleContext.getTenant())
								.getTemporaryDirectory()
								+ "/" + fileName;
						outputFile = new File(filePath);
						returnedUrl = SettingsManager.getInstance(
								gazelleContext.getTenant())
								.getTemporaryDirectoryURL()
								+ "/"
								+ fileName;
					}
					if (action.getExportOutput() == Export.ExportOutput.dbf) {
						FileUtil.convertCsvToDbf(filePath);
						fileName = fileName.replace(".csv", ".dbf");
						filePath = SettingsManager.getInstance(
								gazelleContext.getTenant())
								.getTemporaryDirectory()
								+ "/" + fileName;
						outputFile = new File(filePath);
						returnedUrl = SettingsManager.getInstance(
								gazelleContext.getTenant())
								.getTemporaryDirectoryURL()
								+ "/"
								+ fileName;
					}
					// Zips whichever file is current (CSV, XLS or DBF), deletes that unzipped
					// file, and points the URL at the zip.
					if (zip) {

						String zippedFileName = FileUtil.generateUniqueFileName(
								query, "zip");
						String zippedFilePath = SettingsManager.getInstance(
								gazelleContext.getTenant())
								.getTemporaryDirectory()
								+ "/" + zippedFileName;

						File zippedOutputFile = new File(zippedFilePath);
						FileUtil.zipFile(outputFile, zippedOutputFile);
						outputFile.delete();
						returnedUrl = SettingsManager.getInstance(
								gazelleContext.getTenant())
								.getTemporaryDirectoryURL()
								+ "/" + zippedFileName;
					}

				} catch (Exception e) {
					// A failing rollback is only logged so that it cannot replace the exception
					// that caused it.
					try {
						if (tx != null) {
							tx.rollback();
						}
					} catch (Exception ex) {
						logger.exception("execute", ex);
					}

					// GazelleExceptions pass through unchanged; anything else is wrapped so
					// callers see a single exception type.
					if (e instanceof GazelleException) {
						throw (GazelleException) e;
					} else {
						throw new GazelleException(e);
					}
				} finally {
					// Session and writer are closed in separate try blocks so a failure closing
					// one still lets the other close. The writer is non-null here only when an
					// error came before its normal close.
					try {
						if (dbSession != null) {
							dbSession.close();
						}
					} catch (Exception e) {
						logger.exception("execute", e);
					}
					try {
						if (csvWriter != null) {
							csvWriter.close();
						}
					} catch (Exception e) {
						logger.exception("execute", e);
					}
				}

				break;
			// Any output other than csv, xls or dbf is rejected before a file is created.
			default:
				throw new GazelleException(GazelleMessages.getInstance()
						.getActionHandlerMessage(gazelleContext,
								"unsupportedExportOutput"));
			}
			logger.debug(methodName, "ReturnedUrl : " + returnedUrl);
			ExportResponse exportResponse = new ExportResponse(returnedUrl);
			// The event is posted only after the file has been produced, since every earlier
			// failure throws first.
			EventManager.getInstance(gazelleContext.getTenant()).postEvent(
					gazelleContext, 19,
					query, "");
			logger.exitMethod(methodName, exportResponse);

			return exportResponse;
		} catch (Exception e) {
			// Same pass-through or wrap rule as the inner handler, covering the checks and steps
			// outside the file block.
			if (e instanceof GazelleException) {
				throw (GazelleException) e;
			} else {
				throw new GazelleException(e);
			}
		}
	}

	/**
	 * Columns are the keys of the first entity's recursive attribute map, sorted alphabetically so
	 * the column order does not depend on the map's iteration order. Later rows are read by these
	 * keys, so attributes that only other entities have are not exported.
	 */
	protected ArrayList<String> getCSVHeader(GazelleEntity entity,
			int recurseDepth) {
		String methodName = "getCSVHeader";
		logger.enterMethod(methodName, entity, recurseDepth);
		ArrayList<String> keys = new ArrayList<String>();
		Map<String, Object> attributes = CRUDHelper
				.getEntityAttributesRecursive(entity, recurseDepth);
		Iterator<String> it = attributes.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			keys.add(key);
		}
		Collections.sort(keys);
		logger.exitMethod(methodName, keys);
		return keys;
	}

	/**
	 * Builds one cell per key, in key order, from the entity's recursive attribute map, so each
	 * row lines up with the header.
	 */
	protected ArrayList<String> getCSVLine(GazelleEntity entity,
			int recurseDepth, ArrayList<String> keys) {
		String methodName = "getCSVLine";
		logger.enterMethod(methodName, entity, recurseDepth, keys);
		ArrayList<String> result = new ArrayList<String>();
		Map<String, Object> attributes = CRUDHelper
				.getEntityAttributesRecursive(entity, recurseDepth);
		for (String key : keys) {
			Object value = attributes.get(key);
			String toAdd;
			// A missing key and a null value both give an empty cell.
			if (value == null) {
				toAdd = "";
			} else {
				if (Date.class.isAssignableFrom(value.getClass())) {
					toAdd = DateUtilServer.formatDateTimeFull((Date) value);
				} else {
					toAdd = value.toString();
					// Newlines become the two characters backslash and n, which keeps each record
					// on a single physical line of the file.
					toAdd = toAdd.replace("\n", "\\n");
				}
			}
			// This runs after formatting, so empty cells of these columns are passed to ItemUtil
			// as well.
			if (key.equalsIgnoreCase(ITEMATTRIBUTES_COLUMN)
					|| key.equalsIgnoreCase(VARIATIONATTRIBUTES_COLUMN)) {
				toAdd = ItemUtil.getSimpleFromActualItemAttributeString(toAdd);
			}
			result.add(toAdd);
		}
		logger.exitMethod(methodName, result);
		return result;
	}

	/**
	 * Capitalises each dot-separated segment and wraps the result in braces, in place. Example:
	 * "tblVendor.code" becomes "{TblVendor.Code}" and "name" becomes "{Name}".
	 */
	protected void processHeader(String[] header) {
		for (int i = 0; i < header.length; i++) {
			String original = header[i];
			String[] splitted = original.split("\\.");
			String result = "";
			for (int j = 0; j < splitted.length; j++) {
				String part = splitted[j];
				result += Character.toUpperCase(part.charAt(0))
						+ part.substring(1);
				if (j < splitted.length - 1) {
					result += ".";
				}
			}
			header[i] = "{" + result + "}";
		}
	}

	/**
	 * Identifies Export as the action type this handler serves.
	 */
	@Override
	public Class<Export> getActionType() {
		return Export.class;
	}

}
