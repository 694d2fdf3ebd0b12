package com.lorlavan.exceptions;

/**
 * Custom exception thrown when the server returns corrupted data.
 * 
 */
public class CorruptedDataException extends Exception {		

	private static final long serialVersionUID = -6848139489771885475L;
	
	/**
	 * Constructs a new {@code CorruptedDataException} instance with a default message.
	 */
	public CorruptedDataException(){
		// Used when the server reply fails a consistency check and the caller has no more detail
		// to give.
		super("The server returned corrupted data");
	}
	
	/**
	 * Constructs a new {@code CorruptedDataException} instance with the current stack
	 * trace, the specified detail message.
	 * @param detailMessage the detail message for this exception.
	 */
	public CorruptedDataException(String detailMessage){
		// The message reaches the user directly, because HomeFragment shows it in a toast.
		super(detailMessage);		
	}
}
