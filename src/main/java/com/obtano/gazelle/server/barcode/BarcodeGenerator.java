/*
 * Writes a barcode image for a string to a file, choosing the symbology from the tenant's
 * behaviour setting. generateBarcode trims the setting, matches it case-insensitively and hands
 * off to one private writer per type, falling back to Code 128 with a warning for unknown values.
 * Code 128, Code 39 and QR use ZXing to encode a bit matrix of the requested width and height and
 * stream it as PNG. Data Matrix uses Barcode4J with a fixed module size and resolution, and its
 * width and height arguments go unused.
 */
package com.obtano.gazelle.server.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.krysalis.barcode4j.impl.datamatrix.DataMatrixBean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.tools.UnitConv;

public class BarcodeGenerator {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(BarcodeGenerator.class);

	// Instance
	private static BarcodeGenerator INSTANCE = null;

	// Default Width, Height
	public static final int DEFAULT_WIDTH = 250;
	/**
	 * Default size values, 250 by 125, a 2:1 width to height ratio.
	 */
	public static final int DEFAULT_HEIGHT = 125;

	/**
	 * Default Constructor
	 */
	private BarcodeGenerator() {
	}

	/**
	 * Method to get Instance
	 * @return
	 */
	public static BarcodeGenerator getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BarcodeGenerator();
		}
		return INSTANCE;
	}

	/**
	 * Method to generate barcode
	 * @param barcode
	 * @param outputFile
	 * @param width
	 * @param height
	 * @throws Exception 
	 */
	public void generateBarcode(String barcode, File outputFile, GazelleContext gazelleContext, int width, int height) throws Exception {
		String methodName = "generateBarcode";
		logger.enterMethod(methodName, barcode, outputFile);

		// Trimming lets a value such as " QR " match, and case is ignored, so "qr" also picks the
		// QR writer.
		String barcodeType = SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourBarcodeType().trim();
		logger.debug(methodName, "Barcode Type from Settings : " + barcodeType);

		if (barcodeType.equalsIgnoreCase("CODE128")) {

			// CODE128
			generateCode128Barcode(barcode, outputFile, width, height);

		} else if (barcodeType.equalsIgnoreCase("CODE39")) {

			// CODE39
			generateCode39Barcode(barcode, outputFile, width, height);

		} else if (barcodeType.equalsIgnoreCase("QR")) {

			// QR
			generateQRBarcode(barcode, outputFile, width, height);

		} else if (barcodeType.equalsIgnoreCase("DATAMATRIX")) {

			// DataMatrix
			generateDataMatrixBarcode(barcode, outputFile, width, height);

		} else {
			// Any value outside the four names, including an empty one, logs a localised warning
			// and still yields a Code 128 image instead of an error.
			logger.warn(methodName, GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "barcodeTypeInvalidDefaultToCode128"));

			// Code128 default
			generateCode128Barcode(barcode, outputFile, width, height);

		}

		logger.exitMethod(methodName);
	}

	/**
	 * Generate QR Barcode
	 * @param barcode
	 * @param outputFile
	 * @param width
	 * @param height
	 * @throws Exception 
	 */
	private void generateQRBarcode(String barcode, File outputFile, int width, int height) throws Exception {
		String methodName = "generateQRBarcode";
		logger.enterMethod(methodName, barcode, outputFile);

		// The stream opens before encoding, so the file is created or truncated even if encoding
		// fails; finally closes it either way.
		OutputStream out = new FileOutputStream(outputFile);
		try {
			QRCodeWriter qwriter = new QRCodeWriter();
			// Encodes to a matrix sized in pixels to the requested width and height; null passes
			// no hints, so ZXing defaults apply.
			BitMatrix bitMatrix = qwriter.encode(barcode, BarcodeFormat.QR_CODE, width, height, null);
			MatrixToImageWriter.writeToStream(bitMatrix, "png", out);
		} finally {
			out.close();
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Generate Code39 Barcode
	 * @param barcode
	 * @param outputFile
	 * @param width
	 * @param height
	 * @throws Exception 
	 */
	private void generateCode39Barcode(String barcode, File outputFile, int width, int height) throws Exception {
		String methodName = "generateCode39Barcode";
		logger.enterMethod(methodName, barcode, outputFile);

		OutputStream out = new FileOutputStream(outputFile);
		try {
			Code39Writer writer = new Code39Writer();
			// Code 39 accepts a smaller character set than Code 128; text outside it makes encode
			// throw, and the exception propagates after the stream is closed.
			BitMatrix bitMatrix = writer.encode(barcode, BarcodeFormat.CODE_39, width, height, null);
			MatrixToImageWriter.writeToStream(bitMatrix, "png", out);
		} finally {
			out.close();
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Generate Code128 Barcode
	 * @param barcode
	 * @param outputFile
	 * @param width
	 * @param height
	 * @throws Exception 
	 */
	private void generateCode128Barcode(String barcode, File outputFile, int width, int height) throws Exception {
		String methodName = "generateCode128Barcode";
		logger.enterMethod(methodName, barcode, outputFile);

		OutputStream out = new FileOutputStream(outputFile);
		try {
			Code128Writer writer = new Code128Writer();
			// Same encode-then-write pattern as the other ZXing writers; the fallback branch also
			// lands here.
			BitMatrix bitMatrix = writer.encode(barcode, BarcodeFormat.CODE_128, width, height, null);
			MatrixToImageWriter.writeToStream(bitMatrix, "png", out);
		} finally {
			out.close();
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Generate Data Matrix Barcode
	 * @param barcode
	 * @param outputFile
	 * @param width
	 * @param height
	 * @throws Exception 
	 */
	private void generateDataMatrixBarcode(String barcode, File outputFile, int width, int height) throws Exception {
		String methodName = "generateDataMatrixBarcode";
		logger.enterMethod(methodName, barcode, outputFile);

		DataMatrixBean bean = new DataMatrixBean();

		// With the 0.06 inch module below, 0.06 times 300 gives 18 pixels per module.
		final int dpi = 300;

		// Barcode4J takes module width in millimetres, so 0.06 inches becomes 1.524 mm.
		bean.setModuleWidth(UnitConv.in2mm(0.06f));
		// No quiet zone is added, so the image holds just the symbol.
		bean.doQuietZone(false);

		OutputStream out = new FileOutputStream(outputFile);
		try {

			// Set up the canvas provider for grayscale PNG output
			BitmapCanvasProvider canvas = new BitmapCanvasProvider(out, "image/x-png", dpi, BufferedImage.TYPE_BYTE_GRAY, true, 0);

			// Generate the barcode
			bean.generateBarcode(canvas, barcode);

			// Signal end of generation
			canvas.finish();

		} finally {
			// finish has already written the image by this point; finally still closes the file
			// when generation throws.
			out.close();
		}

		logger.exitMethod(methodName);
	}
}
