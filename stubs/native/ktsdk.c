/*
 * Stand-in for the camera SDK behind com.obnorel.chere.service.NativeVideo (libktsdk; the
 * IOTCAPIs and RDTAPIs libraries it needs are built empty). It plays one camera, set by
 * environment variables (defaults in brackets):
 *   CHERE_CAMERA_ADDRESS [127.0.0.1]  CHERE_CAMERA_PORT [9000]
 *   CHERE_CAMERA_USER [admin]  CHERE_CAMERA_PASSWORD [admin]  CHERE_CAMERA_CHANNELS [4]
 *   CHERE_CAMERA_RECORDS  recordings list, lines "channel,yyyy-MM-dd HH:mm:ss,yyyy-MM-dd HH:mm:ss"
 *   CHERE_CAMERA_DROP_AT  the live start of that number (1 = first) answers 9, connection lost
 * Streams call NativeVideo.requestRender from their own threads; GL calls draw nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <zlib.h>

#define FN(name) Java_com_obnorel_chere_service_NativeVideo_##name
#define MAX_VIEW 16
#define MAX_REG 16

static JavaVM *vm;
static jclass video_class;
static jmethodID render_method;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t views = PTHREAD_MUTEX_INITIALIZER; /* starts and stops, one at a time */
static int next_handle = 1, session = 0, starts = 0, muted = 1, resolution = 1;
static volatile int live[MAX_VIEW];
static pthread_t live_thread[MAX_VIEW];
static volatile int pb_state = -1; /* -1 closed, 0 paused, 3 playing */
static volatile long long pb_time, pb_end;
static pthread_t pb_thread;
static char registered[MAX_REG][128];

static const char *setting(const char *name, const char *def) {
	const char *v = getenv(name);
	return v && *v ? v : def;
}

static int channels(void) { return atoi(setting("CHERE_CAMERA_CHANNELS", "4")); }

static int same(JNIEnv *env, jstring s, const char *want) {
	if (s == NULL) return 0;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	int r = strcmp(c, want) == 0;
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static int valid(JNIEnv *env, jstring user, jstring pwd, jstring addr, jint port) {
	return same(env, user, setting("CHERE_CAMERA_USER", "admin"))
		&& same(env, pwd, setting("CHERE_CAMERA_PASSWORD", "admin"))
		&& same(env, addr, setting("CHERE_CAMERA_ADDRESS", "127.0.0.1"))
		&& port == atoi(setting("CHERE_CAMERA_PORT", "9000"));
}

static void remember(JNIEnv *env, jclass cls) {
	if (video_class == NULL) {
		video_class = (*env)->NewGlobalRef(env, cls);
		render_method = (*env)->GetStaticMethodID(env, video_class, "requestRender", "(IJ)V");
	}
}

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) {
	vm = jvm;
	return JNI_VERSION_1_6;
}

static void render(int index, long long time) {
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
	(*env)->CallStaticVoidMethod(env, video_class, render_method, index, (jlong) time);
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static void *live_loop(void *arg) {
	int view = (int) (long) arg;
	while (live[view]) {
		render(view, (long long) time(NULL) * 1000000LL);
		usleep(40000);
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static void *playback_loop(void *arg) {
	while (pb_state >= 0) {
		if (pb_state == 3 && pb_time < pb_end) {
			pb_time += 40000;
			render(-1, pb_time);
		}
		usleep(40000);
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static void stop_view(int view) {
	if (view < 0 || view >= MAX_VIEW || !live[view]) return;
	live[view] = 0;
	pthread_join(live_thread[view], NULL);
}

static void close_playback(void) {
	if (pb_state < 0) return;
	pb_state = -1;
	pthread_join(pb_thread, NULL);
}

/* local time in epoch microseconds, as CursorView reads it */
static long long micros(int y, int mo, int d, int h, int mi, int s) {
	struct tm t = {0};
	t.tm_year = y - 1900; t.tm_mon = mo - 1; t.tm_mday = d;
	t.tm_hour = h; t.tm_min = mi; t.tm_sec = s; t.tm_isdst = -1;
	return (long long) mktime(&t) * 1000000LL;
}

/* calls found(channel, start, end, user) for every line of the recordings list */
static void each_record(void (*found)(int, long long, long long, void *), void *user) {
	FILE *f = fopen(setting("CHERE_CAMERA_RECORDS", ""), "r");
	char line[256];
	int c, a[6], b[6];
	if (f == NULL) return;
	while (fgets(line, sizeof line, f)) {
		if (sscanf(line, "%d,%d-%d-%d %d:%d:%d,%d-%d-%d %d:%d:%d", &c, &a[0], &a[1], &a[2], &a[3],
				&a[4], &a[5], &b[0], &b[1], &b[2], &b[3], &b[4], &b[5]) == 13)
			found(c, micros(a[0], a[1], a[2], a[3], a[4], a[5]),
					micros(b[0], b[1], b[2], b[3], b[4], b[5]), user);
	}
	fclose(f);
}

/* mask: the days found (recSearch), the ranges added (playbackSearch) or 1 once a recording is found */
struct query { int channel; long long from, to; int mask; JNIEnv *env; jobject list; jmethodID add; };

static void mark_days(int c, long long start, long long end, void *user) {
	struct query *q = user;
	if (c != q->channel || end <= q->from || start >= q->to) return;
	for (long long t = start < q->from ? q->from : start; t < end && t < q->to; t += 3600000000LL) {
		time_t s = t / 1000000;
		q->mask |= 1 << (localtime(&s)->tm_mday - 1);
	}
}

/* moves q->from to the first recorded moment of the channel at or after it */
static void first_recorded(int c, long long start, long long end, void *user) {
	struct query *q = user;
	if (c != q->channel || end <= q->from || start >= q->to) return;
	q->to = start > q->from ? start : q->from;
	q->mask = 1;
}

static void add_range(int c, long long start, long long end, void *user) {
	struct query *q = user;
	char text[64];
	time_t s = start / 1000000, e = end / 1000000;
	if (c != q->channel || end <= q->from || start >= q->to) return;
	strftime(text, 32, "%Y-%m-%d %H:%M:%S,", localtime(&s));
	strftime(text + strlen(text), 32, "%Y-%m-%d %H:%M:%S", localtime(&e));
	jstring item = (*q->env)->NewStringUTF(q->env, text);
	(*q->env)->CallBooleanMethod(q->env, q->list, q->add, item);
	(*q->env)->DeleteLocalRef(q->env, item);
	q->mask++;
}

/* ---- session ---- */

JNIEXPORT jint JNICALL FN(login)(JNIEnv *env, jclass cls, jstring user, jstring pwd, jint type,
		jstring addr, jint port) {
	remember(env, cls);
	if (!valid(env, user, pwd, addr, port)) return 0;
	pthread_mutex_lock(&lock);
	session = next_handle++;
	pthread_mutex_unlock(&lock);
	return session;
}

JNIEXPORT jint JNICALL FN(getDeviceChannelNum)(JNIEnv *env, jclass cls, jstring user,
		jstring pwd, jint type, jstring addr, jint port) {
	return valid(env, user, pwd, addr, port) ? channels() : -1;
}

JNIEXPORT jint JNICALL FN(logout)(JNIEnv *env, jobject self, jint handle) {
	if (handle != session || handle == 0) return -1;
	session = 0;
	return 0;
}

JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jobject self) {
	remember(env, (*env)->GetObjectClass(env, self));
	return 0;
}

JNIEXPORT jint JNICALL FN(initCount)(JNIEnv *env, jclass cls, jint count) {
	remember(env, cls);
	return 0;
}

JNIEXPORT jint JNICALL FN(fini)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&views);
	for (int i = 0; i < MAX_VIEW; i++) stop_view(i);
	pthread_mutex_unlock(&views);
	close_playback();
	session = 0;
	return 0;
}

/* ---- live ---- */

JNIEXPORT jint JNICALL FN(start)(JNIEnv *env, jobject self, jint handle, jint channel,
		jint view, jint mode) {
	const char *drop = getenv("CHERE_CAMERA_DROP_AT");
	remember(env, (*env)->GetObjectClass(env, self));
	if (drop != NULL && ++starts == atoi(drop)) {
		session = 0;
		return 9;
	}
	if (handle == 0 || handle != session) return 9;
	if (channel < 0 || channel >= channels() || view < 0 || view >= MAX_VIEW) return -1;
	pthread_mutex_lock(&views);
	stop_view(view);
	live[view] = 1;
	pthread_create(&live_thread[view], NULL, live_loop, (void *) (long) view);
	pthread_mutex_unlock(&views);
	return 0;
}

JNIEXPORT jint JNICALL FN(stop)(JNIEnv *env, jobject self, jint view) {
	pthread_mutex_lock(&views);
	stop_view(view);
	pthread_mutex_unlock(&views);
	return 0;
}

JNIEXPORT jint JNICALL FN(setResolution)(JNIEnv *env, jobject self, jint handle, jint value) {
	if (handle == 0 || handle != session) return -1;
	resolution = value;
	printf("camera: resolution %d\n", value);
	return 0;
}

JNIEXPORT jint JNICALL FN(setDefChannel)(JNIEnv *env, jobject self, jint channel) {
	return channel >= 0 && channel < channels() ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(changeCH)(JNIEnv *env, jobject self, jint channel) {
	return channel >= 0 && channel < channels() ? 0 : -1;
}

JNIEXPORT void JNICALL FN(setMute)(JNIEnv *env, jclass cls, jboolean value) {
	muted = value;
	printf("camera: sound %s\n", value ? "off" : "on");
}

/* writes a small solid PNG at path; view -1 is the playback stream */
JNIEXPORT jint JNICALL FN(snapshot)(JNIEnv *env, jclass cls, jstring path, jint view) {
	if (view >= MAX_VIEW || (view >= 0 && !live[view]) || (view < 0 && pb_state < 0)) return -1;
	enum { W = 64, H = 36 };
	unsigned char raw[H * (1 + W * 3)], out[H * (1 + W * 3) + 64], head[25], ends[12];
	uLongf size = sizeof out;
	for (int y = 0; y < H; y++) {
		raw[y * (1 + W * 3)] = 0;
		for (int x = 0; x < W * 3; x += 3) {
			unsigned char *p = raw + y * (1 + W * 3) + 1 + x;
			p[0] = 40; p[1] = 90 + view * 10; p[2] = 160;
		}
	}
	compress(out, &size, raw, sizeof raw);
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(name, "wb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (f == NULL) return -1;
	unsigned char ihdr[] = {0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, W, 0, 0, 0, H, 8, 2, 0, 0, 0};
	memcpy(head, ihdr, 21);
	uLong crc = crc32(0, head + 4, 17);
	unsigned char c1[] = {crc >> 24, crc >> 16, crc >> 8, crc};
	unsigned char len[] = {size >> 24, size >> 16, size >> 8, size, 'I', 'D', 'A', 'T'};
	crc = crc32(crc32(0, len + 4, 4), out, size);
	unsigned char c2[] = {crc >> 24, crc >> 16, crc >> 8, crc};
	unsigned char iend[] = {0, 0, 0, 0, 'I', 'E', 'N', 'D', 0xAE, 0x42, 0x60, 0x82};
	memcpy(ends, iend, 12);
	fwrite("\x89PNG\r\n\x1a\n", 1, 8, f);
	fwrite(head, 1, 21, f); fwrite(c1, 1, 4, f);
	fwrite(len, 1, 8, f); fwrite(out, 1, size, f); fwrite(c2, 1, 4, f);
	fwrite(ends, 1, 12, f);
	return fclose(f) == 0 ? 0 : -1;
}

/* ---- playback ---- */

JNIEXPORT jint JNICALL FN(recSearch)(JNIEnv *env, jclass cls, jint handle, jint channel,
		jint year, jint month) {
	struct query q = {channel, micros(year, month, 1, 0, 0, 0), micros(year, month + 1, 1, 0, 0, 0), 0};
	if (handle == 0 || handle != session) return 0;
	each_record(mark_days, &q);
	return q.mask;
}

JNIEXPORT jint JNICALL FN(playbackSearch)(JNIEnv *env, jclass cls, jint handle, jint channel,
		jint y, jint mo, jint d, jint h, jint mi, jint ey, jint emo, jint ed, jint eh, jint emi,
		jobject list) {
	if (handle == 0 || handle != session) return -1;
	struct query q = {channel, micros(y, mo, d, h, mi, 0), micros(ey, emo, ed, eh, emi, 0), 0, env, list};
	q.add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add", "(Ljava/lang/Object;)Z");
	each_record(add_range, &q);
	return q.mask;
}

JNIEXPORT jint JNICALL FN(playbackByTimePlay)(JNIEnv *env, jclass cls, jint handle,
		jint channel, jint y, jint mo, jint d, jint h, jint mi, jint ey, jint emo, jint ed,
		jint eh, jint emi) {
	remember(env, cls);
	if (handle == 0 || handle != session) return -1;
	close_playback();
	struct query q = {channel, micros(y, mo, d, h, mi, 0), micros(ey, emo, ed, eh, emi, 0), 0};
	pb_end = q.to;
	each_record(first_recorded, &q);
	pb_time = q.mask ? q.to : q.from;
	pb_state = 0;
	pthread_create(&pb_thread, NULL, playback_loop, NULL);
	return 0;
}

/* the callers pass (0, state, 0): 3 plays, 0 pauses */
JNIEXPORT jint JNICALL FN(playbackControl)(JNIEnv *env, jclass cls, jint unused, jint state,
		jint code) {
	if (pb_state < 0) return session ? -1 : 9;
	pb_state = state == 3 ? 3 : 0;
	return 0;
}

/* the callers pass the local date and time to go to */
JNIEXPORT jboolean JNICALL FN(playbackSeek)(JNIEnv *env, jclass cls, jint y, jint mo, jint d,
		jint h, jint mi) {
	if (pb_state < 0) return JNI_FALSE;
	pb_time = micros(y, mo, d, h, mi, 0);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(closePlaybackStream)(JNIEnv *env, jclass cls) {
	close_playback();
}

/* ---- push registration, kept per registration id ---- */

static int find(JNIEnv *env, jstring id) {
	for (int i = 0; i < MAX_REG; i++)
		if (registered[i][0] && same(env, id, registered[i])) return i;
	return -1;
}

JNIEXPORT jboolean JNICALL FN(remotePushRegist)(JNIEnv *env, jclass cls, jint handle,
		jstring model, jstring key, jstring pwd, jstring id, jint port, jint type) {
	if (id == NULL || !same(env, pwd, setting("CHERE_CAMERA_PASSWORD", "admin"))) return JNI_FALSE;
	if (find(env, id) >= 0) return JNI_TRUE;
	for (int i = 0; i < MAX_REG; i++)
		if (!registered[i][0]) {
			const char *c = (*env)->GetStringUTFChars(env, id, NULL);
			snprintf(registered[i], sizeof registered[i], "%s", c);
			(*env)->ReleaseStringUTFChars(env, id, c);
			return JNI_TRUE;
		}
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(remotePushUnRegist)(JNIEnv *env, jclass cls, jint handle,
		jstring key, jstring pwd, jstring id, jint port, jint type) {
	int i = find(env, id);
	if (i < 0 || !same(env, pwd, setting("CHERE_CAMERA_PASSWORD", "admin"))) return JNI_FALSE;
	registered[i][0] = 0;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(remotePushIsRegisted)(JNIEnv *env, jclass cls, jint handle,
		jstring key, jstring pwd, jstring id, jint port, jint type) {
	return find(env, id) >= 0;
}

/* (view, command, 0, speed); command 0 stops */
JNIEXPORT jint JNICALL FN(ptzControl)(JNIEnv *env, jclass cls, jint view, jint cmd, jint unused,
		jint speed) {
	printf("camera: ptz view %d command %d speed %d\n", view, cmd, speed);
	return 0;
}

/* ---- GL: the stand-in draws nothing ---- */

JNIEXPORT void JNICALL FN(glInit)(JNIEnv *env, jclass cls, jint index) {}
JNIEXPORT void JNICALL FN(glUnInit)(JNIEnv *env, jclass cls, jint index) {}
JNIEXPORT void JNICALL FN(glRender)(JNIEnv *env, jclass cls, jint index) {}
JNIEXPORT void JNICALL FN(glSurfaceCreated)(JNIEnv *env, jclass cls, jint index) {}
JNIEXPORT void JNICALL FN(glSurfaceChange)(JNIEnv *env, jclass cls, jint i, jint w, jint h) {}
JNIEXPORT void JNICALL FN(glDrawBorder)(JNIEnv *env, jclass cls, jint index, jboolean on) {}
JNIEXPORT void JNICALL FN(setViewMode)(JNIEnv *env, jclass cls, jint i, jint mode, jint v) {}
JNIEXPORT void JNICALL FN(setSelectedView)(JNIEnv *env, jclass cls, jint i, jint view) {}
JNIEXPORT jint JNICALL FN(setCurSelected)(JNIEnv *env, jclass cls, jint view) { return 0; }
JNIEXPORT void JNICALL FN(setWindowCount)(JNIEnv *env, jclass cls, jint t, jint n, jintArray ids) {}
JNIEXPORT void JNICALL FN(setTransLationX)(JNIEnv *env, jclass cls, jint i, jint x) {}
JNIEXPORT void JNICALL FN(localPlayerGlUnInit)(JNIEnv *env, jclass cls, jint index) {}
