/*
 * Stand-in for the native camera library "camlib" (the real library can't be had here).
 *
 * It does the library's jobs for the cameras that the Java system property "camlib.cameras"
 * lists, as entries "id,name,ip,port" separated by ';' (read at each call that needs it):
 * the search reports them, a connect checks the account with the camera's check_user.cgi over
 * HTTP and fills the camera's status fields from its get_properties.cgi, play requests send their
 * status messages, one plain solid frame (no video is rendered) and its statistics (what 101),
 * a recording is asked of the camera (get_record.cgi) before it plays, and HttpClientGet is a
 * plain HTTP GET. Only the natives the Java code calls exist.
 *
 * Callbacks go to static methods of the class handed to initIpcamLib:
 *   onSearchResult(String id, String name, String ip, int port)
 *   onMessage(int camId, int what, int arg1, int arg2, Object obj)
 *       what 0: status in arg1, error in arg2; 100: alarm type in arg1; 101: CamStatistic in obj
 *   onVideoFrame(int camId, int[] argb, int width, int height)
 */
#define _GNU_SOURCE
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define MAX_CAMS 4096
#define ERR_NOT_FOUND (-1)   /* not on the network */
#define ERR_NO_ANSWER (-2)   /* the camera does not answer */
#define ERR_NOT_ONLINE (-4)  /* not connected */
#define ERR_USER_PWD (-14)   /* wrong user or password */
#define ERR_NO_FILE (-17)    /* the file is not on the card */

static JavaVM *jvm;
static jclass cb_class;
static jmethodID mid_search, mid_msg, mid_frame;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

struct cam {
	jobject obj;
	int online;
	char host[256];  /* where it was reached */
	int port;
};
static struct cam cams[MAX_CAMS];
static int next_handle = 1;

struct connect_job {
	int handle;
	char host[256];
	int port;
	char auth[1600];
};

/* the Ipcamera fields that the camera's get_properties.cgi answer fills, under the same names */
static const char *status_fields[] = { "alarm_status", "disk_status", "disk_capability",
		"wifi_signal_level", "temperature_status" };

static void send_msg(JNIEnv *env, int handle, int what, int arg1, int arg2)
{
	(*env)->CallStaticVoidMethod(env, cb_class, mid_msg, handle, what, arg1, arg2, NULL);
}

/* the number after "key": in a JSON body, or 0 */
static int json_int(const char *body, const char *key)
{
	char pattern[64];
	const char *p;
	snprintf(pattern, sizeof(pattern), "\"%s\":", key);
	p = body ? strstr(body, pattern) : NULL;
	return p ? atoi(p + strlen(pattern)) : 0;
}

/* GET path at host:port; the status code (body in *body, NUL-terminated), or -1 for no answer */
static int http_get(const char *host, int port, const char *path, int timeout_ms, char **body, int *body_len)
{
	struct addrinfo hints, *res;
	char port_str[16], *buf = NULL, *hdr_end, *cl;
	int fd, n, len = 0, cap = 0, status = -1;
	struct timeval tv = { timeout_ms / 1000, (timeout_ms % 1000) * 1000 };

	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(port_str, sizeof(port_str), "%d", port);
	if (getaddrinfo(host, port_str, &hints, &res) != 0)
		return -1;
	fd = socket(res->ai_family, res->ai_socktype, 0);
	if (fd >= 0) {
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
		setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
	}
	if (fd < 0 || connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
		freeaddrinfo(res);
		if (fd >= 0)
			close(fd);
		return -1;
	}
	freeaddrinfo(res);
	dprintf(fd, "GET %s HTTP/1.0\r\nHost: %s:%d\r\nConnection: close\r\n\r\n", path, host, port);
	for (;;) {
		if (cap - len < 4097) {
			cap = cap * 2 + 8192;
			buf = realloc(buf, cap);
		}
		n = recv(fd, buf + len, cap - len - 1, 0);
		if (n <= 0)
			break;
		len += n;
		buf[len] = 0;
		hdr_end = strstr(buf, "\r\n\r\n");
		cl = strcasestr(buf, "\r\nContent-Length:");
		if (hdr_end && cl && cl < hdr_end && len >= (hdr_end + 4 - buf) + atoi(cl + 17))
			break;
	}
	close(fd);
	if (buf == NULL)
		return -1;
	buf[len] = 0;
	hdr_end = strstr(buf, "\r\n\r\n");
	if (hdr_end == NULL || sscanf(buf, "HTTP/%*s %d", &status) != 1) {
		free(buf);
		return -1;
	}
	*body_len = len - (int)(hdr_end + 4 - buf);
	memmove(buf, hdr_end + 4, *body_len + 1);
	*body = buf;
	return status;
}

/* the camera's address from camlib.cameras: 1 when the id (or NULL: the n-th entry) is listed */
static int find_camera(JNIEnv *env, const char *id, int n, char *out_id, char *out_name, char *out_ip, int *out_port)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring prop = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "camlib.cameras"));
	const char *list;
	char *copy, *entry, *save = NULL;
	int found = 0, i = 0;

	if (prop == NULL)
		return 0;
	list = (*env)->GetStringUTFChars(env, prop, NULL);
	copy = strdup(list);
	(*env)->ReleaseStringUTFChars(env, prop, list);
	for (entry = strtok_r(copy, ";", &save); entry && !found; entry = strtok_r(NULL, ";", &save)) {
		if (sscanf(entry, " %127[^,],%127[^,],%63[^,],%d", out_id, out_name, out_ip, out_port) != 4)
			continue;
		found = id ? strcmp(id, out_id) == 0 : i == n;
		i++;
	}
	free(copy);
	return found;
}

static void url_encode(const char *in, char *out, int cap)
{
	static const char *hex = "0123456789ABCDEF";
	int o = 0;
	for (; *in && o < cap - 4; in++) {
		unsigned char c = (unsigned char)*in;
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || strchr("-_.~", c)) {
			out[o++] = c;
		} else {
			out[o++] = '%';
			out[o++] = hex[c >> 4];
			out[o++] = hex[c & 15];
		}
	}
	out[o] = 0;
}

static void get_string_field(JNIEnv *env, jobject obj, const char *name, char *out, int cap)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jstring s = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"));
	out[0] = 0;
	if (s != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(out, cap, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
}

/* "user=..&pwd=.." of the camera's account, URL-encoded */
static void auth_query(JNIEnv *env, jobject obj, char *out, int cap)
{
	char user[256], pwd[256], user_enc[768], pwd_enc[768];
	get_string_field(env, obj, "user", user, sizeof(user));
	get_string_field(env, obj, "pwd", pwd, sizeof(pwd));
	url_encode(user, user_enc, sizeof(user_enc));
	url_encode(pwd, pwd_enc, sizeof(pwd_enc));
	snprintf(out, cap, "user=%s&pwd=%s", user_enc, pwd_enc);
}

static void *connect_thread(void *arg)
{
	struct connect_job *job = arg;
	JNIEnv *env;
	char *body = NULL, path[2048];
	int len, status, i;

	(*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL);
	snprintf(path, sizeof(path), "/check_user.cgi?%s", job->auth);
	status = http_get(job->host, job->port, path, 5000, &body, &len);
	free(body);
	body = NULL;
	if (status == 200) {
		snprintf(path, sizeof(path), "/get_properties.cgi?%s&json=1", job->auth);
		http_get(job->host, job->port, path, 5000, &body, &len);
	}
	pthread_mutex_lock(&lock);
	if (status == 200 && cams[job->handle].obj != NULL) {
		jobject obj = cams[job->handle].obj;
		jclass cls = (*env)->GetObjectClass(env, obj);
		(*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "host", "Ljava/lang/String;"),
				(*env)->NewStringUTF(env, job->host));
		(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "port", "I"), job->port);
		for (i = 0; i < 5; i++)
			(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, status_fields[i], "I"),
					json_int(body, status_fields[i]));
		cams[job->handle].online = 1;
		snprintf(cams[job->handle].host, sizeof(cams[job->handle].host), "%s", job->host);
		cams[job->handle].port = job->port;
	}
	pthread_mutex_unlock(&lock);
	if (status == 200) {
		int alarm = json_int(body, "alarm_status");
		send_msg(env, job->handle, 0, 3, 0);
		if (alarm != 0)
			send_msg(env, job->handle, 100, alarm, 0);
	} else {
		send_msg(env, job->handle, 0, 0, status == 401 ? ERR_USER_PWD : ERR_NO_ANSWER);
	}
	free(body);
	free(job);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

static int valid(int handle)
{
	return handle > 0 && handle < MAX_CAMS && cams[handle].obj != NULL;
}

JNIEXPORT jint JNICALL Java_com_solbevex_camlib_CamLib_initIpcamLib(JNIEnv *env, jclass c, jobject cls,
		jobject video_cb, jstring version, jstring os_ver, jint cpu_num, jint cpu_speed)
{
	(*env)->GetJavaVM(env, &jvm);
	if (cb_class != NULL)
		(*env)->DeleteGlobalRef(env, cb_class);
	cb_class = (*env)->NewGlobalRef(env, cls);
	mid_search = (*env)->GetStaticMethodID(env, cb_class, "onSearchResult",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V");
	mid_msg = (*env)->GetStaticMethodID(env, cb_class, "onMessage", "(IIIILjava/lang/Object;)V");
	mid_frame = (*env)->GetStaticMethodID(env, cb_class, "onVideoFrame", "(I[III)V");
	return 0;
}

JNIEXPORT jint JNICALL Java_com_solbevex_camlib_CamLib_startSearchCam(JNIEnv *env, jclass c)
{
	char id[128], name[128], ip[64];
	int port, n;
	for (n = 0; find_camera(env, NULL, n, id, name, ip, &port); n++) {
		(*env)->CallStaticVoidMethod(env, cb_class, mid_search, (*env)->NewStringUTF(env, id),
				(*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ip), port);
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_solbevex_camlib_CamLib_stopSearchCam(JNIEnv *env, jclass c)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_solbevex_camlib_CamLib_newCamera(JNIEnv *env, jclass c, jobject ipc)
{
	int handle;
	pthread_mutex_lock(&lock);
	handle = next_handle < MAX_CAMS ? next_handle++ : -1;
	if (handle > 0) {
		cams[handle].obj = (*env)->NewGlobalRef(env, ipc);
		cams[handle].online = 0;
	}
	pthread_mutex_unlock(&lock);
	return handle;
}

JNIEXPORT jint JNICALL Java_com_solbevex_camlib_CamLib_deleteCamera(JNIEnv *env, jclass c, jint handle)
{
	pthread_mutex_lock(&lock);
	if (valid(handle)) {
		(*env)->DeleteGlobalRef(env, cams[handle].obj);
		cams[handle].obj = NULL;
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

/* ip packed with its first byte lowest; port 0: the address that camlib.cameras gives the id */
JNIEXPORT jint JNICALL Java_com_solbevex_camlib_CamLib_connectCamera(JNIEnv *env, jclass c, jint handle, jint ip, jint port)
{
	struct connect_job *job;
	char id[128], listed_id[128], name[128], addr[64];
	pthread_t thread;

	if (!valid(handle))
		return -1;
	get_string_field(env, cams[handle].obj, "id", id, sizeof(id));
	cams[handle].online = 0;
	send_msg(env, handle, 0, 1, 0);
	job = calloc(1, sizeof(*job));
	job->handle = handle;
	if (port == 0) {
		if (!find_camera(env, id, 0, listed_id, name, addr, &port)) {
			free(job);
			send_msg(env, handle, 0, 0, ERR_NOT_FOUND);
			return 0;
		}
		snprintf(job->host, sizeof(job->host), "%s", addr);
	} else {
		snprintf(job->host, sizeof(job->host), "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff,
				(ip >> 16) & 0xff, (ip >> 24) & 0xff);
	}
	job->port = port;
	auth_query(env, cams[handle].obj, job->auth, sizeof(job->auth));
	pthread_create(&thread, NULL, connect_thread, job);
	pthread_detach(thread);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_solbevex_camlib_CamLib_disconnectCamera(JNIEnv *env, jclass c, jint handle)
{
	if (!valid(handle))
		return -1;
	cams[handle].online = 0;
	send_msg(env, handle, 0, 0, 0);
	return 0;
}

/* one plain frame, then "playing" and the frame's statistics; what is 1 for live video, 8 for a recording */
static int play(JNIEnv *env, int handle, int what)
{
	const int w = 64, h = 48;
	jint pixels[64 * 48];
	jintArray frame;
	jclass cls;
	jobject stat;
	int i;

	if (!valid(handle) || !cams[handle].online) {
		send_msg(env, handle, what, 0, ERR_NOT_ONLINE);
		return -1;
	}
	for (i = 0; i < w * h; i++)
		pixels[i] = (jint)0xff336699;
	frame = (*env)->NewIntArray(env, w * h);
	(*env)->SetIntArrayRegion(env, frame, 0, w * h, pixels);
	(*env)->CallStaticVoidMethod(env, cb_class, mid_frame, handle, frame, w, h);
	send_msg(env, handle, what, 2, 0);
	cls = (*env)->FindClass(env, "com/solbevex/camlib/CamStatistic");
	stat = (*env)->AllocObject(env, cls);
	(*env)->SetIntField(env, stat, (*env)->GetFieldID(env, cls, "video_width", "I"), w);
	(*env)->SetIntField(env, stat, (*env)->GetFieldID(env, cls, "video_height", "I"), h);
	(*env)->SetIntField(env, stat, (*env)->GetFieldID(env, cls, "video_frames_show", "I"), 1);
	(*env)->SetLongField(env, stat, (*env)->GetFieldID(env, cls, "video_bytes_recved", "J"), (jlong)w * h * 4);
	(*env)->CallStaticVoidMethod(env, cb_class, mid_msg, handle, 101, 0, 0, stat);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_solbevex_camlib_CamLib_playVideo(JNIEnv *env, jclass c, jint handle, jint channel)
{
	return play(env, handle, 1);
}

JNIEXPORT jint JNICALL Java_com_solbevex_camlib_CamLib_playRecord(JNIEnv *env, jclass c, jint handle, jint channel,
		jint mode, jstring file, jint pos, jint flag)
{
	char auth[1600], name_enc[1600], path[4096], *body = NULL;
	const char *f;
	int len, status;

	if (!valid(handle) || !cams[handle].online)
		return play(env, handle, 8);
	auth_query(env, cams[handle].obj, auth, sizeof(auth));
	f = (*env)->GetStringUTFChars(env, file, NULL);
	url_encode(f, name_enc, sizeof(name_enc));
	(*env)->ReleaseStringUTFChars(env, file, f);
	snprintf(path, sizeof(path), "/get_record.cgi?%s&name=%s", auth, name_enc);
	status = http_get(cams[handle].host, cams[handle].port, path, 5000, &body, &len);
	free(body);
	if (status != 200) {
		send_msg(env, handle, 8, 0, status == 404 ? ERR_NO_FILE : ERR_NO_ANSWER);
		return -1;
	}
	return play(env, handle, 8);
}

JNIEXPORT jint JNICALL Java_com_solbevex_camlib_CamLib_stopVideo(JNIEnv *env, jclass c, jint handle)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_solbevex_camlib_CamLib_stopPlayRecord(JNIEnv *env, jclass c, jint handle)
{
}

JNIEXPORT jint JNICALL Java_com_solbevex_camlib_CamLib_playAudio(JNIEnv *env, jclass c, jint handle, jint channel)
{
	if (!valid(handle) || !cams[handle].online) {
		send_msg(env, handle, 2, 0, ERR_NOT_ONLINE);
		return -1;
	}
	send_msg(env, handle, 2, 2, 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_solbevex_camlib_CamLib_stopAudio(JNIEnv *env, jclass c, jint handle)
{
	if (!valid(handle))
		return -1;
	send_msg(env, handle, 2, 0, 0);
	return 0;
}

/* a plain HTTP GET of an http:// URL: the body of a 200 answer, or null */
JNIEXPORT jbyteArray JNICALL Java_com_solbevex_camlib_CamLib_HttpClientGet(JNIEnv *env, jclass c, jstring url, jint timeout_ms)
{
	const char *u = (*env)->GetStringUTFChars(env, url, NULL);
	char host[256], path[2048] = "/", *body = NULL;
	int port = 80, len, status = -1;
	jbyteArray out = NULL;

	if (sscanf(u, "http://%255[^:/]:%d%2047s", host, &port, path) >= 2
			|| sscanf(u, "http://%255[^:/]%2047s", host, path) >= 1)
		status = http_get(host, port, path, timeout_ms, &body, &len);
	(*env)->ReleaseStringUTFChars(env, url, u);
	if (status == 200) {
		out = (*env)->NewByteArray(env, len);
		(*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *)body);
	}
	free(body);
	return out;
}
