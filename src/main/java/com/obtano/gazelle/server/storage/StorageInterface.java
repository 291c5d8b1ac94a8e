package com.obtano.gazelle.server.storage;

import com.obtano.gazelle.shared.exception.GazelleException;

/**
 * The interface for handling a storage mechanism
 */
public interface StorageInterface {
	/**
	 * Store a file in the public location
	 * 
	 * @param filePath				location of the file to store
	 * @param storedFileName		location of the file as it is within the table
	 * @param previousFileName		location of the file within this table from the previous store
	 * @return URL for the current file
	 * @throws GazelleException if there is a problem with the storage
	 */
	public String publicStore(String filePath, String storedFileName, String previousFileName) throws GazelleException;

	/**
	 * Store a file in the private location
	 * 
	 * @param filePath				location of the file to store
	 * @param storedFileName		location of the file as it is within the table
	 * @param previousFileName		location of the file within this table from the previous store
	 * @throws GazelleException if there is a problem with the storage
	 */
	public void privateStore(String filePath, String storedFileName, String previousFileName) throws GazelleException;
}
