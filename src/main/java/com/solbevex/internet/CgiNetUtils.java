/*
 * Talks HTTP GET to two kinds of endpoint: the CGI pages a camera serves at host:port,
 * authenticated by user and pwd query parameters, and a central web API chosen by act= and
 * authorised by a session id sid. Each method builds its URL by concatenation, fetches it through
 * getHtml (or opens a connection itself for images) and maps the UTF-8 body with Gson into a bean.
 * getHtml turns any non-200 status or IOException into null, and the list methods turn a null
 * parse into an empty list. Every request blocks the calling thread, so on Android it must run off
 * the main thread. URLs are passed through hideSecrets before being logged.
 */
package com.solbevex.internet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.solbevex.camera.CameraBean;
import com.solbevex.camlib.CamParaments;
import com.solbevex.camlib.CamProperties;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.jsonbean.GetAlarmLogsResult;
import com.solbevex.jsonbean.GetAlarmStateResult;
import com.solbevex.jsonbean.GetApkNewVersionResult;
import com.solbevex.jsonbean.GetCamListResult;
import com.solbevex.jsonbean.GetCamSearchedWifi;
import com.solbevex.jsonbean.GetLogDetailResult;
import com.solbevex.jsonbean.GetTFFileResult;
import com.solbevex.jsonbean.GetTFImage;
import com.solbevex.jsonbean.ServerAlarmStateInfo;
import com.solbevex.jsonbean.ServerLogsDetail;
import com.solbevex.jsonbean.ServerLogsInfo;
import com.solbevex.jsonbean.TFFileBean;
import com.solbevex.log.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * 网络请求，返回数据在相关的Javabean中
 * 
 * 
 */
public class CgiNetUtils {
	/**
	 * Public and non-final, so any caller can change these prefixes at runtime and every later
	 * request picks up the new value.
	 */
	public static String HTTP_HEAD = "http://";
	public static String CGI_HEAD = "https://www.portal.example/webapp/api/client.php?";
	public static String CGI_VERSION_UPDATE_HEAD = "http://update.example/api.php?type=6&version=";
	public static String CGI_VERIFY_HEAD="https://www.portal.example/webapp/api/verifycode.php?sid=";
	public static String CGI_PIC_HEAD="https://www.portal.example/webapp/api/show.php?authcode=";

	// 日志中隐藏密码与会话id
	private static String hideSecrets(String url) {
		// Masks the value up to the next & for each of the three names; for example
		// "?user=a&pwd=abc&json=1" logs as "?user=a&pwd=***&json=1", while user stays visible.
		return url.replaceAll("(pwd|password|sid)=[^&]*", "$1=***");
	}

	// 对查询参数值进行URL编码
	private static String enc(String value) {
		// A null comes back as null, which the callers' string concatenation then writes as the
		// text null.
		if (value == null) {
			return null;
		}
		try {
			// Form-encodes the value so it cannot break the query, e.g. "a b&c" becomes "a+b%26c";
			// if the charset is refused, the raw value is used.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static CamProperties getCamProperties(String ip,int port, String user, String pwd) {
		String url = HTTP_HEAD +ip+ ":"+port+"/get_properties.cgi?user=" + enc(user) + "&pwd=" + enc(pwd)
				+ "&json=1";
		MyLog.p("url=" + hideSecrets(url));
		String result = getHtml(url);
		Gson gson = new Gson();
		// When getHtml failed, result is null and Gson returns null for null input, so callers get
		// null instead of an exception.
		return gson.fromJson(result, CamProperties.class);
	}

	public static CamParaments getCamParaments(String ip,int port, String user, String pwd) {
		String url = HTTP_HEAD +ip+ ":"+ port+ "/get_params.cgi?user=" + enc(user) + "&pwd=" + enc(pwd)
				+ "&json=1";
		MyLog.p("url=" + hideSecrets(url));
		String result = getHtml(url);
		Gson gson = new Gson();
		return gson.fromJson(result, CamParaments.class);
	}

	/**
	 * Any 200 response counts as valid credentials; the body is never inspected, and only a failed
	 * request gives false.
	 */
	public static boolean checkUser(String ip,int port, String user, String pwd){
		String url = HTTP_HEAD +ip+":"+ port+"/check_user.cgi?user="+enc(user)+"&pwd="+enc(pwd);
		String result=getHtml(url);
		if(result==null) return false;
		return true;
	}
	
	/**
	 * The version text is appended without encoding, and the raw response is logged along with the
	 * parsed bean.
	 */
	public  static GetApkNewVersionResult getNewVersion(String version){
		System.out.println("update: "+CGI_VERSION_UPDATE_HEAD+version);
		String url=CGI_VERSION_UPDATE_HEAD+version;
		String result=getHtml(url);	
		Gson gson = new Gson();
		Log.e("lscam", "------------version---"+version);
		GetApkNewVersionResult re = gson.fromJson(result, GetApkNewVersionResult.class);
		System.out.println("update check exit: "+result);
		Log.e("lscam", "---------result-----"+result);
		return re;
	}
	public static List<ServerLogsInfo> getAlarmLogs(int obj_id,String sid){
		GetAlarmLogsResult re=null;
		// With no session id no request is made, and the method falls through to an empty list.
		if(sid!=null){
			String url =CGI_HEAD+"act=getalarm&obj_id="+obj_id+"&sid="+sid;
			String result=CgiNetUtils.getHtml(url);
			Gson gson=new Gson();
			re=gson.fromJson(result, GetAlarmLogsResult.class);
		}

		return re==null?new ArrayList<ServerLogsInfo>():re.data;
	}
	
	public static List<ServerLogsDetail> getLogsDetail(int aid,String sid){
		GetLogDetailResult re=null;
		if(sid!=null){
			String url=CGI_HEAD+"act=getalarm_file&aid="+aid+"&sid="+sid;
			MyLog.p("url="+hideSecrets(url));
			String result=CgiNetUtils.getHtml(url);
			MyLog.p("result="+result);
			Gson gson=new Gson();
			re=gson.fromJson(result, GetLogDetailResult.class);
		}

		return re==null?new ArrayList<ServerLogsDetail>():re.data;
	}
	

	/**
	 * A date of 0 leaves out the to= bound; any other value is sent as is.
	 */
	public static List<TFFileBean> getTFRecord(Ipcamera ipc,long date){
		String url;
		if(date==0)
		 url = HTTP_HEAD +ipc.host+":"+ipc.port+ "/search_record.cgi?user=" + enc(ipc.user)
				+ "&pwd=" + enc(ipc.pwd) + "&json=1";
		else
		url = HTTP_HEAD +ipc.host+ ":"+ipc.port+ "/search_record.cgi?user=" + enc(ipc.user)
				+ "&pwd=" + enc(ipc.pwd) + "&to="+date+"&json=1";
		MyLog.p("url="+hideSecrets(url));
		String result=CgiNetUtils.getHtml(url);
		Gson gson=new Gson();
		GetTFFileResult re=gson.fromJson(result, GetTFFileResult.class);
		// A zero result field, a missing record list or a failed fetch all give null here, not an
		// empty list.
		if(re==null||(re.record==null)||re.result==0) return null;
		
		return re.record;

	}
	
	public interface get_tf_image_listener{
		public void on_result(int result,List<TFFileBean> list);
	}
	
	/**
	 * The listener is called exactly once, on the calling thread, before this method returns.
	 */
	public static void getTFImage(Ipcamera ipc,long date,get_tf_image_listener listener){
		String url;
		if(date==0)
		 url = HTTP_HEAD +ipc.host+":"+ipc.port+ "/search_snapshot.cgi?user=" + enc(ipc.user)
				+ "&pwd=" + enc(ipc.pwd) + "&json=1";
		else
		url = HTTP_HEAD +ipc.host+ ":"+ipc.port+ "/search_snapshot.cgi?user=" + enc(ipc.user)
				+ "&pwd=" + enc(ipc.pwd) + "&to="+date+"&json=1";
		MyLog.p("url="+hideSecrets(url));
		String result=CgiNetUtils.getHtml(url);
		System.out.println("-----result: "+result);
		Gson gson=new Gson();
		GetTFImage re;
		try {
		    // Malformed JSON makes Gson throw; it is caught and reported to the listener as result
		    // 0 with no list.
		    re=gson.fromJson(result, GetTFImage.class);
		} catch (Exception e) {
		   listener.on_result(0, null);
		   return;
		}
		if(re==null||(re.snapshot==null)) {
		    listener.on_result(0, null);
		    return;
		}
		listener.on_result(re.result, re.snapshot);
	}
	/**
	 * 
	 * @param ipc
	 * @param name
	 * @return
	 */
	public static String delTFFile(Ipcamera ipc,String name){
		String url = HTTP_HEAD +ipc.host+":"+ipc.port+ "/del_record.cgi?user=" + enc(ipc.user)
				+ "&pwd=" + enc(ipc.pwd) + "&json=1&name="+enc(name);
		
		MyLog.p("url="+hideSecrets(url));
		return CgiNetUtils.getHtml(url);

	}
	
	/**
	 * 
	 * @param ipc
	 * @param name
	 * @return
	 */
	public static String delTFImageFile(Ipcamera ipc,String name){
		String url = HTTP_HEAD +ipc.host+":"+ipc.port+ "/del_snapshot.cgi?user=" + enc(ipc.user)
				+ "&pwd=" + enc(ipc.pwd) + "&json=1&name="+enc(name);
		
		MyLog.p("url="+hideSecrets(url));
		return CgiNetUtils.getHtml(url);

	}
	
	
	
	/**
	 * TF卡上一张快照的图片
	 * @param ipc
	 * @param name
	 * @return
	 */
	public static Bitmap getTFImageFile(Ipcamera ipc,String name){
		String url = HTTP_HEAD +ipc.host+":"+ipc.port+ "/get_snapshot.cgi?user=" + enc(ipc.user)
				+ "&pwd=" + enc(ipc.pwd) + "&name="+enc(name);
		MyLog.p("url="+hideSecrets(url));
		try {
			// Only a 5 s connect timeout is set, so a stalled body read can block indefinitely; a
			// body that is not an image makes decodeByteArray return null.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = read(conn.getInputStream());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static CamParaments getCamItemParaments(String ip, int port,
			String user, String pwd, String param) {
		// Any exception from building, fetching or parsing is printed and swallowed, leaving re
		// null.
		CamParaments re=null;
		try {
			String url = HTTP_HEAD +ip+ ":"
					+ port + "/get_params.cgi?user=" + enc(user) + "&pwd=" + enc(pwd)
					+ "&json=1" + param + "=&";
			MyLog.p("url=" + hideSecrets(url));
			String result = getHtml(url);

			Gson gson = new Gson();
			re = gson.fromJson(result, CamParaments.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return re;
	}

	// 告警日志快照
	public static Bitmap getHttpBitmap(String ip, int port, String user,
			String pwd, int picId) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			String url =  HTTP_HEAD +ip+ ":"+ port
					+ "/alarm_snapshots.cgi?number=" + picId + "&user=" + enc(user)
					+ "&pwd=" + enc(pwd);
			myFileUrl = new URL(url);
			try {
				// Sets a 5 s connect and 10 s read timeout; an error status makes getInputStream
				// throw IOException, which is caught, so bitmap stays null.
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * 刷新报警状态
	 * @param sid
	 * @return
	 */
	public static List<ServerAlarmStateInfo> refreshAlarmsState(String sid){
		GetAlarmStateResult re=null;
		if(sid!=null){
			String url=CGI_HEAD+"act=getalarms&sid="+sid;
			String result=CgiNetUtils.getHtml(url);
			Gson gson=new Gson();
			re=gson.fromJson(result, GetAlarmStateResult.class);
		}

		return re==null?new ArrayList<ServerAlarmStateInfo>():re.data;
		
		
		
	}
	
	/**
	 * Without a verification code only credentials are sent; with one, the code and the session id
	 * it was issued under are added. The raw response text is returned unparsed.
	 */
	public static String login(String account,String pwdStr,String verify,String sid){
		String url;
		if (verify==null) {
			url=CGI_HEAD+"act=login&username="+enc(account)+"&password="+enc(pwdStr);
		}else {
			url=CGI_HEAD+"act=login&username="+enc(account)+"&password="+enc(pwdStr)+"&code="+enc(verify)+"&sid="+enc(sid);
		}
		MyLog.p(hideSecrets(url));
		return getHtml(url);
	}
	
	public static List<CameraBean> getCamList(String sid){
		GetCamListResult re=null;
		if(sid!=null){
			String url=CGI_HEAD+"act=getobjs"+"&sid="+sid;
			String result=getHtml(url);
			Gson gson=new Gson();
			re=gson.fromJson(result, GetCamListResult.class);
		}
		
		return re==null?new ArrayList<CameraBean>():re.data;
	}
	
	
	public static GetCamSearchedWifi getcamSearchedWifi(String ip,int port,String user,String pwd){
		GetCamSearchedWifi re = null;
		String url = HTTP_HEAD +ip+ ":"+ port+ "/wifi_scan.cgi?user=" + enc(user) + "&pwd=" + enc(pwd)
				+ "&json=1";
		MyLog.p("url="+hideSecrets(url));
		String result=getHtml(url);
		if(result!=null){
			Gson gson = new Gson();
			try {
				re=gson.fromJson(result, GetCamSearchedWifi.class);
			} catch (Exception e) {
				e.printStackTrace();
				re=null;
			}
			
		}
		
		return re;
	}
	
	/**
	 * 设置摄像头wifi，然后重启摄像头
	 * @param wifi
	 * @param wifiPwd
	 * @return
	 */
	public static String setCamWifi(String ip,int port,String user,String pwd,CamSearchedWifiInfo wifi,String wifiPwd,int wifiKey){
		// These start empty and stay empty only if UTF-8 encoding throws, in which case the
		// request goes out with blank values.
		String wifiName="";
		String pwdStr="";
		try {
			wifiName = URLEncoder.encode(wifi.ssid,"UTF-8");
			pwdStr=URLEncoder.encode(wifiPwd,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    String url=HTTP_HEAD +ip+ ":"+ port+"/set_params.cgi?save=1&wifi=1&wifi_ssid="+wifiName+"&wifi_type="+wifi.type+"&wifi_auth="+wifi.auth+"&wifi_encrypt="+wifi.encrypt;
	    String reUrl;
		// An auth value of 2 selects the WEP fields with key slot 1 and key type wifiKey; every
		// other value sends the password as a WPA pre-shared key.
		if (wifi.auth==2) {//wep加密
			reUrl=url+"&wifi_defkey=1&wifi_keytype="+wifiKey+"&wifi_key1="+pwdStr+"&user="+enc(user)+"&pwd="+enc(pwd)+"&json=1";
		}else {
			reUrl=url+"&wifi_wpapsk="+pwdStr+"&user="+enc(user)+"&pwd="+enc(pwd)+"&json=1";
		}
		// The save response is discarded; a second request reboots the camera so it applies the
		// settings, and only that reboot response is returned.
		getHtml(reUrl);
		reUrl = HTTP_HEAD +ip+ ":"+ port
				+ "/set_params.cgi?save=1&reboot=1&user=" + enc(user) + "&pwd=" + enc(pwd);
		return getHtml(reUrl);
	}
	
	/**
	 * 重启camera
	 * @param ip
	 * @param port
	 * @param user
	 * @param pwd
	 */
	public static String rebootCam(String ip,int port,String user,String pwd){
		String url = HTTP_HEAD +ip+ ":"+ port+ "/set_params.cgi?save=1&reboot=1&user=" + enc(user) + "&pwd=" + enc(pwd);
		String result=getHtml(url);
		MyLog.p("result="+result);
		return result;
	}

	/**
	 * Sets a 10 s connect timeout but no read timeout. A second getResponseCode call reuses the
	 * status already read rather than sending another request. Both a non-200 status and an
	 * IOException give null, so callers cannot tell them apart.
	 */
	public static String getHtml(String path) {
		try {
			URL u = new URL(path);
			HttpURLConnection ur = (HttpURLConnection) u.openConnection();

			ur.setConnectTimeout(10000);
			ur.setRequestMethod("GET");
			System.out.println("update check getResponseCode: "+ur.getResponseCode());
			if (ur.getResponseCode() == HttpURLConnection.HTTP_OK) {
				byte a[] = read(ur.getInputStream());
				return new String(a, "UTF-8");
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}
	
	public static String getHtml2(String path) {
		try {
			URL u = new URL(path);
			// The cast requires an https URL; with plain http it throws ClassCastException, which
			// the IOException handler does not catch.
			HttpsURLConnection ur = (HttpsURLConnection) u.openConnection();
			ur.setRequestMethod("GET");
			ur.setConnectTimeout(5 * 1000);
			if (ur.getResponseCode() == HttpURLConnection.HTTP_OK)// 这个是HTTP状态。/200表示请求网络成功
			{
				byte a[] = read(ur.getInputStream());
				return new String(a, "UTF-8");
		
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies the stream to EOF in 1 KB chunks, holding the whole body in memory, and closes the
	 * stream only when the loop ends normally.
	 */
	public static byte[] read(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}


}
