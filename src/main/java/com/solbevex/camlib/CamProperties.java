package com.solbevex.camlib;

/**
 * Answer of get_properties.cgi. No field is read yet.
 */
public class CamProperties {
}
