/*
 * Plain holder of the frame size, the frames shown and the audio and video byte counts received.
 */
package com.solbevex.camlib;

/**
 * Stream statistics, sent as message 101.
 */
public class CamStatistic {
	public int video_width;
	public int video_height;
	public int video_frames_show;
	public long video_bytes_recved;
	public long audio_samples_recved;
	public long audio_bytes_recved;
}
