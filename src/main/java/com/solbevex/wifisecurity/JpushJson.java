/*
 * Holds a camera id and a time as package-private string fields.
 */
package com.solbevex.wifisecurity;

class JpushJson
{
	String cameraid;
	String time;
}
