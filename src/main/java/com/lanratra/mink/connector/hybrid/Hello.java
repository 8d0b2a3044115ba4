/*
 * Prints the message to standard output and returns "hello " followed by it.
 */
package com.lanratra.mink.connector.hybrid;

public class Hello {
	
	public String say(String msg) {
		System.out.println("method [say(String msg)] operated. msg : " + msg);
		return "hello " + msg;
	}
}
