/*
 * Wraps a servlet response so that everything the servlet writes passes through one gzip stream to
 * the real output. That stream is created on the first getOutputStream or getWriter call, and the
 * Content-Encoding and Vary headers are added at the same time, so a response that writes nothing
 * gets neither. As the servlet API requires, only one of the stream or the writer may be used. The
 * caller must call finishResponse after the servlet has run so that the gzip trailer is written;
 * flushBuffer only flushes.
 */
package com.obtano.gazelle.server.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Gzips the body of the wrapped response; finishResponse ends the gzip stream.
 */
public class GZIPResponseWrapper extends HttpServletResponseWrapper
{
	/**
	 * Null until the first body output is requested; from then on it is the single compressor for
	 * the response.
	 */
	private GZIPServletOutputStream stream = null;
	private PrintWriter writer = null;

	public GZIPResponseWrapper(HttpServletResponse response)
	{
		super(response);
	}

	private GZIPServletOutputStream getGZIPStream() throws IOException
	{
		if (stream == null)
		{
			// The headers are added before the real output stream is fetched, and so before any
			// body byte can commit the response.
			HttpServletResponse response = (HttpServletResponse) getResponse();
			response.addHeader("Content-Encoding", "gzip");
			response.addHeader("Vary", "Accept-Encoding");
			stream = new GZIPServletOutputStream(response.getOutputStream());
		}
		return stream;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException
	{
		if (writer != null)
			throw new IllegalStateException("getWriter() has already been called");
		return getGZIPStream();
	}

	@Override
	public PrintWriter getWriter() throws IOException
	{
		if (writer == null)
		{
			if (stream != null)
				throw new IllegalStateException("getOutputStream() has already been called");
			// The writer encodes characters with the wrapped response's character encoding, then
			// passes the bytes into the gzip stream.
			writer = new PrintWriter(new OutputStreamWriter(getGZIPStream(), getCharacterEncoding()));
		}
		return writer;
	}

	// the compressed length differs from the one the servlet sets
	@Override
	public void setContentLength(int length)
	{}

	/**
	 * The writer is flushed first so that its buffered characters reach the gzip stream.
	 */
	@Override
	public void flushBuffer() throws IOException
	{
		if (writer != null)
			writer.flush();
		else if (stream != null)
			stream.flush();
	}

	/**
	 * Closing the writer also closes the gzip stream beneath it, which writes the trailer and
	 * closes the real output. If nothing was ever written, nothing is closed.
	 */
	public void finishResponse() throws IOException
	{
		if (writer != null)
			writer.close();
		else if (stream != null)
			stream.close();
	}

	/**
	 * Adapts GZIPOutputStream to ServletOutputStream by forwarding write, flush and close. Because
	 * it is built without sync flush, flush sends on only the bytes already compressed.
	 */
	private static class GZIPServletOutputStream extends ServletOutputStream
	{
		private final GZIPOutputStream gzip;

		GZIPServletOutputStream(ServletOutputStream output) throws IOException
		{
			gzip = new GZIPOutputStream(output);
		}

		@Override
		public void write(int b) throws IOException
		{
			gzip.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			gzip.write(b, off, len);
		}

		@Override
		public void flush() throws IOException
		{
			gzip.flush();
		}

		@Override
		public void close() throws IOException
		{
			gzip.close();
		}
	}
}
