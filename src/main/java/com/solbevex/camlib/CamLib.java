/*
 * Binds Java to the native camlib library through static native methods, so each call goes
 * straight into native code with no Java logic in between. Most methods take an int camera id
 * first, often with a channel, and return an int status whose meaning is set on the native side.
 * Operations come in start/stop, play/stop and open/close pairs.
 */
package com.solbevex.camlib;

public class CamLib {
	static {
		// Runs once, when the class is first initialised, so the first use of any method loads the
		// library; if it cannot be found, loadLibrary throws UnsatisfiedLinkError and none of
		// these methods can be called.
		System.loadLibrary("camlib");
	}
	
	/**
	 * Both Object parameters are untyped here, so any object compiles and nothing about them is
	 * checked on the Java side.
	 */
	public static native int initIpcamLib(Object psoClass,
			Object psoVideoCallback, String psVersion, String psOsVer,
			int pnCpuNum, int pnCpuSpeed);
	public static native void deinitIpcamLib();
	/**
	 * valprev and index are int arrays rather than ints, so native code can write new values into
	 * them that the caller sees afterwards; reusing the same arrays across calls carries those
	 * values from one chunk to the next.
	 */
	public static native void adpcm_encode(byte[] data, byte[] after, int[] valprev, int[] index);
	public static native void adpcm_decode(byte[] data, byte[] after, int[] valprev, int[] index);

	public static native int startSearchCam();

	public static native int stopSearchCam();

	/**
	 * The IP address travels as a single int, not as text.
	 */
	public static native int connectCamera(int pnCamId, int pnIp, int pnPort);

	public static native int disconnectCamera(int pnCamId);

	public static native int newCamera(Ipcamera ipc);

	public static native int deleteCamera(int pnCamId);

	public static native int playVideo(int pnCamId, int pnChannel);

	public static native int stopVideo(int pnCamId);

	public static native int playAudio(int pnCamId, int pnChannel);

	public static native int stopAudio(int pnCamId);
	
	public static native int startSpeak(int pnCamId, int pnChannel);
	
	public static native int stopSpeak(int pnCamId);
	
	public static native int speak(int pnCamId, byte[] paAudio);
	
	public static native int startRecord(int pnCamId, int pnChannel,
			int pnVideoSize, String psfilename);

	
	public static native int startRecord2(int pnCamId, int pnChannel, String psfilename);

	public static native int stopRecord2(int pnCamId);
	public static native int stopRecord(int pnCamId, int pnChannel);

	public static native int playRecord(int pnCamId, int pnChannel,
			int pnMode, String psfilename, int pnPos, int pnFlag);
	public static native void stopPlayRecord(int pnCamId);
	public static native int pausePlayRecord(int pnCamId);
	public static native int continuePlayRecord(int pnCamId);

	public static native byte[] HttpClientGet(String psrHeader, int nReadTo);

	public static native int setVideoPerformange(int pnCamId, int pnChannel,
			int pnLevel);

	public static native int setAudioBuffer(int pnCamId, int pnBuffMs);

	/**
	 * This and the next three calls pass a byte buffer together with a separate length argument.
	 */
	public static native int getProperties(int pnCamId, byte[] pkszId,
			int pnIdLen);
	
	public static native int getParams(int pnCamId, byte[] pkszId,
			int pnIdLen);
	
	public static native int setParams(int pnCamId, byte[] pkszId,
			int pnIdLen);
	
	public static native int monitorStatus(int pnCamId, byte[] pkszId,
			int pnIdLen);
	
	
	public static native int openSerial(int snum);
	public static native int closeSerial(int snum);
	/**
	 * 读取串口数据
	 * @param snum
	 * @return
	 */
	public static native int serialReadData(int snum);
	/**
	 * 写串口数据
	 * @param snum 串口号
	 * @param data 写的数据
	 * @param len 长度
	 * @return
	 */
	public static native int serialWriteData(int snum,byte[] data,int len);	
	/*
	 * 提交wifi设置
	 */
	public static native int setCamNet(String nip, String mask,String gateway,byte dns_type,byte wifi_en,String ssid,
			int wifi_auth,String hdaddr,String httpport,String user,String pwd,int dns_id);
	
	/**
	 * The address is passed twice, as the string psIp and as the int ip.
	 */
	public static native int setCamLan(int cameraId, int mode, String psIp, int ip);
	
	
	public static native int ptzControl(int cameraId,int cmd,int speed);
	
	
	public static native int alterResolution(int cameraId, int resolution, int quality);
	
}
