/*
 * Sets browser caching headers from the request path. When the client accepts gzip and no encoding
 * is set yet, it wraps the response so the rest of the chain writes through GZIPResponseWrapper.
 * The cache branches are tried in order and only the first match applies, so a path ending in
 * .cache.js that also contains ckeditor gets the short age.
 */
package com.obtano.gazelle.server.servlet;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CompressionFilter implements Filter
{	
	/**
	 * Ages are in milliseconds, so 3856000000 ms gives Expires of now plus that amount and a
	 * max-age of 3856000 seconds, about 44.6 days.
	 */
	private static final long CACHE_AGE_SHORT = 3856000000L;
	/**
	 * 9256000000 ms is sent as a max-age of 9256000 seconds, about 107 days.
	 */
	private static final long CACHE_AGE_MED = 9256000000L;
	/**
	 * One 365-day year is 31536000000 ms, giving a max-age of 31536000.
	 */
	private static final long CACHE_AGE = 1000L * 60 * 60 * 24 * 365;

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(CompressionFilter.class);

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
	ServletException
	{
		if (req instanceof HttpServletRequest)
		{
			HttpServletRequest request = (HttpServletRequest) req;
			HttpServletResponse response = (HttpServletResponse) res;

			String requestURI = request.getRequestURI();
			String encodingHeader = request.getHeader("accept-encoding");

			if (requestURI.endsWith(".cache.html") || requestURI.endsWith(".cache.js"))
			{
				response.setDateHeader("Expires", new Date().getTime() + CACHE_AGE_SHORT);
				response.setHeader("Cache-Control", "max-age=" + CACHE_AGE_SHORT / 1000);
			}
			else if (requestURI.contains("ISC_"))
			{
				response.setDateHeader("Expires", new Date().getTime() + CACHE_AGE_MED);
				response.setHeader("Cache-Control", "max-age=" + CACHE_AGE_MED / 1000);
			}
			else if (requestURI.endsWith("sha256.js") || requestURI.contains("ckeditor"))
			{
				response.setDateHeader("Expires", new Date().getTime() + CACHE_AGE);
				response.setHeader("Cache-Control", "max-age=" + CACHE_AGE / 1000);
			}
			else if (requestURI.endsWith(".nocache.js"))
			{
				// An Expires of 0 is the epoch, already in the past, so these scripts are never
				// treated as fresh.
				response.setDateHeader("Expires", 0L);
				response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
				response.setHeader("Pragma", "no-cache");
			}

			// indexOf matches gzip anywhere in the header, for example in "deflate, gzip".
			if (encodingHeader != null && encodingHeader.indexOf("gzip") != -1)
				if (!response.containsHeader("Content-Encoding"))
				{
					GZIPResponseWrapper wrappedResponse = new GZIPResponseWrapper(response);
					chain.doFilter(req, wrappedResponse);
					// finishResponse runs after the chain returns so the compressed output is
					// completed. The return keeps the request from going down the chain a second
					// time.
					wrappedResponse.finishResponse();
					return;
				}
			chain.doFilter(req, res);
		}
	}

	public void init(FilterConfig filterConfig)
	{}

	public void destroy()
	{}
}
