package com.solbevex.camlib;

/**
 * Answer of get_params.cgi. No field is read yet.
 */
public class CamParaments {
}
