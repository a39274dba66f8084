package com.solbevex.camera;

/**
 * One camera of the portal account (getCamList). No field is read yet.
 */
public class CameraBean {
}
